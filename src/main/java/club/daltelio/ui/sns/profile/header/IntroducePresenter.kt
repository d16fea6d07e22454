/*
 * Manages the profile introduction page: it makes sure a maximum introduction length is known,
 * shows a remaining-character count, and submits the text. loadPrompt reads ProfileConfigHolder
 * and asks the config endpoint only when no positive introduceMaxNum is cached, then passes the
 * resulting limit to view.showMessageId. maxLength is state shared between calls: loadPrompt sets
 * it and bindPromptView reads it, so counts fall back to 200 until loadPrompt has finished.
 * showPromptText posts the text as "sign" for the current referral uid.
 */
package club.daltelio.ui.sns.profile.header

import android.support.v4.util.ArrayMap
import android.widget.TextView
import club.daltelio.baselibrary.BaseContract
import club.daltelio.baselibrary.presenter.BasePresenter
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.net.retrofit.RetrofitManager
import club.daltelio.baselibrary.rx.ResponseObserver
import club.daltelio.baselibrary.rx.loadingView as withLoadingView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import club.daltelio.ui.login.LoginApi
import club.daltelio.ui.login.model.Config
import club.daltelio.ui.sns.profile.api.ISnsUserCenterService
import club.daltelio.ui.sns.profile.contract.PromptContract
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

/**
 * 个人页 - 个人介绍页 - Presenter
 */
class IntroducePresenter(view: PromptContract.PromptView):
        BasePresenter<PromptContract.PromptView>(view),
        PromptContract.PromptPresenter {
  /**
   * Stays 200 unless a positive introduceMaxNum arrives from the cache or the server.
   */
  private var maxLength = 200

  override fun loadPrompt() {
    // Collects the config keys to request; "introduceMaxNum" is added when the holder has no
    // config or its value is zero or negative.
    val load = ArrayList<String>().apply {
      if(ProfileConfigHolder.config != null){
        if(ProfileConfigHolder.config!!.introduceMaxNum <= 0) add("introduceMaxNum")
      }else add("introduceMaxNum")
    }
    if(load.size > 0){
      RetrofitManager.getService(LoginApi::class.java).getConfig(load.joinToString())
          .bindToLifecycle(view.context as RxAppCompatActivity)
          .withLoadingView(view)
          .subscribe(object: ResponseObserver<Config>(){
            // A null response leaves maxLength and the view unchanged.
            override fun onSuccess(t: Config?){
              t?.let { config ->
                ProfileConfigHolder.config.apply {
                  // With no cached config the whole response is stored; otherwise only
                  // introduceMaxNum is copied into the existing object.
                  if(this == null) ProfileConfigHolder.config = config
                  else this.introduceMaxNum = config.introduceMaxNum
                }
                // A non-positive server value falls back to 200; for example 0 gives 200 and 150
                // gives 150.
                maxLength = if(config.introduceMaxNum > 0) config.introduceMaxNum else 200
                view.showMessageId(maxLength)
              }
            }

            // On failure the view still gets a limit, either 200 or the value from an earlier
            // load.
            override fun showError(message: String) {
              view.showMessageId(maxLength)
            }
          })
    }else{
      // The cache already holds a positive limit, so no request is made.
      view.onPageLoaded()
      // A cached value of 150 gives 150, and anything not positive gives 200.
      maxLength = if((ProfileConfigHolder.config?.introduceMaxNum ?: 0) > 0) ProfileConfigHolder.config?.introduceMaxNum ?: 200 else 200
      view.showMessageId(maxLength)
    }
  }

  override fun bindPromptView(textView: TextView, text: String?) {
    // Shows maxLength minus the text length, so 50 characters against 200 shows "150"; null text
    // or text longer than the limit shows "0".
    text?.takeIf { it.length <= maxLength }?.let {
      textView.text = (maxLength - text.length).toString()
    } ?: run { textView.text = 0.toString() }
  }

  override fun showPromptText(content: String) {
    // The request body carries the current referral uid as "uid" and the new introduction as
    // "sign".
    RetrofitManager.getService(ISnsUserCenterService::class.java).modifyUserExtraInfo(ArrayMap<String, Any>().also {
      it["uid"] = CookieHelper.getReferralUid()
      it["sign"] = content
    }).bindToLifecycle(view.context as RxAppCompatActivity).withLoadingView(view).subscribe(object: ResponseObserver<String>(){
      override fun onSuccess(t: String?) {
        // On success the view's onActionClick runs, and errors go to onJsMessage as text.
        view.onActionClick()
      }

      override fun showError(message: String) {
        view.onJsMessage(message)
      }

    })
  }

  companion object
}
