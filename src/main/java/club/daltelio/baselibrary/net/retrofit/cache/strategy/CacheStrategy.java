/*
 * Base for cache strategies that turn an RxCache and a network request into a stream of Reply
 * values, each flagged as coming from the cache or from the network. A subclass implements
 * applyStrategy by combining loadCache and loadRemote as it needs. loadCache marks BaseResponse
 * items as cached. loadRemote writes successful responses back to the cache in the background
 * before passing them on.
 */
package club.daltelio.baselibrary.net.retrofit.cache.strategy;

import club.daltelio.baselibrary.model.BaseResponse;
import club.daltelio.baselibrary.net.retrofit.cache.RxCache;
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

public abstract class CacheStrategy {
    public abstract <T> Observable<Reply<T>> applyStrategy(RxCache rxCache, String cacheKey, Long lifeTime,
                                                      TimeUnit timeUnit, Observable<T> mRequest, Type type);

    public <T> Observable<Reply<T>> loadCache(final RxCache rxCache, String mCacheKey, Type type,
                                          Long lifeTime, TimeUnit timeUnit) {
        Observable<Reply<T>> mCache = rxCache.<T>load(type, mCacheKey, lifeTime, timeUnit)
                .flatMap(new Function<T, ObservableSource<Reply<T>>>() {
                    @Override
                    public ObservableSource<Reply<T>> apply(T tResponse) {
                        // Only BaseResponse items carry the from-cache flag. Values of any other
                        // type pass through unchanged but are still wrapped with the cache flag
                        // set to true.
                        if (tResponse instanceof BaseResponse) {
                            ((BaseResponse) tResponse).setFromCache(true);
                        }
                        return Observable.just(new Reply<>(true, tResponse));
                    }
                });
        return mCache;
    }


    public <T> Observable<Reply<T>> loadRemote(final RxCache rxCache, final String cacheKey, Observable<T> mRequest) {
        final Observable<Reply<T>> cacheResultObservable = mRequest.flatMap(new Function<T, ObservableSource<Reply<T>>>() {
            @Override
            public ObservableSource<Reply<T>> apply(T tResponse) {
                // A BaseResponse whose code is neither 200 nor 0 is not cached. Every other
                // response is written under cacheKey, including values that are not BaseResponse.
                if (tResponse instanceof BaseResponse && ((BaseResponse) tResponse).code != 200 && ((BaseResponse) tResponse).code != 0) {
                    //非200成功的结果不缓存
                } else {
                    // The put runs on the io scheduler and nothing waits for it, so the Reply is
                    // emitted without waiting for the cache write to finish.
                    rxCache.<T>put(cacheKey, tResponse)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .subscribe();
                }
                return Observable.just(new Reply<>(false, tResponse));
            }
        });

        return cacheResultObservable;
    }


}
