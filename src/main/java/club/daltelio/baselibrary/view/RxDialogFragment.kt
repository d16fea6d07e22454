/*
 * Turns the fragment's lifecycle callbacks into an RxJava stream. Each callback pushes the
 * matching FragmentEvent into one BehaviorSubject before calling super. The LifecycleProvider
 * methods build transformers from that subject, so subscriptions end at a chosen or matching
 * event. It also holds a lazily created id-to-view cache that subclasses override.
 */
package club.daltelio.baselibrary.view

import android.content.Context
import android.os.Bundle
import android.support.annotation.CheckResult
import android.support.v4.app.DialogFragment
import android.view.View
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

abstract class RxDialogFragment : DialogFragment(), LifecycleProvider<FragmentEvent> {
    @CheckResult
    override fun lifecycle(): Observable<FragmentEvent> {
        // hide() hands out a plain Observable, so callers can subscribe but cannot push events
        // into the subject.
        return lifecycleSubject.hide()
    }

    @CheckResult
    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        // bindFragment ends the stream at the event that pairs with the latest one; for example,
        // subscribing after START completes it on STOP.
        return RxLifecycleAndroid.bindFragment(lifecycleSubject)
    }
    /**
     * A BehaviorSubject replays the most recent event to each new subscriber. This initializer
     * runs at construction, before any callback uses it.
     */
    private val lifecycleSubject = BehaviorSubject.create<FragmentEvent>()

    @CheckResult
    override fun <T> bindUntilEvent(event: FragmentEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    override fun onAttach(context: Context) {
        lifecycleSubject.onNext(FragmentEvent.ATTACH)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        lifecycleSubject.onNext(FragmentEvent.CREATE)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onStart() {
        lifecycleSubject.onNext(FragmentEvent.START)
        super.onStart()
    }

    override fun onResume() {
        lifecycleSubject.onNext(FragmentEvent.RESUME)
        super.onResume()
    }

    override fun onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP)
        super.onStop()
    }

    override fun onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)
        super.onDestroyView()
        // clearViewCache is open, so this call runs the most-derived override.
        clearViewCache()
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    override fun onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH)
        super.onDetach()
    }


    private var viewCache:HashMap<Int, View?>? = null

    // Looks up views by id, caching them until clearViewCache() is called
    open fun getViewById(id: Int): View? {
        if (viewCache == null) viewCache = HashMap<Int, View?>()
        // getOrPut does not keep a null lookup result, so missing ids are retried on each call.
        return viewCache?.getOrPut(id, {
            view?.findViewById(id)
        })
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }
}
