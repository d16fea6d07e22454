/*
 * Rx error handler that drops every throwable without acting on it.
 */
package club.daltelio.ui.sns.action

internal object IgnoreErrorConsumer : io.reactivex.functions.Consumer<Throwable> {
  override fun accept(throwable: Throwable) {

  }
}
