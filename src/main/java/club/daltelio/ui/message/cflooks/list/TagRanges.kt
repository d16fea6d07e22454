/*
 * Finds where a tag first occurs in a text, as start and end offsets.
 */
package club.daltelio.ui.message.cflooks.list

object TagRanges {

    @JvmStatic
    fun rangeOf(tagStr: String, contentStr: String): TextRange {
        return TextRange().also {
            it.start = contentStr.indexOf(tagStr)
            it.end = it.start!! + tagStr.length
        }
    }
}
