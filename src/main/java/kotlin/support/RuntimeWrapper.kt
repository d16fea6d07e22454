package kotlin.support

/**
 * 异常Wrapper
 */
open class RuntimeWrapper : RuntimeException()
