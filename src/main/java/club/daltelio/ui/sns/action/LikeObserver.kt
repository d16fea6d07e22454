/*
 * Receives the reply to a like request. The reply is cast to BaseResponse and passed to
 * handleResponse, but every callback body is empty, so nothing reaches the caller.
 */
package club.daltelio.ui.sns.action

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.statistic.model.EmptyResponse
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class LikeObserver : Observer<Any> {

  override fun onSubscribe(d: Disposable) {

  }

  override fun onNext(data: Any) {
    handleResponse(data as BaseResponse<EmptyResponse>)

  }

  fun handleResponse(data: BaseResponse<EmptyResponse>) {

  }

  override fun onError(e: Throwable) {

  }

  override fun onComplete() {

  }

}
