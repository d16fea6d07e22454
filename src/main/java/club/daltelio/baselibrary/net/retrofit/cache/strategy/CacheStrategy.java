package club.daltelio.baselibrary.net.retrofit.cache.strategy;

import club.daltelio.baselibrary.model.BaseResponse;
import club.daltelio.baselibrary.net.retrofit.cache.RxCache;
import club.daltelio.baselibrary.net.retrofit.cache.model.Reply;

import io.if_.class_;
import io.if_.long_;
import io.if_.int_.case_;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

public abstract class CacheStrategy {
    /**
     * Subclasses decide how the cached copy and the network request in mRequest are combined into
     * a stream of Reply values.
     */
    public abstract <T> long_<Reply<T>> applyStrategy(RxCache rxCache, String cacheKey, Long lifeTime,
                                                      TimeUnit timeUnit, long_<T> mRequest, Type type);

    public <T> long_<Reply<T>> loadCache2(final RxCache rxCache, String mCacheKey, Type type,
                                          Long lifeTime, TimeUnit timeUnit) {
        // Every cached value is wrapped as a Reply with the first flag true, marking it as served
        // from cache.
        long_<Reply<T>> mCache = rxCache.<T>load(type, mCacheKey, lifeTime, timeUnit)
                .flatMap(new case_<T, class_<Reply<T>>>() {
                    @Override
                    public class_<Reply<T>> apply(T tResponse) {
                        return long_.just(new Reply<>(true, tResponse));
                    }
                });
        return mCache;
    }


    public <T> long_<Reply<T>> cacheResult(final RxCache rxCache, final String cacheKey, long_<T> mRequest) {
        // Network results are passed on with the flag false; the cache write runs as a separate
        // subscription and does not delay or alter the emitted value.
        final long_<Reply<T>> cacheResultObservable = mRequest.flatMap(new case_<T, class_<Reply<T>>>() {
            @Override
            public class_<Reply<T>> apply(T tResponse) {
                // A BaseResponse is cached only when its code is 200 or 0; any other code is
                // passed through but never stored. Non-BaseResponse values are always cached.
                if (tResponse instanceof BaseResponse && ((BaseResponse) tResponse).code != 200 && ((BaseResponse) tResponse).code != 0) {
                    //非200成功的结果不缓存
                } else {
                    rxCache.<T>contains(cacheKey, tResponse)
                            .subscribeOn(io.if_.char_.do__2.if__4())
                            .subscribe();
                }
                return long_.just(new Reply<>(false, tResponse));
            }
        });

        return cacheResultObservable;
    }


}
