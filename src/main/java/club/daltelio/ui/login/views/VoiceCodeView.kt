/*
 * Inflates the voice-code layout into itself. The class never reads configured and sets it only to
 * false at the start.
 */
package club.daltelio.ui.login.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import club.daltelio.R

class VoiceCodeView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
        var configured: Boolean = false

        init {
            LayoutInflater.from(context).inflate(R.layout.layout_send_voice_code, this)
        }
    }
