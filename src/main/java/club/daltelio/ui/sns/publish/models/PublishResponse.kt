/*
 * Wraps a single noteId string in one object.
 */
package club.daltelio.ui.sns.publish.models

import club.daltelio.baselibrary.model.NoProguard

data class PublishResponse(
    var noteId : String
    ) : NoProguard{
}
