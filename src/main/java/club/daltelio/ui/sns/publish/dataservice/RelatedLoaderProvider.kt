/*
 * Supplies a RelatedProductLoader together with a string key from getKey.
 */
package club.daltelio.ui.sns.publish.dataservice

interface RelatedLoaderProvider {

    fun getLoader(): RelatedProductLoader

    fun getKey(): String
}
