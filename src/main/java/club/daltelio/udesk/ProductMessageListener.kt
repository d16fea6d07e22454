/*
 * Turns an OrderMessage into a Udesk Product and sends it through the chat presenter, followed by
 * the goods id as text. It then dismisses the dialog held in the shared reference.
 */
package club.daltelio.udesk

import android.text.TextUtils
import cn.udesk.presenter.ChatActivityPresenter
import kotlin.jvm.internal.Ref
import udesk.core.model.Product

internal class ProductMessageListener(private val presenter: ChatActivityPresenter, private val dialogRef: Ref.ObjectRef<UdeskDialogFragment?>) : OrderMessageListener {

    override fun onOrderMessage(message: OrderMessage) {
        val product = Product()
        product.name = message.name
        product.imgUrl = message.imgUrl
        product.url = message.url

        // With null params, the product's params are left unset.
        if (message.params != null) {
            val params = arrayListOf<Product.ParamsBean>()
            for (sItem in message.params) {
                val item = Product.ParamsBean()
                item.color = sItem.color
                // A value of 1 means true; any other value means false, here and for fold.
                item.setBreakX(sItem.udBreak == 1)
                item.isFold = sItem.fold == 1
                item.size = sItem.size
                item.text = sItem.text
                params.add(item)
            }
            product.params = params
        }
        presenter.sendProductMessage(product)
        // A null or empty goods id sends no text message.
        if (!TextUtils.isEmpty(message.goodsId)) {
            presenter.sendTxtMessage(message.goodsId)
        }

        val dlg = dialogRef.element
        // dismissAllowingStateLoss avoids a failure if the activity state is already saved.
        dlg?.dismissAllowingStateLoss()
    }
}
