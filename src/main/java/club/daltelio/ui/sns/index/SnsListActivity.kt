/*
 * Hosts a single SnsIndexFragment under the "/sns" route. Routed extras fill the public fields,
 * and onPostInit adds the fragment with a title and a back-button flag. Activity results are
 * passed on to that same fragment.
 */
package club.daltelio.ui.sns.index

import android.content.Intent
import android.os.Bundle
import club.daltelio.R
import club.daltelio.annotation.Route
import club.daltelio.baselibrary.route.Router
import club.daltelio.baselibrary.view.BaseActivity
import club.daltelio.ui.sns.index.main.SnsIndexFragment

@Route(paths = ["/sns"])
class SnsListActivity : BaseActivity() {

    private val listFragment = SnsIndexFragment()

    @JvmField
    var title = ""
    @JvmField
    var from = ""
    @JvmField
    var refresh = false
    @JvmField
    var tab = "popular"

    /**
     * Rebinds route extras when a new intent reaches this activity; the fragment already added
     * keeps the arguments it was given in onPostInit.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Router.bindParams(this, intent?.extras)
    }

    override val pageTag get() = from

    override fun getLayoutId() = R.layout.activity_sns

    override fun onPostInit() {
        super.onPostInit()

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        listFragment.arguments = buildArguments()
        fragmentTransaction.add(R.id.fragment, listFragment)
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Only title is forwarded, and only when it is non-empty; from, refresh and tab stay on the
     * activity.
     */
    private fun buildArguments(): Bundle {
        return Bundle().apply {
            if (title.isNotEmpty()) {
                putString("title",title)
            }
            putBoolean("show_back_btn",true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        listFragment.onActivityResult(requestCode, resultCode, data)
    }
}
