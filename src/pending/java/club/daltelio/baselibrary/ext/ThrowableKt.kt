package club.daltelio.baselibrary.ext

import club.daltelio.baselibrary.log.XlogManager
import com.crashlytics.android.Crashlytics

fun Throwable.log() {
    XlogManager.logInfo("exception log", message)
    Crashlytics.logException(this)
}
