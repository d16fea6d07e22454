/*
 * Marker for NoteListContent implementations that add no members of their own.
 */
package club.daltelio.ui.sns.profile.view;

public interface SimpleNoteContent extends NoteListContent {
}
