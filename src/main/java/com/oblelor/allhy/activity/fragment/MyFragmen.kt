/*
 * Shows the user's profile header and a menu of entries that open other screens, using the
 * presenter to load the user and the app's settings. On view creation it wires the menu, binds the
 * profile views, then calls getdata, which requests the user record with the stored token and the
 * settings list. The MyCommitCon callbacks fill the profile views and copy chosen setting values
 * into fields, which menu taps later pass on as Intent extras. notLogin wipes the stored
 * credentials and opens the login screen. onActivityResult decides, by request and result code,
 * whether to request both again.
 */
package com.oblelor.allhy.activity.fragment

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.allen.library.SuperTextView
import com.blankj.utilcode.util.ToastUtils
import com.oblelor.allhy.R
import com.oblelor.allhy.activity.LoginActivity
import com.oblelor.allhy.activity.block.myBlock.activity.AboutActivity
import com.oblelor.allhy.activity.block.myBlock.activity.AppIntroduceActivity
import com.oblelor.allhy.activity.block.myBlock.activity.CollectionActivity
import com.oblelor.allhy.activity.block.myBlock.activity.HistoryActivity
import com.oblelor.allhy.activity.block.myBlock.activity.MyIntegraActivity
import com.oblelor.allhy.activity.block.myBlock.activity.PlatformIntroducedActivity
import com.oblelor.allhy.activity.block.myBlock.activity.SettingActivity
import com.oblelor.allhy.activity.presenter.MyCommitPre
import com.oblelor.allhy.activity.viewController.MyCommitCon
import com.oblelor.allhy.bean.AboutBean
import com.oblelor.allhy.bean.UserBean
import com.oblelor.allhy.mvp.view.BaseFragment
import com.oblelor.allhy.utils.ImageLoaderManager
import com.oblelor.allhy.utils.SharedPreferencesUtils

class MyFragmen : BaseFragment<MyCommitPre, MyCommitCon>(), MyCommitCon {
    /**
     * Supplies the presenter for this fragment, passing the fragment itself as the MyCommitCon
     * view that receives the callbacks below.
     */
    override fun initPresenter(): MyCommitPre {
        return MyCommitPre(this)
    }

    var root: View? = null
    /**
     * The setting values below stay null until about() finds their codes, so a menu tap before
     * then sends null extras.
     */
    var platform_content: String? = null
    var ystl_content: String? = null
    var bqxx_content: String? = null
    var logo: String? = null
    var fwtl_content: String? = null
    var about_content: String? = null
    override fun initView(inflater: LayoutInflater?, savedInstanceState: Bundle?): View {
        // Inflates through mInflater with no parent rather than the inflater parameter; listeners
        // are wired before data is requested.
        root = mInflater.inflate(R.layout.frament_my, null)
        initview(root!!)
        initdata(root!!)
        return root!!
    }

    /**
     * Each listener reads the content fields when tapped, not when wired, so a tap always sends
     * whatever about() last stored.
     */
    fun initview(v: View) {
        v.findViewById<LinearLayout>(R.id.ll_function1).setOnClickListener {
            startActivity(Intent(context, AboutActivity::class.java).putExtra("content", about_content).putExtra("title", "关于六横"))
        }
        v.findViewById<LinearLayout>(R.id.ll_function2).setOnClickListener {
            startActivity(Intent(context, CollectionActivity::class.java))
        }
        v.findViewById<LinearLayout>(R.id.ll_function3).setOnClickListener {
            startActivity(Intent(context, HistoryActivity::class.java))
        }
        v.findViewById<LinearLayout>(R.id.ll_function4).setOnClickListener {
            startActivity(Intent(context, MyIntegraActivity::class.java))
        }
        v.findViewById<SuperTextView>(R.id.st_introduce).setOnClickListener {
            startActivity(Intent(context, PlatformIntroducedActivity::class.java).putExtra("content", platform_content))
        }
        v.findViewById<SuperTextView>(R.id.st_customer).setOnClickListener {
            showNormalDialog()
        }
        v.findViewById<SuperTextView>(R.id.st_version).setOnClickListener {
            startActivity(Intent(context, AppIntroduceActivity::class.java).putExtra("fwtl_content", fwtl_content)
                    .putExtra("ystl_content", ystl_content).putExtra("bqxx_content", bqxx_content)
                    .putExtra("logo", logo))
        }
        v.findViewById<SuperTextView>(R.id.st_clear).setOnClickListener {
            // Only shows the success message; nothing here deletes any stored data.
            ToastUtils.showLong("清除缓存成功")
        }
        v.findViewById<TextView>(R.id.tv_settings).setOnClickListener {
            // Request code 205 makes onActivityResult reload both requests whatever result code
            // SettingActivity returns.
            startActivityForResult(Intent(context, SettingActivity::class.java), 205)

        }
    }

