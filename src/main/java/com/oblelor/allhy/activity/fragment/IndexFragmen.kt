/*
 * Builds a home screen with a strip of menu tabs over a pager, a weather line fed by device
 * location, and an in-app update check that downloads and installs a package. initView inflates
 * the layout, binds the views and then calls initdata, which shows a loading indicator and asks
 * the presenter for the menu, the update info and the location. The presenter answers through
 * tabData, weatherData, appData or error. Location fixes go through locationListener into
 * getWeather. tab_bean and indicator hold the loaded menu and the current tab, and search, tab
 * selection and activity results all read them. An update download runs through RxVolley with
 * DownloadProgressListener and then installApkO, which may detour through the unknown-sources
 * settings screen and resumes in onActivityResult.
 */
package com.oblelor.allhy.activity.fragment

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.AppUtils
import com.oblelor.allhy.R
import com.oblelor.allhy.activity.DetailsActivity
import com.oblelor.allhy.activity.WebViewActivity
import com.oblelor.allhy.activity.block.indexBlock.activity.MoreActivity
import com.oblelor.allhy.activity.block.indexBlock.activity.SearchActivity
import com.oblelor.allhy.activity.block.indexBlock.fragemt.VPFrament
import com.oblelor.allhy.activity.presenter.IndexCommitPre
import com.oblelor.allhy.activity.viewController.IndexCommitCon
import com.oblelor.allhy.activity.viewController.MainSetOnClick
import com.oblelor.allhy.adapter.IndexPagerAdapter
import com.oblelor.allhy.bean.AppDataBean
import com.oblelor.allhy.bean.TabBean
import com.oblelor.allhy.bean.WeatherDataBean
import com.oblelor.allhy.mvp.view.BaseFragment
import com.oblelor.allhy.utils.ImageLoaderManager
import com.oblelor.allhy.utils.MyDialog
import com.oblelor.allhy.utils.Util
import com.oblelor.allhy.wight.MyViewPager
import com.google.android.material.tabs.TabLayout
import com.kymjs.rxvolley.RxVolley
import com.kymjs.rxvolley.client.HttpCallback
import com.nostra13.universalimageloader.utils.L

import java.util.ArrayList

/**
 * onClickIndex receives clicks on type 1 menu tabs and matching type 1 results coming back from
 * MoreActivity, passing each one's type, menu name and article_type.
 */
class IndexFragmen(onClickIndex: MainSetOnClick) : BaseFragment<IndexCommitPre, IndexCommitCon?>(), IndexCommitCon {

    var root: View? = null
    private var locationManager: LocationManager? = null
    private var locationProvider: String? = null
    /**
     * Coordinates are kept as strings and stay null until a fix or last known location arrives,
     * and getWeather does nothing while either one is null.
     */
    private var longitude: String? = null
    private var latitude: String? = null
    var tablayout: TabLayout? = null
    /**
     * The last menu received by tabData, null until then. Click handlers index its data by tab
     * position, so its order must match the tabs, tabViews and fragments.
     */
    var tab_bean: TabBean? = null
    var onClickIndex: MainSetOnClick = onClickIndex
    var tv_more: TextView? = null
    var vp_index: MyViewPager? = null
    var tv_weathe_name: TextView? = null
    /**
     * Position of the tab whose title is drawn at 20sp and whose page the pager shows. Search
     * reads the type and article_type of this tab.
     */
    var indicator: Int = 0
    var iv_weathe_icon: ImageView? = null
    var tv_weathe_temperature: TextView? = null
    /**
     * tabNames, tabViews and fragments are parallel lists with one entry per menu item, cleared
     * and rebuilt together in tabData.
     */
    var tabNames: ArrayList<String> = ArrayList()
    var tabViews: ArrayList<View> = ArrayList()
    var adapter: IndexPagerAdapter? = null
    var fragments: ArrayList<Fragment> = ArrayList()
    /**
     * Set to 0 when the server's android_version cannot be parsed as an Int.
     */
    var serverVersionCode: Long = 0
    /**
     * The unknown-sources prompt from installApkO, dismissed when request 10086 returns.
     */
    var dialog: PopupWindow? = null
    /**
     * Request code matched in onRequestPermissionsResult to resume location setup after the
     * permission dialog.
     */
    private var LOCATION_CODE = 302
    var updateAppDialog: PopupWindow? = null
    /**
     * The presenter gets this fragment as its view controller, so its results arrive in tabData,
     * weatherData, appData and error.
     */
    override fun initPresenter(): IndexCommitPre {
        return IndexCommitPre(this)
    }

