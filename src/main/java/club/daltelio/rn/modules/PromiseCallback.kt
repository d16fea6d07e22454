/*
 * Codes are strings, so numeric server codes and local ones like "-1" both fit.
 */
package club.daltelio.rn.modules

/**
 * The outcome of a helper shared by the React Native modules and the web bridge: success with a
 * result, or an error code and message.
 */
interface PromiseCallback {

    fun onSuccess(result: Any?)

    fun onError(code: String, message: String)
}