    private fun showNormalDialog() {
        val builder = AlertDialog.Builder(context)
        // service_mobile is read when the dialog is built, so the title shows the kf_tel value
        // from the latest about() result.
        builder.setTitle("客服电话:$service_mobile")
        builder.setNegativeButton("取消"
        ) { dialog, which ->
            builder.create().dismiss()
        }
        builder.show()
    }


    fun initdata(v: View) {
        // These views must be bound before getdata, because the user_data and notLogin callbacks
        // unwrap them.
        name = v.findViewById(R.id.name)
        // Binding these before getdata keeps the `!!` unwraps in user_data and notLogin from
        // meeting null views.
        mobile = v.findViewById(R.id.mobile)
        iv_user_icon = v.findViewById(R.id.iv_user_icon)
        getdata()
    }

    fun getdata() {
        // Does nothing while mPresenter is null; otherwise it issues both requests on every call,
        // with an empty token when none is stored.
        mPresenter?.apply {
            getUserData(SharedPreferencesUtils().getInstance().getString(context, "token", ""))
            about()
        }
    }

    var mobile: TextView? = null
    var name: TextView? = null
    var iv_user_icon: ImageView? = null
    var about_list: ArrayList<ArrayList<AboutBean.DataBean>>? = null
    var service_mobile: String? = null
    /**
     * A null bean changes nothing; otherwise the bean is saved under "user_data" before the views
     * are filled.
     */
    override fun user_data(userBean: UserBean?) {
        if (userBean != null) {
            SharedPreferencesUtils().getInstance().putBean(context, "user_data", userBean)
            // The unwrap chain expects data and info to be present whenever the bean itself is
            // non-null.
            mobile!!.text = userBean!!.data!!.info!!.mobile
            name!!.text = userBean!!.data!!.info!!.nickname
            // An empty headimg leaves the icon the view already had rather than resetting it.
            if (!TextUtils.isEmpty(userBean!!.data!!.info!!.headimg)) {
                ImageLoaderManager.getInstance(context).loadCircularImage(R.drawable.icon_user, R.drawable.icon_user, iv_user_icon, userBean!!.data!!.info!!.headimg)
            }
        }

    }

    override fun about(data: AboutBean?) {
        // Needs a non-empty outer list; when it is empty, every stored value keeps its earlier
        // state.
        if (data != null && data.data != null && data!!.data.size > 0) {
            about_list = data.data
            // Visits every entry of every group, so when a code appears twice the later one wins:
            // "logo" in group 0 and again in group 2 leaves the group 2 value. Codes other than
            // these seven are ignored.
            for (i in 0 until data!!.data.size) {
                for (j in 0 until data!!.data[i].size) {
                    if (data.data[i][j].config_code.equals("kf_tel")) {
                        service_mobile = data.data[i][j].config_value
                    }
                    if (data.data[i][j].config_code.equals("ptjs")) { //关于平台
                        platform_content = data.data[i][j].config_value
                    }
                    if (data.data[i][j].config_code.equals("gylh")) {
                        about_content = data.data[i][j].config_value
                    }
                    if (data.data[i][j].config_code.equals("fwtl")) {
                        fwtl_content = data.data[i][j].config_value
                    }
                    if (data.data[i][j].config_code.equals("ystl")) {
                        ystl_content = data.data[i][j].config_value
                    }
                    if (data.data[i][j].config_code.equals("bqxx")) {
                        bqxx_content = data.data[i][j].config_value
                    }
                    if (data.data[i][j].config_code.equals("logo")) {
                        logo = data.data[i][j].config_value
                    }
                }
            }
        }
    }

    /**
     * Hides the loading indicator before showing the message as a long toast.
     */
    override fun error(msg: String?) {
        dismissloading()
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * Removing both "token" and "user_data" means the next getdata sends an empty token; the views
     * are reset before login opens with request code 201.
     */
    override fun notLogin(msg: String?) {
        dismissloading()
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        SharedPreferencesUtils().getInstance().remove(context, "user_data")
        SharedPreferencesUtils().getInstance().remove(context, "token")
        name!!.text = ""
        mobile!!.text = ""
        // The empty URL loads the icon_user placeholder into the avatar view.
        ImageLoaderManager.getInstance(context).loadCircularImage(R.drawable.icon_user, R.drawable.icon_user, iv_user_icon, "")
        startActivityForResult(Intent(context, LoginActivity::class.java), 201)
    }

    /**
     * Any request code other than 205, including 201 from login, reloads only for result codes 202
     * or 203; a login returning -1 (RESULT_OK) does not reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 205) {
            getdata()

        } else {
            if (resultCode == 202 || resultCode == 203) {
                getdata()
            }
        }
    }
}
