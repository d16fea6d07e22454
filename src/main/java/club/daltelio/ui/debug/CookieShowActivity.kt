/*
 * Debug screen that lists the stored cookies as decoded "key=value" rows and lets the user edit,
 * add or clear them. onPostInit sets up the title bar menu and the list adapter, and onLateInit
 * rebuilds the rows from CookieHelper. Clicking a row or choosing add opens InputContentActivity
 * with a request code. onActivityResult writes the returned text through CookieHelper.setRawCookie
 * and flushCookies. selectedIndex carries the clicked row from the click to the result, and
 * resultChanged makes the title bar's back action return RESULT_OK.
 */
package club.daltelio.ui.debug

import android.app.Activity
import android.content.Intent
import android.view.View
import club.daltelio.R
import club.daltelio.baselibrary.net.CookieHelper
import club.daltelio.baselibrary.utils.ScreenUtils
import club.daltelio.baselibrary.utils.StringUtils
import club.daltelio.baselibrary.utils.ToastUtils
import club.daltelio.baselibrary.utils.UriEncodeUtils
import club.daltelio.baselibrary.view.BaseMVPActivity
import club.daltelio.baselibrary.widget.recyclerview.OnItemViewClickListener
import club.daltelio.ui.debug.adapter.CookieListAdapter
import club.daltelio.ui.debug.presenter.CookiePresenter
import club.daltelio.ui.debug.contract.CookieContract
import club.daltelio.ui.debug.popup.CookieMorePopup
import club.daltelio.ui.message.index.decoration.ChannelItemDecoration
import club.daltelio.widget.CustomTitleLinearLayout
import kotlinx.android.synthetic.main.activity_cookie_show.*

class CookieShowActivity : BaseMVPActivity<CookieContract.CookieView>(), CookieContract.CookiePresenterContract {
    /**
     *是否对编辑了cookie信息
     * */
    private var resultChanged = false
    // Created in onPostInit; every use goes through ?., so calls made before it exists do nothing.
    private var adapter: CookieListAdapter? = null

    /**
     * 保存含有需要进行二次编码值Cookie Key的List
     * 这些Key的值通过 UriEncodeUtils.encode 编码
     * */
    private val encodedKeys = ArrayList<String>()

    /**
     * 选中的位置
     */
    private var selectedIndex = -1

    // The two codes tell the edit launch apart from the add launch in onActivityResult.
    companion object {
        private var editRequestCode = 1000
        private var addRequestCode = 1001
    }

    override fun createPresenter(): CookieContract.CookieView = CookiePresenter(this)

    override fun readIntentExtras() {
        super.readIntentExtras()
    }

    override fun onPostInit() {
        super.onPostInit()
        cookie_show_ctl_title.setRightView(R.layout.cookie_show_right)
        cookie_show_ctl_title.setRightVisible(true)
        cookie_show_ctl_title.setListener(object : CustomTitleLinearLayout.TitleClickListener(){
            override fun onBackClicked() {
                // RESULT_OK is set only after an edit, add or clear; otherwise the caller gets the
                // default result.
                if (resultChanged) {
                    setResult(Activity.RESULT_OK)
                }
                finish()
            }

            override fun onRightClicked() {
                super.onRightClicked()
                with(CookieMorePopup(this@CookieShowActivity)) {
                    toggle(cookie_show_ctl_title)
                    setPopupWindowListener(object : CookieMorePopup.PopupListener {
                        override fun onAddClick() {
                            //跳转到编辑页面
                            InputContentActivity.startWithHint(this@CookieShowActivity, "Add New Cookie", "", "key=value", addRequestCode)
                            dismiss()
                        }

                        // After clearing, onLateInit reloads the list, which is now empty.
                        override fun onClearClick() {
                            dismiss()
                            resultChanged = true
                            CookieHelper.clearCookies()
                            onLateInit()
                            ToastUtils.showToast("cookie清空")
                        }
                    })
                }
            }
        })

        // Registers "experiment" so that an edited value for that key is encoded before it is
        // stored.
        addExperimentKey()

        adapter = CookieListAdapter()
        cookie_show_rlv.addItemDecoration(ChannelItemDecoration(ScreenUtils.dp2px(this, 5f)))
        cookie_show_rlv.adapter = adapter
        adapter?.setOnItemViewClickListener(object :OnItemViewClickListener<String>{
            override fun onItemViewClick(data: String?, view: View?, position: Int) {
                // limit = 2 splits only at the first "=", so "a=b=c" gives the key "a" and the
                // value "b=c".
                val item = if (data is String) data.split("=", limit = 2) else null
                // Kept so that onActivityResult knows which row to replace.
                selectedIndex = position
                //跳转到编辑页面
                InputContentActivity.start(this@CookieShowActivity, item!![0], item[1], editRequestCode)
            }

        })
    }

    private fun addExperimentKey() {
        encodedKeys.add("experiment")
    }

    override fun onLateInit() {
        super.onLateInit()
        adapter?.clearData()
        // The full cookie string is split on ";" and each piece is decoded into one row, so
        // "a=1;b=2" gives two rows; an empty string leaves the list empty.
        val cookieString = CookieHelper.getAllCookies ()
        if (StringUtils.isNotEmpty(cookieString)) {
            val items = cookieString.split (";")
            for (i in items.indices) {
                adapter?.addItem(UriEncodeUtils.decode (items [i]))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results change nothing.
        if (Activity.RESULT_OK == resultCode) {
            if (editRequestCode == requestCode) {
                resultChanged = true
                val editStr = data?.getStringExtra("content")
                // -1 means no row is waiting for an edit, so the result is ignored.
                if (selectedIndex >= 0) {
                    val items = adapter?.getItems()
                    val cookieItem = items!![selectedIndex]
                    try {
                        // Only the text before the first "=" is kept, trimmed, as the key; for the
                        // row " a=1" and the input "5", the new item is "a=5".
                        val kv = cookieItem.trim().split("=")
                        val kStr = kv[0].trim()
                        val newItem = "$kStr=$editStr"
                        // The row shows the plain value, while the stored value is encoded only
                        // for keys listed in encodedKeys.
                        adapter?.updateItem(newItem, selectedIndex)
                        if (encodedKeys.contains(kStr)) {
                            CookieHelper.setRawCookie("$kStr=${UriEncodeUtils.encode(editStr)}")
                        } else {
                            CookieHelper.setRawCookie("$kStr=$editStr")
                        }
                        CookieHelper.flushCookies()
                        ToastUtils.showToast("修改成功！")
                    } catch(e: Exception){
                        e.printStackTrace()
                    }
                    selectedIndex = -1
                }

            } else if (addRequestCode == requestCode) {
                resultChanged = true
                val newItem = data?.getStringExtra("content")
                // The added text is stored as it was typed, with no encoding, even for keys in
                // encodedKeys.
                CookieHelper.setRawCookie(newItem)
                adapter?.addItem(newItem)
                CookieHelper.flushCookies()
                // The reload clears the adapter, so the rows shown come from the stored cookies
                // rather than from the row just added.
                onLateInit()
                ToastUtils.showToast("添加成功！")
            }
        }

    }

    override fun getLayoutId() = R.layout.activity_cookie_show
}
