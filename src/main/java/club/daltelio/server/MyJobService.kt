/*
 * Firebase JobDispatcher job that only logs when it starts; both callbacks return false, so the
 * job reports no work still running and asks for no retry.
 */
package club.daltelio.server

import android.util.Log
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService

/**
 * 使用Firebase-jobdispatcher
 */
class MyJobService : JobService() {

    override fun onStartJob(jobParameters: JobParameters): Boolean {

        Log.d(TAG, "Performing long running task in scheduled job")
        // TODO(developer): add long running task here.
        return false
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {
        return false
    }

    companion object {
        private const val TAG = "MyJobService"
    }
}
