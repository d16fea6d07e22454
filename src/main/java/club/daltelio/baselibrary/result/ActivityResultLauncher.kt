package club.daltelio.baselibrary.result

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Starts an activity (or intent sender) for a result and hands the result back as an Observable,
 * so the caller needs no onActivityResult of its own. A view-less fragment added to the activity
 * receives the result; the Observable emits it once and completes.
 */
class ActivityResultLauncher(private val activity: FragmentActivity) {

    fun startForResult(intent: Intent?, requestCode: Int): Observable<ActivityResultInfo> {
        val fragment = resultFragment()
        return fragment.results.filter { it.requestCode == requestCode }.take(1)
                .doOnSubscribe { fragment.startActivityForResult(intent, requestCode) }
    }

    fun startIntentSender(intentSender: IntentSender): Observable<ActivityResultInfo> {
        val fragment = resultFragment()
        return fragment.results.filter { it.requestCode == INTENT_SENDER_REQUEST }.take(1)
                .doOnSubscribe {
                    fragment.startIntentSenderForResult(intentSender, INTENT_SENDER_REQUEST, null, 0, 0, 0, null)
                }
    }

    private fun resultFragment(): ResultFragment {
        val manager = activity.supportFragmentManager
        var fragment = manager.findFragmentByTag(TAG) as ResultFragment?
        if (fragment == null) {
            fragment = ResultFragment()
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        }
        return fragment
    }

    class ResultFragment : Fragment() {
        val results: PublishSubject<ActivityResultInfo> = PublishSubject.create()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            retainInstance = true
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            results.onNext(ActivityResultInfo(requestCode, resultCode, data))
        }
    }

    companion object {
        /**
         * The request code that expects no result.
         */
        const val NO_RESULT = -1

        private const val INTENT_SENDER_REQUEST = 0x7E5

        private const val TAG = "activity_result_launcher"
    }
}
