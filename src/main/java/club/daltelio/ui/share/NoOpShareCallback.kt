/*
 * Implements ShareListener with empty methods so that subclasses override only the callbacks they
 * need.
 */
package club.daltelio.ui.share

import club.daltelio.ui.share.listener.ShareListener

open class NoOpShareCallback : ShareListener {
    override fun onStart() {}

    override fun onFinish() {

    }

    override fun onCancel() {}

    override fun onError(errorCode: Int, message: String?) {}
}
