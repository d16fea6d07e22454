/*
 * Success consumer for NativeStatQueue batch posts; it ignores the response.
 */
package club.daltelio.baselibrary.statistic

import club.daltelio.baselibrary.statistic.model.EmptyResponse
import io.reactivex.functions.Consumer

internal object NativeStatSuccessCallback : Consumer<EmptyResponse> {
    override fun accept(value: EmptyResponse?) {

    }

}
