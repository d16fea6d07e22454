package club.daltelio.baselibrary.net.retrofit.cache.model

/**
 * a reply that contains the data which is from cache or not
 */
class Reply<T>(
        var isFromCache: Boolean,
        var data: T
)
