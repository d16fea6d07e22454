/*
 * A recycler row that shows one suggested email address in the view_suggest_email layout's email
 * text view.
 */
package club.daltelio.ui.login

import android.view.ViewGroup
import club.daltelio.R
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import kotlinx.android.synthetic.main.view_suggest_email.*

class EmailSuggestHolder(parent: ViewGroup) : BaseViewHolder<String>(parent, R.layout.view_suggest_email) {
    // Because of the cast, a null item throws instead of showing empty text.
    override fun bindData(`object`: String?) {
        setEmail(`object` as String)
    }

    fun setEmail(data: String) {
        email.text = data
    }
}
