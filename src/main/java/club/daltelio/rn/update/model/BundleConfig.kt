/*
 * A pair of two nullable strings; being a data class, it gets equality, copy and destructuring.
 */
package club.daltelio.rn.update.model

data class BundleConfig(val rnAndroidConfig: String?, val rn: String?)
