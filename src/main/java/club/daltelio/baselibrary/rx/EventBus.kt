/*
 * A process-wide publish-subscribe bus: a posted event reaches only the subscribers present at
 * that moment, filtered by class.
 */
package club.daltelio.baselibrary.rx

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object EventBus {
    private val bus = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> toObservable(eventClass: Class<T>): Observable<T> = bus.ofType(eventClass)
}
