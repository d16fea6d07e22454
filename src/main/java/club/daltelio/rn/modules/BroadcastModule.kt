/*
 * Lets JavaScript broadcast an event and, in the same call, set the result of the activity found
 * for a root tag. On TaskRunner, the whole params map is emitted to JS listeners under the event
 * name. The activity then gets RESULT_OK with data serialized as JSON text, or RESULT_CANCELED for
 * any other code.
 */
package club.daltelio.rn.modules

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import club.daltelio.baselibrary.utils.TaskRunner
import club.daltelio.rn.utils.JsonConverter
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class BroadcastModule(private val reactContext: ReactApplicationContext) : ReactBaseModule(reactContext) {
    override fun getName(): String {
        return "RNBroadcast"
    }

    @ReactMethod
    fun broadcast(params: ReadableMap, promise: Promise) {
        TaskRunner.post {
            // Every field is optional. A missing event skips the emit, missing data becomes null,
            // and a missing code becomes -1, which falls into the cancel branch.
            val event = if (params.hasKey("event")) params.getString("event") else null
            val data = if (params.hasKey("data")) params.getMap("data") else null
            val code = if (params.hasKey("code")) params.getInt("code") else -1

            event?.let {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                        .emit(it, Arguments.makeNativeMap(params.toHashMap()))
            }
            val activity = getTopActivity(getRootTag(params))
            when (code) {
                0 -> {
                    val intent = Intent()
                    // The result intent carries data as a JSON string under the key data.
                    intent.putExtra("data", JsonConverter.toJsonObject(data).toString())
                    activity?.setResult(RESULT_OK, intent)
                }
                else -> {
                    // Any code other than 0, including the -1 default, cancels with no intent. A
                    // null activity skips setting a result in either branch.
                    activity?.setResult(RESULT_CANCELED, null)
                }
            }
            promise.resolve(null)
        }
    }
}
