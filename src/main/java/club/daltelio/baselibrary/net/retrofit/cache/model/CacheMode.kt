/*
 * Lists the cache strategies a request may use, and each one carries its own name as its type
 * string.
 */
package club.daltelio.baselibrary.net.retrofit.cache.model

enum class CacheMode(val type: String) {
    NO_CACHE("NO_CACHE"),
    FIRST_REMOTE("FIRST_REMOTE"),
    FIRST_CACHE("FIRST_CACHE"),
    ONLY_CACHE("ONLY_CACHE"),
    ONLY_REMOTE("ONLY_REMOTE"),
    CACHE_THEN_REMOTE("CACHE_THEN_REMOTE"),
    CACHE_THEN_REMOTE_DISTINCT("CACHE_THEN_REMOTE_DISTINCT")
}
