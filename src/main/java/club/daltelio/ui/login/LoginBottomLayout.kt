/*
 * The bottom bar of the login screens, with two entry buttons that call into LoginActivity and a
 * link that switches between login and sign-up. The mode comes from the styleable attribute or
 * from setIsLogin. Tapping the link reports the other destination to the listener, then navigates
 * there if the host context is a LoginContract.LoginView.
 */
package club.daltelio.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.support.constraint.ConstraintLayout
import club.daltelio.R
import kotlinx.android.synthetic.main.layout_third_login_entrance.view.*

class LoginBottomLayout(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    // This is optional; with no listener set, the link still navigates through the host view.
    private var modeChangedListener: ((LoginDestination) -> Unit)? = null
    // True means the bar is on the login screen, so its link offers sign-up.
    private var isLogin: Boolean = false

    // Only the labels change here; the click handler reads isLogin at tap time.
    @SuppressLint("SetTextI18n")
    fun setIsLogin(isLogin: Boolean) {
        this.isLogin = isLogin
        if (isLogin) {
            tv_action.text = context.resources.getString(R.string.sign_up) + ">"
            tv_quiz.setText(R.string.new_user)
        } else {
            tv_action.text = context.resources.getString(R.string.login_title) + ">"
            tv_quiz.setText(R.string.existed_user)
        }
    }

    fun setModeChangedListener(onModeChanged: (destination: LoginDestination) -> Unit) {
        modeChangedListener = onModeChanged
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_third_login_entrance, this)
        with(this.context.obtainStyledAttributes(attrs, R.styleable.LoginBottomLayout)) {
            // Index 0 is the first attribute of the LoginBottomLayout styleable and defaults to
            // sign-up mode; recycle releases the typed array.
            isLogin = this@with.getBoolean(0, false)
            setIsLogin(isLogin)
            recycle()
        }
        // Both entry buttons pass this layout's own tag if it is an Int, otherwise 2. Any host
        // other than LoginActivity ignores the tap.
        tv_facebook.setOnClickListener {
            if(context is LoginActivity){
                context.notifyLayoutHelper(tag as? Int ?: 2)
            }
        }
        tv_google.setOnClickListener {
            if(context is LoginActivity){
                context.setContentWithStatusBar(tag as? Int ?: 2)
            }
        }
        tv_action.setOnClickListener {
            if (isLogin) {
                modeChangedListener?.invoke(LoginDestination.SIGN_UP)
                if (context is LoginContract.LoginView) {
                    context.navigateTo(LoginDestination.SIGN_UP, null)
                }
            } else {
                modeChangedListener?.invoke(LoginDestination.LOGIN)
                if (context is LoginContract.LoginView) {
                    context.navigateTo(LoginDestination.LOGIN, null)
                }
            }
        }
    }
}
