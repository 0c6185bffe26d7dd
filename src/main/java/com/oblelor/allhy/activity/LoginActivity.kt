/*
 * Runs a login screen that switches between a login tab and a registration tab, each shown as a
 * fragment in the content container. A tab click restyles the tab headers through setTabcolor and
 * then calls changeFragment, which hides every fragment in fragmentList and shows the chosen one.
 * Each fragment is created and added on its first use and only shown after that. initView wires
 * the views and tabs, opens the login tab and asks the presenter for config data. The presenter
 * answers through about(), which loads the logo. The integer "type" extra decides whether closing
 * returns to MainActivity.
 */
package com.oblelor.allhy.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.oblelor.allhy.R
import com.oblelor.allhy.activity.fragment.LoginFragmen
import com.oblelor.allhy.activity.fragment.RegisteredFragmen
import com.oblelor.allhy.activity.presenter.LoginActivityPresenter
import com.oblelor.allhy.activity.viewController.LoginActivityViewController
import com.oblelor.allhy.bean.AboutBean
import com.oblelor.allhy.bean.UserBean
import com.oblelor.allhy.mvp.view.BaseActivity
import com.oblelor.allhy.utils.ImageLoaderManager

class LoginActivity : BaseActivity<LoginActivityPresenter, LoginActivityViewController>(), LoginActivityViewController {
    override fun getContext(): Context {
        return this@LoginActivity

    }
    override fun login(token: String) {

    }

    override fun user_data(userBean: UserBean) {

    }

    override fun about(aboutBean: AboutBean?) {
        // Pick the logo URL out of the "logo" config entry
        if (aboutBean != null && aboutBean.data != null && aboutBean.data!!.size > 0) {
            // Every entry is scanned, so if several entries carry the "logo" code the last one
            // wins. The !! asserts require each inner list and each entry to be non-null.
            for (i in aboutBean.data!!.indices) {
                for (j in aboutBean.data!![i]!!.indices) {
                    if (aboutBean.data!![i]!![j]!!.config_code == "logo") {
                        logo = aboutBean.data!![i]!![j]!!.config_value
                    }
                }
            }

        }
        // Runs even when no logo entry was found, passing whatever logo holds at that point, which
        // can be null.
        ImageLoaderManager.getInstance(context).loadCornersImage(R.drawable.bg_tup, R.drawable.bg_tup, iv_logo, logo, 10)

    }
    /**
     * Read from the intent with a default of 0, so it is non-null once initView has run. Only the
     * value 1 changes what closing and back do.
     */
    var type: Int? = null

    override fun error(err: String) {
    }

    /**
     * Each tab fragment is kept after its first creation, so later clicks reuse the same instance
     * instead of adding a second one.
     */
    private var loginFragment: LoginFragmen? = null
    private var registeredFragment: RegisteredFragmen? = null
    var logo: String? = null
    override fun initPresenter(): LoginActivityPresenter {
        return LoginActivityPresenter(this)
    }
    var ll_close: LinearLayout? = null
    var ll_login: LinearLayout? = null
    var tv_login: TextView? = null
    var v_len: View? = null
    var ll_registered: LinearLayout? = null
    var tv_registered: TextView? = null
    var v_len1: View? = null
    var iv_logo: ImageView? = null
    /**
     * Holds every fragment added to the content container. changeFragment hides all of them, so a
     * fragment must be listed here to be hidden when another tab is shown.
     */
    private val fragmentList = ArrayList<Fragment>()

