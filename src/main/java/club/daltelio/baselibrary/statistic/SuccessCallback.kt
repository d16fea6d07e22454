/*
 * Success consumer for StatEventManager uploads; it ignores the response.
 */
package club.daltelio.baselibrary.statistic

import club.daltelio.baselibrary.statistic.model.EmptyResponse
import io.reactivex.functions.Consumer

internal object SuccessCallback : Consumer<EmptyResponse> {
    override fun accept(response: EmptyResponse?) {
    }
}
