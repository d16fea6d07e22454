/*
 * Routes each BaseResponse to onSuccess or onFailure by its isSuccess flag, and calls onFinish
 * after every response and after an error. A stream error becomes onFailure when an HTTP 400–403
 * body parses; otherwise it becomes showError with the exception message.
 */
package club.daltelio.baselibrary.rx

import club.daltelio.baselibrary.model.BaseResponse
import io.reactivex.observers.DisposableObserver
import java.net.ConnectException

abstract class ResponseObserver<T> : DisposableObserver<BaseResponse<T>>() {

    override fun onNext(response: BaseResponse<T>) {
        handleResponse(response)
    }

    open fun handleResponse(response: BaseResponse<T>) {
        if (response.isSuccess) {
            onSuccess(response.body)
        } else {
            onFailure(response.code, response.message, response.body)
        }
        onFinish()
    }


    abstract fun onSuccess(body: T?)

    open fun onFailure(code: Int, message: String, body: T?): Unit = showError(message)

    abstract fun showError(message: String)

    override fun onError(throwable: Throwable) {
        val errorResponse = parseErrorResponse(throwable)
        if (errorResponse != null) {
            // The body is null because the parsed error payload is typed Any, not T.
            onFailure(errorResponse.code, errorResponse.message, null)
        } else {
            if (throwable is ConnectException) {
                onConnectionError(throwable)
            }
            // An exception without a message shows nothing.
            throwable.message?.let {
                showError(it)
            }
        }
        onFinish()
    }

    open fun onConnectionError(e: ConnectException) {

    }

    override fun onComplete() {

    }

    open fun onFinish() {

    }
}
