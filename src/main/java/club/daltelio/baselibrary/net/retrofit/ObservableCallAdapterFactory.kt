/*
 * Claims only Observable return types and wraps the adapter of the next factory, so emissions are
 * observed on the Android main thread. RetrofitManager registers it before
 * RxJava2CallAdapterFactory, which therefore supplies the delegate; in the reverse order the Rx
 * factory would claim Observable first.
 */
package club.daltelio.baselibrary.net.retrofit

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * 替换掉RxJava2CallAdapter，自动内置线程调度
 */
class ObservableCallAdapterFactory : CallAdapter.Factory() {
    companion object {
        private fun rawTypeOf(type: Type): Class<*> {
            return getRawType(type)
        }
    }

    override fun get(
        type: Type,
        annotations: Array<out Annotation?>,
        retrofit: Retrofit?
    ): CallAdapter<*, *>? {
        if (rawTypeOf(type) != Observable::class.java) {
            return null
        }
        @Suppress("UNCHECKED_CAST")
        val delegate = retrofit?.nextCallAdapter(this, type, annotations) as CallAdapter<Any, Observable<Any>>
        return object : CallAdapter<Any, Observable<Any>> {
            override fun adapt(call: Call<Any>): Observable<Any> {
                return delegate.adapt(call).observeOn(AndroidSchedulers.mainThread())
            }

            override fun responseType(): Type {
                return delegate.responseType()
            }
        }
    }

}
