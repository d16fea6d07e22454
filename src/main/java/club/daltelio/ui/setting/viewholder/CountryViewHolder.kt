/*
 * Binds one CountryCode row: the name text, a check icon shown only for the current country, and a
 * flag bitmap loaded from assets. View lookups go through findView, which caches results by id.
 */
package club.daltelio.ui.setting.viewholder

import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.country.CountryCode
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder

class CountryViewHolder constructor(parent: ViewGroup) : BaseViewHolder<CountryCode>(parent, R.layout.item_country) {

    override fun bindData(data: CountryCode) {
        super.bindData(data)
        val name = findView<TextView>(R.id.item_country_txt_name)!!
        name.text = data.name
        val select = findView<ImageView>(R.id.item_country_img_select)!!
        select.visibility = if (data.isCurrent) View.VISIBLE else View.GONE
        // A missing or unreadable flag asset is ignored, so the row still shows its name and check
        // state.
        try {
            val code = data.code
            // The asset name is built from the country code, for example code X reads
            // country_flags/X.png.
            val stream = FFApplication.helper.getContext().getAssets().open("country_flags/$code.png")
            val bitmap = BitmapFactory.decodeStream(stream)
            val countryImg = findView<ImageView>(R.id.item_country_img_country)!!
            countryImg.setImageBitmap(bitmap)
            stream.close()

        } catch (e: Exception) {
        }

    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns null when containerView is null; a cached null is treated as a miss, so an absent
     * view is searched for again on each call.
     */
    fun <T : View> findView(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: T? = viewCache!![id] as T?
        if (view == null) {
            val containerView = containerView ?: return null

            view = containerView.findViewById<T>(id)
            viewCache!![id] = view
        }
        return view
    }
}
