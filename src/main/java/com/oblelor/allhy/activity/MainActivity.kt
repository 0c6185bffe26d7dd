/*
 * Runs the app's main screen: a four-tab bottom bar whose taps build each tab's fragment on first
 * use, add it to fragmentList and show it in R.id.content through changeFragment, which hides
 * every other listed fragment. The page field records which tab last loaded data, so moving to a
 * different tab reloads it, while tapping the current tab only shows it again. setTabcolor greys
 * every tab and then highlights the chosen one. The shared onClickIndex listener lets fragments
 * open the information tab with a given name and id. Launch and new intents can forward to
 * DetailsActivity or WebViewActivity, and leaving takes two back presses within two seconds.
 */
package com.oblelor.allhy.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.fragment.app.FragmentTransaction

import com.oblelor.allhy.R
import com.oblelor.allhy.activity.block.indexBlock.fragemt.VPFrament
import com.oblelor.allhy.activity.fragment.ApplicationFragmen
import com.oblelor.allhy.activity.fragment.IndexFragmen
import com.oblelor.allhy.activity.fragment.InformationFragmen
import com.oblelor.allhy.activity.fragment.MyFragmen
import com.oblelor.allhy.activity.presenter.MainActivityPresenter
import com.oblelor.allhy.activity.viewController.MainActivityViewController
import com.oblelor.allhy.activity.viewController.MainSetOnClick
import com.oblelor.allhy.base.Api
import com.oblelor.allhy.mvp.view.BaseActivity
import com.oblelor.allhy.utils.DeviceIdUtil

class MainActivity : BaseActivity<MainActivityPresenter, MainActivityViewController>(), MainActivityViewController {

    private var index: LinearLayout? = null
    private var tv_index_icon: TextView? = null
    private var tv_index: TextView? = null
    private var ll_application: LinearLayout? = null
    private var tv_application_icon: TextView? = null
    private var tv_application: TextView? = null
    private var information: LinearLayout? = null
    private var tv_information_icon: TextView? = null
    private var tv_information: TextView? = null
    private var my: LinearLayout? = null
    private var tv_my_icon: TextView? = null
    private var tv_my: TextView? = null

