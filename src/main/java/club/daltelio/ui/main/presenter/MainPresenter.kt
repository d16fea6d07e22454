/*
 * Drives the main screen by firing network requests and passing their results to the view, plus a
 * tap counter that opens a debug panel. Each request method subscribes once and either ignores
 * failures or maps them to a neutral view call: a null account dot, no version limits, or an empty
 * cart. loadAccount counts taps that come within 3 s of each other, pollHandler clears the count
 * once that gap passes, and reaching the threshold opens the panel directly or behind a password
 * dialog.
 */
package club.daltelio.ui.main.presenter

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Message
import club.daltelio.baselibrary.ext.logException
import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.utils.DebugFlags
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.ui.debug.DebugPanelActivity
import club.daltelio.ui.debug.VerifyDialog
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.main.MainContract
import club.daltelio.ui.main.dataservice.IMainService
import club.daltelio.ui.main.model.AccountDotInfo
import club.daltelio.ui.main.model.CartCountData
import club.daltelio.ui.main.model.FreeGiftShowData
import io.reactivex.functions.Consumer

/**
 * Main screen presenter: free gift check, account dot, cart count, version update info
 * and the hidden debug panel entry.
 */
class MainPresenter(view: MainContract.View2) : BasePresenter<MainContract.View2>(view), MainContract.Presenter {

    /**
     * Consecutive tap count; cleared by pollHandler after 3 s without a tap, or when the debug
     * threshold is reached.
     */
    private var tapCount = 0
    private var debugHelper: VerifyDialog? = null
    private val pollDelayMs = 3000L
    private val pollMessageWhat = 100

    /**
     * Handler() binds to the Looper of the constructing thread, so the presenter has to be created
     * on a thread that has one.
     */
    private val pollHandler = Handler(object : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            if (message.what == pollMessageWhat) {
                tapCount = 0
            }
            return false
        }
    })

    @SuppressLint("CheckResult")
    override fun loadCategory() {
        RetrofitManager.getDefaultRetrofit().create(IMainService::class.java).checkUserHasGift()
            .subscribe(object : Consumer<BaseResponse<FreeGiftShowData>> {
                override fun accept(response: BaseResponse<FreeGiftShowData>) {
                    // Non-successful responses are dropped, so the view only hears about a gift on
                    // success.
                    if (view != null && response.isSuccess) {
                        view?.showFreeGift(response.body)
                    }
                }
            }, LoadFreeGiftErrorConsumer)
    }

    @SuppressLint("CheckResult")
    override fun checkLogin() {
        RetrofitManager.getDefaultRetrofit().create(IMainService::class.java).getAccountDotInfo()
            .subscribe(object : Consumer<BaseResponse<AccountDotInfo>> {
                override fun accept(response: BaseResponse<AccountDotInfo>) {
                    // The body goes to the view whatever its success flag; a request error passes
                    // null instead.
                    view?.showAccountDot(response.body)
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    view?.showAccountDot(null)
                }
            })
    }

    @SuppressLint("CheckResult")
    override fun loadCart() {
        // Both consumers ignore their input, so this call only sends the report.
        RetrofitManager.getDefaultRetrofit().create(IMainService::class.java).reportSocial()
            .subscribe(ReportSocialSuccessConsumer, ReportSocialErrorConsumer)
    }

    // Turns a version such as "1.2.10" into a number by padding each part to two digits
    private fun versionToLong(version: String?): Long? {
        if (version == null) {
            return null
        }

        // Every part whose length is not exactly 2 gets one leading zero: "1.2.10" becomes "01",
        // "02", "10", joined as "010210", which toLongOrNull reads as 10210; a non-numeric part
        // yields null.
        val padded = version.split(".").map { if (it.length != 2) "0$it" else it }
        return padded.joinToString("").toLongOrNull()
    }

    @SuppressLint("CheckResult")
    override fun showTab(tab: String) {
        RetrofitManager.getDefaultRetrofit().create(LoginApi::class.java).getConfig("versionUpdate")
            .subscribe(object : Consumer<BaseResponse<Config>> {
                override fun accept(response: BaseResponse<Config>) {
                    // A missing versionUpdate or android entry leaves both limits null, the same
                    // as a request error.
                    val main = response.body.versionUpdate?.android
                    if (main != null) {
                        view?.showCountdown(
                            versionToLong(main.softUpdate),
                            versionToLong(main.forceUpdate)
                        )
                    } else {
                        view?.showCountdown(null, null)
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    view?.showCountdown(null, null)
                }
            })
    }

    @SuppressLint("CheckResult")
    override fun refresh() {
        // Catches exceptions thrown while creating the service or subscribing; errors from the
        // request itself go to the error consumer.
        try {
            RetrofitManager.getDefaultRetrofit().create(IMainService::class.java).getCartCount()
                .subscribe(object : Consumer<BaseResponse<CartCountData>> {
                    override fun accept(response: BaseResponse<CartCountData>?) {
                        if (response != null) {
                            // A cartCount that toInt rejects is printed and treated as 0.
                            val count = try {
                                response.body.cartCount.toInt()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                0
                            }
                            view?.setContentWithStatusBar(count)
                        } else {
                            view?.setContentWithStatusBar(0)
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        // Show an empty cart on error
                        view?.setContentWithStatusBar(0)
                    }
                })
        } catch (e: Exception) {
            logException(e)
        }
    }

    override fun loadAccount() {
        // Cancelling the pending reset first means only a 3 s pause after the latest tap clears
        // the count; five taps 1 s apart reach 5 with no reset in between.
        pollHandler.removeCallbacksAndMessages(null)
        tapCount++
        maybeOpenDebugPanel()
        pollHandler.sendEmptyMessageDelayed(pollMessageWhat, pollDelayMs)
    }

    private fun maybeOpenDebugPanel() {
        // Five taps open the panel when debugEnabled is set, thirty otherwise; clearing the count
        // lets the next sequence start from zero.
        val threshold = if (DebugFlags.debugEnabled) 5 else 30
        if (tapCount >= threshold) {
            tapCount = 0
            openDebugPanel()
        }
    }

    private fun openDebugPanel() {
        if (DebugFlags.debugEnabled) {
            view.context.startActivity(
                Intent(view.context, DebugPanelActivity::class.java)
            )
        } else {
            debugHelper = VerifyDialog().showVerifyDialog(
                view.context as BaseActivity,
                object : VerifyDialog.VerifyCallback {
                    override fun onPasswordVerified() {
                        // The panel opens only after the password check passes; cancelling does
                        // nothing.
                        view.context.startActivity(
                            Intent(view.context, DebugPanelActivity::class.java)
                        )
                    }

                    override fun onCancel() {}
                }
            )
        }
    }
}
