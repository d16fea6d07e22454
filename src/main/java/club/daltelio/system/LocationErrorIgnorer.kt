package club.daltelio.system

/**
 * Swallows errors from the permission stream so they do not reach the default error handler.
 */
internal object LocationErrorIgnorer : io.if_.int_.byte_<Throwable> {
    override fun do__6(t: Throwable) {

    }
}