    /**
     * Each stays null until its tab is first tapped, or until a recreated activity adopts the
     * fragment that the manager restored; once it is set, its tab never adds it again.
     */
    private var indexFragment: IndexFragmen? = null
    private var applicationFragment: ApplicationFragmen? = null
    private var informationFragment: InformationFragmen? = null
    private var myFragment: MyFragmen? = null
    /**
     * Holds every fragment this activity has added or adopted; changeFragment hides all of them
     * before it shows its target, so a fragment left out of this list would stay visible under the
     * others.
     */
    private val fragmentList: ArrayList<Fragment> =
        ArrayList()    //所有Fragment的集合

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fragments that the system rebuilds after a recreate get this activity's listener, as
        // the tabs and the home pager hand it to them.
        supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            // Only these exact class names are matched; any other class falls back to the default
            // no-argument instantiation.
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment = when (className) {
                IndexFragmen::class.java.name -> IndexFragmen(onClickIndex)
                ApplicationFragmen::class.java.name -> ApplicationFragmen(onClickIndex)
                VPFrament::class.java.name -> VPFrament(0, onClickIndex)
                else -> super.instantiate(classLoader, className)
            }
        }
        // This must come after the factory is set, because this call rebuilds the restored
        // fragments; onClickIndex is already set by then because property initializers run during
        // construction.
        super.onCreate(savedInstanceState)
    }

    override fun initPresenter(): MainActivityPresenter {
        return MainActivityPresenter(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        index = findViewById<LinearLayout>(R.id.index)
        tv_index_icon = findViewById<TextView>(R.id.tv_index_icon)
        tv_index = findViewById<TextView>(R.id.tv_index)
        ll_application = findViewById<LinearLayout>(R.id.ll_application)
        tv_application_icon = findViewById<TextView>(R.id.tv_application_icon)
        tv_application = findViewById<TextView>(R.id.tv_application)
        information = findViewById<LinearLayout>(R.id.information)
        tv_information_icon = findViewById<TextView>(R.id.tv_information_icon)
        tv_information = findViewById<TextView>(R.id.tv_information)
        my = findViewById<LinearLayout>(R.id.my)
        tv_my_icon = findViewById<TextView>(R.id.tv_my_icon)
        tv_my = findViewById<TextView>(R.id.tv_my)
        Api.deviceId = DeviceIdUtil.getDeviceId(this)
        index!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The first tap builds the fragment and adds it with needAdd true; later taps only
                // hide the others and show it again.
                if (indexFragment == null) {
                    indexFragment = IndexFragmen(onClickIndex)
                    fragmentList.add(indexFragment!!)
                    changeFragment(indexFragment!!, true)
                } else {
                    changeFragment(indexFragment!!, false)
                }
                // Data reloads only when arriving from another tab. page starts at 1, so tapping
                // home on a fresh screen just shows it again, while going from page 3 to home sets
                // page to 1 and calls initdata().
                if (page != 1) {
                    page = 1
                    indexFragment!!.initdata()
                }
                setTabcolor(R.id.index)
            }
        })
        information!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (informationFragment == null) {
                    // This tab always opens with its fixed title and an empty id, unlike
                    // onClickIndex, which passes a caller's name and id.
                    informationFragment = InformationFragmen("资讯", "")
                    fragmentList.add(informationFragment!!)
                    changeFragment(informationFragment!!, true)
                } else {
                    changeFragment(informationFragment!!, false)
                }
                // When page is already 2, title and data are left as they are, so after
                // onClickIndex opened this tab under some name, tapping the tab keeps that name.
                if (page != 2) {
                    page = 2
                    informationFragment!!.setTitle("资讯")
                    informationFragment!!.initdata("")
                }
                setTabcolor(R.id.information)
            }
        })
        ll_application!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (applicationFragment == null) {
                    applicationFragment = ApplicationFragmen(onClickIndex)
                    fragmentList.add(applicationFragment!!)
                    changeFragment(applicationFragment!!, true)
                } else {
                    changeFragment(applicationFragment!!, false)
                }
                // Page 3 belongs to this tab, so arriving from page 1, 2 or 4 calls initdata().
                if (page != 3) {
                    page = 3
                    applicationFragment!!.initdata()
                }
                setTabcolor(R.id.ll_application)
            }
        })
        my!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (myFragment == null) {
                    // MyFragmen takes no listener, so it is built with no arguments; getdata()
                    // below runs only on arrival from another page.
                    myFragment = MyFragmen()
                    fragmentList.add(myFragment!!)
                    changeFragment(myFragment!!, true)
                } else {
                    changeFragment(myFragment!!, false)
                }
                if (page != 4) {
                    page = 4
                    myFragment!!.getdata()
                }
                setTabcolor(R.id.my)
            }
        })

        // A recreated activity gets its tabs' fragments back from the fragment manager; they join
        // fragmentList, so the tabs reuse them and showing the home tab below hides them.
        for (fragment in supportFragmentManager.fragments) {
            // page is not restored here and stays at 1, so on a recreated screen the first tap on
            // the information, application or my tab reloads that tab's data.
            when (fragment) {
                is IndexFragmen -> indexFragment = fragment
                is InformationFragmen -> informationFragment = fragment
                is ApplicationFragmen -> applicationFragment = fragment
                is MyFragmen -> myFragment = fragment
                else -> continue
            }
            fragmentList.add(fragment)
        }

        val type: String? = intent!!.getStringExtra("type")
        // TextUtils.isEmpty also counts a missing extra as empty, so only an intent whose type is
        // exactly SplashActivity is routed below.
        if (!TextUtils.isEmpty(type) && type.equals("SplashActivity")) {//判断Intent中是否包含指定数据。
            val url: String? = getIntent().getStringExtra("url")
            val title: String? = getIntent().getStringExtra("title")
            // A missing item_type defaults to 0 and takes the final branch, which opens
            // WebViewActivity with whatever url and title extras are present.
            val item_type: Int = getIntent().getIntExtra("item_type", 0)
            val to_id: String? = getIntent().getStringExtra("to_id")
            if (item_type == 2) {
                // This creates informationFragment and sets page to 2 before the index fragment
                // below is added; the information fragment is shown again after that.
                onClickIndex.OnClick(1, title, to_id)
            } else if (item_type == 3) {
                // Item type 3 opens DetailsActivity with to_id as its id extra, and the main
                // screen still finishes building behind it.
                getContext().startActivity(
                    Intent(
                        getContext(),
                        DetailsActivity::class.java
                    ).putExtra("id", to_id)
                )
            } else {
                startActivity(
                    Intent(getContext(), WebViewActivity::class.java).putExtra(
                        "url",
                        url
                    ).putExtra("title", title)
                )
            }
        }


        // When launched from the splash with item_type 2, indexFragment is still null here. It is
        // created and added now, and the information fragment is shown on top of it again.
        if (indexFragment == null) {
            indexFragment = IndexFragmen(onClickIndex)
            fragmentList.add(indexFragment!!)
            changeFragment(indexFragment!!, true)
        } else {
            changeFragment(indexFragment!!, false)
        }
        // informationFragment is non-null whenever page is 2, because only the information tab and
        // onClickIndex set page to 2, and both create the fragment first.
        if (page == 2) changeFragment(informationFragment!!, false)
        getScreenDisplay(getContext())
    }

    override fun initEvent() {

    }

    /**
     * 获得屏幕尺寸
     *
     * @param context
     * @return 屏幕宽度和高度
     */
    fun getScreenDisplay(context: Context): IntArray {
        // Reads the default display's size in pixels through WindowManager and returns it as an
        // array of width then height.
        val wm: WindowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val screenWidth: Int = wm.defaultDisplay.width
        val screenHeight: Int = wm.defaultDisplay.height
        return intArrayOf(screenWidth, screenHeight)
    }


    /**
     * 1 is home, 2 is information, 3 is application and 4 is my; a tab reloads its data only when
     * this differs from its own number.
     */
    var page: Int = 1
    /**
     * Every tab is reset to its plain icon and gray text, then the tab matching id gets its
     * highlighted icon and color_10 text; an id that matches none of the four leaves every tab
     * gray.
     */
    fun setTabcolor(id: Int) {
        tv_index_icon!!.setBackgroundResource(R.drawable.icon_index)
        tv_index!!.setTextColor(getContext().getResources().getColor(R.color.gray))
        tv_information_icon!!.setBackgroundResource(R.drawable.icon_information)
        tv_information!!.setTextColor(getContext().getResources().getColor(R.color.gray))
        tv_application_icon!!.setBackgroundResource(R.drawable.icon_application)
        tv_application!!.setTextColor(getContext().getResources().getColor(R.color.gray))
        tv_my_icon!!.setBackgroundResource(R.drawable.icon_my)
        tv_my!!.setTextColor(getContext().getResources().getColor(R.color.gray))
        when (id) {
            R.id.index -> {
                tv_index_icon!!.setBackgroundResource(R.drawable.icon_index1)
                tv_index!!.setTextColor(getContext().getResources().getColor(R.color.color_10))
            }
            R.id.information -> {
                tv_information_icon!!.setBackgroundResource(R.drawable.icon_information1)
                tv_information!!.setTextColor(getContext().getResources().getColor(R.color.color_10))
            }
            R.id.my -> {
                tv_my_icon!!.setBackgroundResource(R.drawable.icon_my1)
                tv_my!!.setTextColor(getContext().getResources().getColor(R.color.color_10))
            }
            R.id.ll_application -> {
                tv_application_icon!!.setBackgroundResource(R.drawable.icon_application1)
                tv_application!!.setTextColor(getContext().getResources().getColor(R.color.color_10))
            }
        }
    }

    /**
     * 根据新Intent的type跳转到详情页或网页
     *
     * @param intent
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent)
        val type: String? = intent!!.getStringExtra("type")
        // An empty or missing type does nothing. go_activity opens DetailsActivity with the id
        // extra, and any other non-empty type opens WebViewActivity with only the url extra and no
        // title.
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("go_activity")) {
                val id: String? = intent.getStringExtra("id")
                startActivity(
                    Intent(
                        getContext(),
                        DetailsActivity::class.java
                    ).putExtra("id", id)
                )
            } else {
                val url: String? = intent.getStringExtra("url")
                startActivity(
                    Intent(getContext(), WebViewActivity::class.java).putExtra(
                        "url",
                        url
                    )
                )
            }
        }
    }

    /**
     * This is given to the home and application fragments and the pager fragment; only type 1 is
     * handled, and any other type does nothing.
     */
    var onClickIndex: MainSetOnClick = object : MainSetOnClick {
        override fun OnClick(type: Int, name: String?, id: String?) {
            // This mirrors the information tab's click but uses the caller's name as title and the
            // caller's id for the data; when page is already 2, the fragment is only shown again
            // and keeps its current title and data.
            if (type == 1) {
                if (informationFragment == null) {
                    informationFragment = InformationFragmen(name!!, id!!)
                    fragmentList.add(informationFragment!!)
                    changeFragment(informationFragment!!, true)
                } else {
                    changeFragment(informationFragment!!, false)
                }
                if (page != 2) {
                    page = 2
                    informationFragment!!.setTitle(name!!)
                    informationFragment!!.initdata(id!!)
                }
                setTabcolor(R.id.information)
            }
        }

        // This returns null, separately from the activity's own getContext below.
        override fun getContext(): Context? {
            return null
        }
    }

    /**
     * In one transaction every listed fragment is hidden, then the target is added if needAdd is
     * true, and finally shown. Operations run in order, so the target ends up visible even though
     * callers put it in fragmentList first and it is hidden with the rest.
     */
    private fun changeFragment(targetFragment: Fragment, needAdd: Boolean) {
        // commitAllowingStateLoss runs later on the main thread and is allowed after state is
        // saved, so a switch made then may be dropped on recreation instead of throwing.
        val transaction: FragmentTransaction =
            getSupportFragmentManager().beginTransaction() //开启Fragment事务
        //判断是否有fragment
        if (!fragmentList.isEmpty()) {
            //遍历隐藏所有fragment
            for (i in 0 until fragmentList.size) {
                transaction.hide(fragmentList.get(i))
            }
        }
        //判断是否需要将该fragment加入manager管理
        if (needAdd) {
            // needAdd must be true only once per fragment, because adding a fragment that is
            // already added makes the fragment manager throw.
            transaction.add(R.id.content, targetFragment)
        }
        //显示指定的fragment
        transaction.show(targetFragment)
        //提交事务
        transaction.commitAllowingStateLoss()
    }

    override fun getContext(): Context {
        return this@MainActivity
    }

    override fun onDestroy() {
        super.onDestroy()
        // Api.if_app is set back to 0 on every destroy, including a destroy caused by recreation.
        Api.if_app = 0
    }

    /**
     * Time of the last back press in milliseconds; starting at 0 means the first press always
     * shows the toast.
     */
    private var mBackPressed: Long = 0
    private val TIME_EXIT = 2000
    override fun onBackPressed() {
        // Example: a press at 10,000 ms shows the toast and records 10,000. A press at 11,500
        // exits because 12,000 is greater than 11,500. A press at 12,500 shows the toast again and
        // records the new time.
        if (mBackPressed + TIME_EXIT > System.currentTimeMillis()) {
            super.onBackPressed()
            return
        } else {
            Toast.makeText(
                this,
                "再点击一次退出程序", Toast.LENGTH_SHORT
            )
                .show()
        }
        mBackPressed = System.currentTimeMillis()
    }
}