    override fun initView(savedInstanceState: Bundle?) {
        type = intent.getIntExtra("type", 0)
        ll_close = findViewById(R.id.ll_close)
        ll_login = findViewById(R.id.ll_login)
        tv_login = findViewById(R.id.tv_login)
        v_len = findViewById(R.id.v_len)
        ll_registered = findViewById(R.id.ll_registered)
        tv_registered = findViewById(R.id.tv_registered)
        v_len1 = findViewById(R.id.v_len1)
        iv_logo = findViewById(R.id.iv_logo)
        // The first click creates and adds the fragment, and later clicks only show it. Adding it
        // to fragmentList before changeFragment lets the same transaction hide and then show it.
        ll_login!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setTabcolor(R.id.ll_login)
                if (loginFragment == null) {
                    loginFragment = LoginFragmen()
                    fragmentList.add(loginFragment!!)
                    changeFragment(loginFragment!!, true)
                } else {
                    changeFragment(loginFragment!!, false)
                }
            }
        })

        ll_registered!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setTabcolor(R.id.ll_registered)
                if (registeredFragment == null) {
                    registeredFragment = RegisteredFragmen()
                    fragmentList.add(registeredFragment!!)
                    changeFragment(registeredFragment!!, true)
                } else {
                    changeFragment(registeredFragment!!, false)
                }
            }
        })
        // Follows the same rule as onBackPressed. With type 1 it starts MainActivity before
        // finishing, and any other value just finishes.
        ll_close!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (type == null || type != 1) {
                    finish()
                } else {
                    getContext().startActivity(Intent(getContext(), MainActivity::class.java))
                    (getContext() as Activity).finish()
                }
            }
        })

        // A recreated activity gets its tabs' fragments back from the fragment manager; they join
        // fragmentList so the login tab below hides them. On a fresh create loginFragment is still
        // null, so the login tab is added and shown, matching the layout's initial login styling.
        loginFragment = supportFragmentManager.fragments.filterIsInstance<LoginFragmen>().firstOrNull()
        registeredFragment = supportFragmentManager.fragments.filterIsInstance<RegisteredFragmen>().firstOrNull()
        fragmentList.addAll(listOfNotNull(loginFragment, registeredFragment))
        if (loginFragment == null) {
            loginFragment = LoginFragmen()
            fragmentList.add(loginFragment!!)
            changeFragment(loginFragment!!, true)
        } else {
            changeFragment(loginFragment!!, false)
        }
        // The result comes back through about().
        mPresenter.about()

    }

    override fun initEvent() {
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * The selected tab gets 24sp white text and a visible underline view. The other tab gets 20sp
     * color_A6 text and its underline is set to GONE. Any other id leaves both tabs unchanged.
     */
    fun setTabcolor(id: Int) {
        when (id) {
            R.id.ll_login -> {
                tv_login!!.textSize = 24.0f
                tv_registered!!.textSize = 20.0f
                tv_login!!.setTextColor(context.resources.getColor(R.color.white))
                tv_registered!!.setTextColor(context.resources.getColor(R.color.color_A6))
                v_len!!.visibility = View.VISIBLE
                v_len1!!.visibility = View.GONE
            }
            R.id.ll_registered -> {
                tv_registered!!.textSize = 24.0f
                tv_login!!.textSize = 20.0f
                tv_registered!!.setTextColor(context.resources.getColor(R.color.white))
                tv_login!!.setTextColor(context.resources.getColor(R.color.color_A6))
                v_len1!!.visibility = View.VISIBLE
                v_len!!.visibility = View.GONE
            }
        }
    }

    override fun onBackPressed() {
        // Opened with type 1: go back to the main screen instead of just closing
        if (type == null || type != 1) {
            (getContext() as Activity).finish()
        } else {
            getContext().startActivity(Intent(getContext(), MainActivity::class.java))
            (getContext() as Activity).finish()
        }
    }

    /**
     * The target is hidden along with the rest and then shown in the same transaction, so it ends
     * up visible. For example, with [login, registered] and registered as the target, both are
     * hidden and then registered is shown. needAdd must be true only on first use, because the
     * fragment manager rejects a fragment that is already added. commitAllowingStateLoss commits
     * even after the activity state was saved, and in that case the change may be lost on
     * recreation.
     */
    private fun changeFragment(targetFragment: Fragment, needAdd: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        if (!fragmentList.isEmpty()) {
            for (i in fragmentList.indices) {
                transaction.hide(fragmentList[i])
            }
        }
        if (needAdd) {
            transaction.add(R.id.content, targetFragment)
        }
        transaction.show(targetFragment)
        transaction.commitAllowingStateLoss()

    }
}
