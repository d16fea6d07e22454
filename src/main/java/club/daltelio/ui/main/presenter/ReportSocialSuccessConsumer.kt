/*
 * Accepts the social report response without reading it or updating anything.
 */
package club.daltelio.ui.main.presenter

import club.daltelio.baselibrary.model.BaseResponse
import io.reactivex.functions.Consumer

internal object ReportSocialSuccessConsumer : Consumer<BaseResponse<Unit>> {
    override fun accept(response: BaseResponse<Unit>) {
    }
}
