/*
 * Fills a RecyclerView with full email addresses built from the typed text and EmailDomains, and
 * hides the list when nothing matches. Taps are passed on through the callback handed to
 * SuggestionAdapter.
 */
package club.daltelio.ui.login

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class EmailSuggestPopup(private val suggestListLayout: RecyclerView,
                        onSuggestionSelect: (email: String) -> Unit){
    private val adapter = SuggestionAdapter(onSuggestionSelect)

    /**
     * The layout manager and adapter are attached once here, so updateSuggestions only replaces
     * the data.
     */
    init {
        suggestListLayout.layoutManager = LinearLayoutManager(suggestListLayout.context)
        suggestListLayout.adapter = adapter

    }

    fun updateSuggestions(prefix:String) {

        val prefixStr = prefix.trim()
        // Blank input only hides the list, and the old items stay in the adapter.
        if (prefixStr.isEmpty()) {
            suggestListLayout.visibility = View.GONE
        } else {
            val suggestions = mutableListOf<String>()
            EmailDomains.getDomains().forEach { domain ->
                if (!prefixStr.contains("@")) {
                    suggestions.add("${prefixStr}$domain")
                } else {
                    // Only the first "@" counts. "bob@ma" keeps domains starting with "@ma" and
                    // drops one equal to the typed part, so a finished address shows no row.
                    val atIndex = prefixStr.indexOf("@")
                    val prefixDomain = prefixStr.substring(atIndex)
                    if (domain.startsWith(prefixDomain) && domain != prefixDomain) {
                        suggestions.add("${prefixStr.subSequence(0, atIndex)}$domain")
                    }
                }
            }
            adapter.clear()
            adapter.updateItems(suggestions)
            adapter.notifyDataSetChanged()
            suggestListLayout.visibility = if (suggestions.isEmpty()) View.GONE else View.VISIBLE
        }
    }

}
