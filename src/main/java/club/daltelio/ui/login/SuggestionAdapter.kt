/*
 * Shows string suggestions in a list and passes the tapped string to the onSuggestionSelect
 * callback.
 */
package club.daltelio.ui.login

import android.view.View
import android.view.ViewGroup
import club.daltelio.baselibrary.widget.recyclerview.BaseItemAdapter
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener

class SuggestionAdapter(private val onSuggestionSelect: (String) -> Unit)
    : BaseItemAdapter<String>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : BaseViewHolder<String> {
        // Each new holder gets a click listener that forwards its item string to
        // onSuggestionSelect; a null item throws at the !! instead.
        return EmailSuggestHolder(parent).apply {
            setOnItemViewClickListener(object : OnItemViewClickListener<String> {
                override fun onItemViewClick(data: String?, view: View?, position: Int) {
                    onSuggestionSelect.invoke(data!!)
                }
            })
        }
    }
}
