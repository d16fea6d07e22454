/*
 * Parameter marker; JsonConverterFactory wraps the body string in braces after the prefix.
 */
package club.daltelio.baselibrary.net.retrofit

@Target(AnnotationTarget.VALUE_PARAMETER)
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
annotation class QueryPrefix(val prefix: String)
