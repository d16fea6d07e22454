/*
 * Turns a Retrofit HTTP error with status 400 to 403 into a BaseResponse parsed from the error
 * body. Any other throwable, or a missing body, gives null.
 */
package club.daltelio.baselibrary.rx

import club.daltelio.baselibrary.model.BaseResponse
import club.daltelio.baselibrary.utils.JsonUtils2
import com.google.gson.reflect.TypeToken
import retrofit2.HttpException

fun parseErrorResponse(e: Throwable): BaseResponse<Any>? {
    if (e is HttpException && e.code() in 400..403) {
        // the error body can only be read once
        val errorBody = e.response()?.errorBody()?.string()
        if (errorBody != null) {
            return JsonUtils2.parseObject<BaseResponse<Any>>(
                    errorBody,
                    object : TypeToken<BaseResponse<Any>>() {}.type)
        }
    }
    return null
}
