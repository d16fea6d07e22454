package club.daltelio.baselibrary.result

import android.content.Intent

/**
 * The answer of an activity started for a result.
 */
class ActivityResultInfo(val requestCode: Int, val resultCode: Int, val data: Intent?)
