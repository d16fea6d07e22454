/*
 * Declares the single operation of sending a like request for a note.
 */
package club.daltelio.ui.sns.action

import club.daltelio.ui.sns.index.model.SnsNote

interface LikeAction {
  fun likeNote(note: SnsNote)
}
