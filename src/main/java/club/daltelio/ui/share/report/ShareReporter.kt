/*
 * Reports that a note was shared by posting its id through ShareApi, without acting on the
 * outcome.
 */
package club.daltelio.ui.share.report

import android.annotation.SuppressLint
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.ui.share.ShareApi
import io.reactivex.functions.Consumer
import java.util.HashMap

/**
 * Sns分享相关上报
 */
class ShareReporter {
    /**
     * 上报分享行为
     */
    @SuppressLint("CheckResult")
    fun reportShare(noteId: Long) {
        val param: MutableMap<String, Any> = HashMap()
        param["noteId"] = noteId
        // The response is ignored because both consumers do nothing, so success and failure both
        // pass silently.
        RetrofitManager
            .getDefaultRetrofit()
            .create(ShareApi::class.java)
            .shareReport(param)
            .subscribe(
                SuccessConsumer,
                ErrorConsumer
            )
    }


    private object SuccessConsumer : Consumer<BaseResponse<Unit>> {
        override fun accept(response: BaseResponse<Unit>) {
        }
    }

    /**
     * Giving an error consumer means RxJava does not treat a failure as unhandled and pass it to
     * its global error handler.
     */
    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

}