    /**
     * The views are bound before initdata runs, so presenter callbacks can already find them.
     */
    override fun initView(inflater: LayoutInflater?, savedInstanceState: Bundle?): View {
        root = mInflater.inflate(R.layout.frament_index, null)
        initview(root!!)
        initdata()
        return root!!;
    }

    /**
     * The loading indicator shown here is dismissed by tabData or error, whichever the menu
     * request produces. Location is only started when a presenter exists.
     */
    fun initdata() {
        showloading(context, "加载中......")
        if (mPresenter != null) {
            mPresenter.menu(1)
            mPresenter.updateApp()
            getLocation()
        }
    }

    /**
     * Each new fix overwrites both coordinates and asks for the weather again, so the weather line
     * refreshes as updates arrive. The other callbacks do nothing.
     */
    var locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            longitude = location.longitude.toString()
            latitude = location.latitude.toString()
            getWeather()
        }

        override fun onProviderDisabled(provider: String) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }
    }

    /**
     * getLocation fills the coordinates from the last known location without calling this, so on
     * that path the weather waits for the listener's next fix.
     */
    fun getWeather() {
        if (mPresenter != null && longitude != null && latitude != null) {
            mPresenter.weather(longitude!!, latitude!!)
        }
    }

    /**
     * The "more" link opens MoreActivity with request code 205. Its result selects a matching tab
     * in onActivityResult.
     */
    fun initview(v: View) {

        tablayout = v.findViewById(R.id.tb_index);
        vp_index = v.findViewById(R.id.vp_index)
        tv_weathe_name = v.findViewById(R.id.tv_weathe_name)
        iv_weathe_icon = v.findViewById(R.id.iv_weathe_icon)
        tv_weathe_temperature = v.findViewById(R.id.tv_weathe_temperature)
        tv_more = v.findViewById(R.id.tv_more)
        tv_more!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivityForResult(Intent(context, MoreActivity::class.java), 205)
            }
        })
        setSearch(v)
    }

    fun setSearch(v: View) {
        v.findViewById<TextView>(R.id.tv_search).visibility = View.VISIBLE
        v.findViewById<TextView>(R.id.tv_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Before the menu has loaded there is no current tab, and the search opens with its default type 3.
                startActivity(Intent(context, SearchActivity::class.java).putExtra("type", tab_bean?.data?.get(indicator)?.type ?: 3).putExtra("type_id", tab_bean?.data?.get(indicator)?.article_type))
            }
        })
    }

    /**
     * Called only once, from the first tabData, after the pager has an adapter. It ties the tabs
     * and the pager together in both directions and then restarts location.
     */
    fun initListener() {
        tablayout!!.addOnTabSelectedListener((object : TabLayout.ViewPagerOnTabSelectedListener(vp_index!!) {
            // Overriding this replaces the default pager switch, so only type 3 tabs move the
            // pager here. Other types act through click listeners on their tab views. For example,
            // with tab types [3, 1, 3], selecting tab 2 shrinks tab 0's title to 14sp, sets
            // indicator to 2, enlarges tab 2 and shows page 2, while selecting tab 1 changes
            // nothing here.
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (indicator < tabViews.size) {
                    if (tab_bean!!.data!![tab.position].type == 3) {
                        tabViews.get(indicator).findViewById<TextView>(R.id.tx_tab_name).textSize = 14f
                        indicator = tab.position
                        tabViews.get(indicator).findViewById<TextView>(R.id.tx_tab_name).textSize = 20f
                        vp_index!!.setCurrentItem(tab.position, true)
                    }
                }
            }
        }))

        vp_index!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Selecting the tab routes a swiped page back through onTabSelected, which updates the
            // title sizes and indicator for type 3 pages.
            override fun onPageSelected(position: Int) {
                tablayout!!.getTabAt(position)!!.select();
            }

        })
        getLocation()
    }

    /**
     * Only the network provider is chosen here, and GPS is considered only after a permission
     * grant. On Android M and above, a missing location permission triggers a request and an early
     * return, and setup continues in onRequestPermissionsResult.
     */
    private fun getLocation() {
        locationManager = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = locationManager!!.getProviders(true)
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), LOCATION_CODE)
                return
            } else {
                if (locationManager != null && locationProvider != null) {
                    // Updates come at most every 3000 ms and only after at least 1 metre of
                    // movement.
                    locationManager!!.requestLocationUpdates(locationProvider!!, 3000, 1f, locationListener)
                    val location = locationManager!!.getLastKnownLocation(locationProvider!!)
                    if (location != null) {
                        longitude = location!!.longitude.toString()
                        latitude = location!!.latitude.toString()
                    }
                }
            }
        } else {
            // Without the network provider there is nothing to listen to.
            locationManager!!.requestLocationUpdates(locationProvider ?: return, 3000, 1f, locationListener)
            val location = locationManager!!.getLastKnownLocation(locationProvider!!)
            if (location != null) {
                longitude = location!!.longitude.toString()
                latitude = location!!.latitude.toString()
            }
        }
    }

    /**
     * Both location permissions must be granted. The network provider is preferred and GPS is the
     * fallback. Unlike getLocation, a last known location found here fetches the weather at once.
     * A SecurityException from the location calls is only printed.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == LOCATION_CODE) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "申请权限中", Toast.LENGTH_SHORT).show()
                try {
                    val providers = locationManager!!.getProviders(true)
                    if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                        locationProvider = LocationManager.NETWORK_PROVIDER
                    } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                        locationProvider = LocationManager.GPS_PROVIDER
                    }
                    // With neither provider enabled there is nothing to listen to.
                    locationManager!!.requestLocationUpdates(locationProvider ?: return, 3000, 1f, locationListener)
                    val location = locationManager!!.getLastKnownLocation(locationProvider!!)
                    if (location != null) {
                        longitude = location!!.longitude.toString()
                        latitude = location!!.latitude.toString()
                        getWeather()
                    }
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Every call rebuilds the tabs, views and pages from scratch. A null bean or null data leaves
     * the current tabs alone but still ends the loading. For example, types [1, 3, 4] give a
     * placeholder page with a menu click for tab 0, VPFrament(1) with indicator moved to 1, and a
     * placeholder with a detail click for tab 2, so the pager opens on page 1.
     */
    override fun tabData(tabBean: TabBean?) {
        if (tabBean != null && tabBean.data != null) {
            tabNames.clear()
            tabViews.clear()
            fragments.clear()
            tablayout?.removeAllTabs()
            tab_bean = tabBean;
            for (i in 0..tabBean.data!!.size - 1) {
                tabNames.add(tabBean.data!!.get(i).apply_menu_name)
            }
            for (i in 0..tabNames.size - 1) {
                var tab = tablayout!!.newTab()
                var view = View.inflate(context, R.layout.item_tab, null)
                // The first tab starts as the indicator with the large title. A later article tab
                // may take over the indicator below.
                if (i == 0) {
                    view.findViewById<TextView>(R.id.tx_tab_name).textSize = 20f
                    indicator = i
                } else {
                    view.findViewById<TextView>(R.id.tx_tab_name).textSize = 14f
                }
                view.findViewById<TextView>(R.id.tx_tab_name).setText(tabNames[i])
                tabViews.add(view)
                tab!!.setCustomView(view)
                tablayout!!.addTab(tab)
                // Only type 3 items get a real pager page. Every other type gets an empty
                // Fragment, so page positions keep matching tab positions.
                when (tabBean.data!!.get(i).type) {
                    3 -> {
                        // The first article tab is the one shown at first.
                        if (tabBean.data!!.get(indicator).type != 3) indicator = i
                        fragments.add(VPFrament(i, onClickIndex))
                    }
                    // Type 1 tabs hand their click to onClickIndex instead of showing a page.
                    1 -> {
                        view.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                onClickIndex.OnClick(tabBean.data!!.get(i).type, tab_bean!!.data!![i].apply_menu_name, tab_bean!!.data!![i].article_type)
                            }
                        })
                        fragments.add(Fragment())
                    }
                    4 -> {
                        // opens a detail page instead of a pager page
                        view.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                startActivity(Intent(context, DetailsActivity::class.java).putExtra("id", tab_bean!!.data!![i].article_type))
                            }
                        })
                        // an empty page keeps the pager's pages in step with the tabs
                        fragments.add(Fragment())
                    }
                    else -> {
                        fragments.add(Fragment())
                        view.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                startActivity(Intent(context, WebViewActivity::class.java).putExtra("url", tab_bean!!.data!![i].apply_menu_url).putExtra("title", tab_bean!!.data!![i].apply_menu_name))
                            }
                        })
                    }
                }
            }
            // The first menu creates the adapter and wires the listeners once. Later menus replace
            // the adapter so the pager picks up the new fragment list, while keeping the listeners
            // from the first call.
            if (adapter == null) {
                adapter = IndexPagerAdapter(childFragmentManager, fragments)
                vp_index!!.setAdapter(adapter)
                vp_index!!.setCurrentItem(indicator, true)
                initListener();
            } else {
                adapter = IndexPagerAdapter(childFragmentManager, fragments)
                vp_index!!.setAdapter(adapter)
                adapter!!.notifyDataSetChanged()
                vp_index!!.setCurrentItem(indicator, true)
            }
        }
        dismissloading()
    }

    /**
     * Shows presenter errors, and also the failure message from download, as a long toast.
     */
    override fun error(err: String) {
        Toast.makeText(context, err, Toast.LENGTH_LONG).show()
        // A menu that fails to come ends the loading that initdata showed.
        dismissloading()
    }

    /**
     * The weather line is only filled when the response carries a weather object. The temperature
     * gets "℃" appended, so "25" shows as "25℃".
     */
    override fun weatherData(weatherBean: WeatherDataBean?) {
        if (weatherBean != null && weatherBean.data != null) {
            if (weatherBean.data.weather != null) {
                tv_weathe_name!!.setText(weatherBean.data.weather.now.weather)
                ImageLoaderManager.getInstance(context).loadImage(R.drawable.bg_tup, R.drawable.bg_tup, iv_weathe_icon, weatherBean.data.weather.now.weather_pic);
                tv_weathe_temperature!!.setText(weatherBean.data.weather.now.temperature + "℃")
            }
        }
    }

    /**
     * The server's android_version is compared, as a number, with the installed version from
     * Util.getAppVersion. For example, server "12" against installed 11 shows the update dialog,
     * while a non-numeric value becomes 0.
     */
    override fun appData(appDataBean: AppDataBean?) {
        if (appDataBean!!.data == null) {
            return;
        }
        try {
            serverVersionCode = appDataBean.data.android_version.toInt().toLong()
        } catch (e: Exception) {
            serverVersionCode = 0
        }
        Log.d("11111", serverVersionCode.toString() + "")
        var appVersion = Util.getAppVersion(context)
        if (serverVersionCode > appVersion) {
            var view = View.inflate(context, R.layout.dialog_updata_app, null)
            // Confirming starts the download and closes the dialog. Cancelling only closes it.
            updateAppDialog = MyDialog().showSettingDialog(context, view)
            view.findViewById<TextView>(R.id.content).setText("检查到新版本" + appDataBean.data.android_name)
            view.findViewById<TextView>(R.id.ok).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    download(appDataBean!!.data.down_load, appDataBean!!.data.android_name)
                    updateAppDialog!!.dismiss()
                }
            })
            view.findViewById<TextView>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    updateAppDialog!!.dismiss()
                }
            })
        }
    }

    /**
     * Shows a modal progress dialog on a 0 to 100 scale that cannot be cancelled. The package is
     * saved as allh.apk under the app's external files directory, and installApkO and the 10086
     * result rebuild the same path, so all three must stay the same. DownloadProgressListener
     * holds the bar at 99 until onSuccess sets 100.
     */
    fun download(url: String, name: String) {
        val progressDialog = ProgressDialog(context)
        progressDialog.setTitle("更新中...")
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setCancelable(false)
        progressDialog.setMax(100)
        progressDialog.show()
        val builder = StringBuilder()
        builder.append(context!!.getExternalFilesDir(null)!!.getCanonicalPath())
                .append("/")
        builder.append("allh.apk")
        RxVolley.download(builder.toString(), url, DownloadProgressListener(progressDialog),
                object : HttpCallback() {
                    override fun onSuccess(t: String?) {
                        progressDialog.setProgress(100)
                        progressDialog.dismiss()
                        installApkO(context!!, context!!.getExternalFilesDir(null)!!.getCanonicalPath() + "/" + "allh.apk")
                        super.onSuccess(t)
                    }

                    override fun onFailure(errorNo: Int, strMsg: String?) {
                        super.onFailure(errorNo, strMsg)
                        progressDialog.dismiss()
                        error("下载失败")
                    }
                }
        )
    }

    /**
     * On Android O and above, installing needs the request-installs permission. Without it, a
     * prompt opens this package's unknown-sources settings with request code 10086, and
     * onActivityResult calls this again, prompting again if the permission is still off. Below O
     * the package is installed directly.
     */
    private fun installApkO(context: Context, downloadApkPath: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context.getPackageManager().canRequestPackageInstalls()) {
                AppUtils.installApp(downloadApkPath);
            } else {
                var view = View.inflate(context, R.layout.dialog_tishi, null)
                dialog = MyDialog().showSettingDialog(context, view)
                view.findViewById<TextView>(R.id.content).setText("安装应用需要打开安装未知来源应用权限，请去设置中开启权限！")
                view.findViewById<TextView>(R.id.ok).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val packageURI = Uri.parse("package:" + AppUtils.getAppPackageName())
                        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                        startActivityForResult(intent, 10086)
                    }
                })
            }
        } else {
            AppUtils.installApp(downloadApkPath);
        }
    }

    /**
     * Request 205 returns from MoreActivity with a type (default 3) and a type_id. A type 1 result
     * calls onClickIndex for each tab whose article_type matches. Any other type selects the tab
     * whose type and article_type both match. For example, type 3 with id "7" matching tab 2
     * selects tab 2 and shows page 2.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 205 && data != null) {
            var id = data!!.getStringExtra("type_id")
            var type = data!!.getIntExtra("type", 3)
            // Before the menu has loaded there is no tab to match, and nothing happens.
            for (i in 0..(tab_bean?.data?.size ?: 0) - 1) {
                if (type == 1) {
                    if (tab_bean!!.data!!.get(i).article_type.equals(id)) {
                        onClickIndex.OnClick(type, tab_bean!!.data!![i].apply_menu_name, tab_bean!!.data!![i].article_type)
                    }
                } else {
                    if (type == tab_bean!!.data!!.get(i).type) {
                        if (tab_bean!!.data!!.get(i).article_type.equals(id)) {
                            tablayout!!.getTabAt(i)!!.select();
                            vp_index!!.setCurrentItem(i, true)
                        }
                    }
                }
            }

        }
        // Handled whatever the result code is: the prompt closes and installation is tried again
        // on the same path.
        if (requestCode == 10086) {
            L.i("设置了安装未知应用后的回调。。。")

            dialog!!.dismiss()
            installApkO(context!!, context!!.getExternalFilesDir(null)!!.getCanonicalPath() + "/" + "allh.apk")

        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Location updates stop with the tab.
        locationManager?.removeUpdates(locationListener)
        super.onDestroy()
    }
}
