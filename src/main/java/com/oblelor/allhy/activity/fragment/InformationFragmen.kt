/*
 * Lists articles for the current type_id one page at a time, with a search box, pull-to-refresh
 * and a weather header driven by the device location. initView builds and wires the views, then
 * initdata asks the presenter for page 0. The presenter answers through list_data, noData or
 * error, and those callbacks keep p and loading in step with what is on screen. Scrolling to the
 * bottom raises p and requests the next page, while refresh, search and reset all restart from
 * page 0. Location comes from getLocation or the permission callback, and each fix that reaches
 * locationListener triggers getWeather, whose answer weatherData shows in the header.
 */
package com.oblelor.allhy.activity.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chanven.lib.cptr.PtrClassicFrameLayout
import com.chanven.lib.cptr.PtrDefaultHandler
import com.chanven.lib.cptr.PtrFrameLayout
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF
import com.oblelor.allhy.R
import com.oblelor.allhy.activity.DetailsActivity
import com.oblelor.allhy.activity.presenter.InformationPre
import com.oblelor.allhy.activity.viewController.InformationCon
import com.oblelor.allhy.adapter.MulRecyclerViewAdapter
import com.oblelor.allhy.bean.InformationBean
import com.oblelor.allhy.bean.WeatherDataBean
import com.oblelor.allhy.mvp.view.BaseFragment
import com.oblelor.allhy.utils.ImageLoaderManager
import com.oblelor.allhy.utils.SharedPreferencesUtils
import com.oblelor.allhy.utils.SimpleDividerItemDecoration

/**
 * Fragment that shows a paged, searchable article list for one type_id, with a weather header fed
 * by the device location. titleText is shown as the title, and type_id is replaced whenever initdata runs.
 */
class InformationFragmen(var titleText: String, var type_id: String): BaseFragment<InformationPre, InformationCon>(), InformationCon {

    /** The system rebuilds the fragment with this after a recreate; it is the plain information tab. */
    constructor() : this("资讯", "")

    /**
     * Index of the last page requested. initdata sets it to 0 and a bottom scroll adds one before
     * asking for that page, so with limit 10, page 2 is the third batch of ten.
     */
    var p = 0
    var limit = 10
    /**
     * Current search text, kept in step with edt_search by the TextWatcher and sent with every
     * article request.
     */
    var name: String? = ""
    var edt_search: EditText? = null
    var recyclerView: RecyclerView? = null
    /**
     * Backing rows shared with MulRecyclerViewAdapter. Page 0 replaces them, later pages append to
     * them, and item clicks index into them.
     */
    private val list: ArrayList<InformationBean.DataBean> = ArrayList()
    var adapter: MulRecyclerViewAdapter? = null
    var ll_no_data: LinearLayout? = null
    var tv_weathe_name: TextView? = null
    var iv_weathe_icon: ImageView? = null
    var tv_weathe_temperature: TextView? = null
    var ptrClassicFrameLayout: PtrClassicFrameLayout? = null
    var mAdapter: RecyclerAdapterWithHF? = null
    var tv_title : TextView? = null
    var tv_reset: TextView? = null
    var token: String? = null
    /**
     * True while a next-page request from scrolling is outstanding, so repeated onScrolled events
     * at the bottom do not ask for the same page twice.
     */
    var loading = false
    /**
     * Holds whether the last scroll moved down (dy > 0); the bottom check is made only then.
     */
    var if_scroll = true
    var root : View? = null
    /**
     * Coordinates kept as strings from the last fix; getWeather needs both of them to be set.
     */
    private var longitude : String? = null
    private var latitude : String? = null

    ///定义一个位置管理器
    private var locationManager: LocationManager? = null
    //定义一个位置提供者
    private var locationProvider: String? = null
    /**
     * Request code for the location permission dialog, matched again in
     * onRequestPermissionsResult.
     */
    private var LOCATION_CODE = 302

    /**
     * The presenter gets this fragment as its InformationCon view, so its results come back
     * through list_data, noData, error and weatherData.
     */
    override fun initPresenter(): InformationPre {
        return InformationPre(this)
    }

    override fun initView(inflater: LayoutInflater?, savedInstanceState: Bundle?): View {
        root = mInflater.inflate(R.layout.frament_information, null)
        // Read once here and reused for every article request.
        token = SharedPreferencesUtils().getInstance().getString(context, "token", "")
        initview(root!!)

        // Runs after initview so the list, the loading views and the refresh frame exist when the
        // presenter's answer arrives.
        initdata(type_id)

        return root!!
    }

    fun initview(v: View) {
        ll_no_data = v.findViewById(R.id.ll_no_data)
        ptrClassicFrameLayout = v.findViewById(R.id.test_list_view_frame)
        recyclerView = v.findViewById(R.id.news_recycler_view)
        edt_search = v.findViewById(R.id.edt_search)
        tv_reset = v.findViewById(R.id.tv_reset)
        tv_weathe_name = v.findViewById(R.id.tv_weathe_name)
        iv_weathe_icon = v.findViewById(R.id.iv_weathe_icon)
        tv_weathe_temperature = v.findViewById(R.id.tv_weathe_temperature)

        val lm = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView!!.layoutManager = lm
        tv_title = v.findViewById(R.id.tv_title)

        setTitle(titleText)

        ptrClassicFrameLayout!!.autoRefresh(true)
        ptrClassicFrameLayout!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // The handler reloads only once mAdapter exists, which initview sets further down;
                // list_data calls notifyDataSetChanged on it.
                if (mAdapter != null) {
                    initdata(type_id)
                }
            }
        })


        tv_reset!!.setOnClickListener {
            edt_search!!.setText(Editable.Factory.getInstance().newEditable(""))
            name = ""
            // Reset clears the search and reloads from page 0 with type_id replaced by an empty
            // string, which later page requests then also send.
            initdata("")
        }
        val listener = object : MulRecyclerViewAdapter.OnItemClickListener {
            override fun onClick(pos: Int) {
                // pos is used directly as an index into list to pick the article id that is passed
                // to DetailsActivity.
                startActivity(Intent(context, DetailsActivity::class.java).putExtra("id", list[pos].id))
            }

            override fun onDelete(pos: Int) {
            }

        }

        adapter = MulRecyclerViewAdapter(context!!, list, false, listener)
        // RecyclerAdapterWithHF wraps the real adapter and is the one set on the RecyclerView, so
        // list changes are announced through mAdapter.
        mAdapter = RecyclerAdapterWithHF(adapter)
        recyclerView!!.adapter = mAdapter
        recyclerView!!.addItemDecoration(SimpleDividerItemDecoration(context))

        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if_scroll = dy > 0
                if (if_scroll) {//向下滚动
                    // canScrollVertically(1) is false once the list cannot scroll further down.
                    // For example, after page 0, reaching the bottom sets p to 1 and asks for ten
                    // more rows, and further scrolling waits until loading is cleared.
                    if (!loading && !recyclerView.canScrollVertically(1)) {//到底
                        loading = true
                        p++
                        mPresenter.article(token!!, name!!, p, limit, type_id)
                    }
                }
            }
        })

        edt_search!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    val imm = context!!
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS)

                    // name is fed by the TextWatcher below, so an empty box only shows a hint;
                    // otherwise the list reloads from page 0 with the search text.
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(context, "请输入搜索内容", Toast.LENGTH_LONG).show();
                    } else {
                        initdata(type_id)
                    }


                    return true
                }
                return false
            }

        })

        edt_search!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                name = s.toString()
            }


            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        getLocation()
    }

    private fun getLocation() {
        // Only the network provider is picked here; GPS is considered only after a permission
        // grant, in onRequestPermissionsResult.
        locationManager = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = locationManager!!.getProviders(true)
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) { // 如果是网络定位
            locationProvider = LocationManager.NETWORK_PROVIDER
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 判断是否为android6.0系统版本，如果是，需要动态添加权限
            // Both fine and coarse location must already be granted. If either is missing, the
            // request below is made and the outcome arrives in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                            context!!,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED) {
                if (locationManager != null && locationProvider != null) {
                    // Asks for updates at intervals of at least 3000 ms and after a move of at
                    // least 1 metre; each update reaches locationListener.
                    locationManager!!.requestLocationUpdates(locationProvider!!, 3000, 1f, locationListener)
                    // The last known fix only fills in the coordinates and does not call
                    // getWeather, so the header waits for the first update from the listener.
                    val location = locationManager!!.getLastKnownLocation(locationProvider!!)
                    if (location != null) {
                        longitude = location.longitude.toString()
                        latitude = location.latitude.toString()
                    }
                }
                return
            }
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), LOCATION_CODE)
        } else {
            // Without the network provider there is nothing to listen to.
            locationManager!!.requestLocationUpdates(locationProvider ?: return, 3000, 1f, locationListener)
            val location = locationManager!!.getLastKnownLocation(locationProvider!!)
            if (location != null) {
                longitude = location.longitude.toString()
                latitude = location.latitude.toString()
            }
        }
    }

    /**
     * Each new fix overwrites both coordinates and asks for fresh weather.
     */
    var locationListener: LocationListener = object : LocationListener {
        //位置发生改变后调用
        override fun onLocationChanged(location: Location) {
            longitude = location.longitude.toString()
            latitude = location.latitude.toString()
            getWeather()
        }

        //位置提供者状态发生改变
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

        //位置提供者状态开启
        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    /**
     * Does nothing until a presenter exists and both coordinates are known.
     */
    fun getWeather() {
        if(mPresenter!=null){
            if(longitude!=null&&latitude!=null){
                mPresenter!!.weather(longitude!!,latitude!!)
            }

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Acts only when both requested permissions come back granted, read in the order they were
        // asked for.
        if (requestCode == LOCATION_CODE && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) { //用户同意使用定位
            Toast.makeText(context, "申请权限中", Toast.LENGTH_SHORT).show()
            try {
                // Network is preferred over GPS; if neither is enabled, locationProvider is left
                // as it was.
                val provider = locationManager!!.getProviders(true)
                if (provider.contains(LocationManager.NETWORK_PROVIDER)) { // 如果是网络定位
                    locationProvider = LocationManager.NETWORK_PROVIDER
                } else if (provider.contains(LocationManager.GPS_PROVIDER)) { // 如果是GPS定位
                    locationProvider = LocationManager.GPS_PROVIDER
                }
                // With neither provider enabled there is nothing to listen to.
                locationManager!!.requestLocationUpdates(locationProvider ?: return, 3000, 1f, locationListener)
                // Unlike getLocation, a last known fix here asks for weather at once.
                val location = locationManager!!.getLastKnownLocation(locationProvider!!)
                if (location != null) {
                    longitude = location.longitude.toString()
                    latitude = location.latitude.toString()
                    getWeather()
                }
            } catch (se: SecurityException) {
                // A SecurityException from the location calls is caught and only printed, which
                // leaves the header without weather.
                se.printStackTrace()
            }
        }
    }

    fun initdata(type_id: String) {
        if(mPresenter!=null){
            // The loading dialog is closed by list_data, noData or error.
            showloading(context,"加载中...")
            this.type_id = type_id
            // Starting at page 0 makes list_data replace the rows instead of appending them, and
            // clearing loading lets scrolling fetch the next page again.
            p = 0
            loading = false
            mPresenter!!.article(token!!, name!!, p, limit, this.type_id)
        }
    }

    fun setTitle(title: String) {
        // Does nothing before the presenter exists. Otherwise it also clears the search text, so
        // the next request is unfiltered.
        if (mPresenter != null) {
            tv_title!!.setText(title)
            name = ""
            edt_search!!.setText(Editable.Factory.getInstance().newEditable(""))
        }
    }

    override fun list_data(data: InformationBean?) {
        // Any answer, even an empty one, first hides the empty-state view and shows the list.
        setNoData(1)
        dismissloading()
        if (data != null && data.data != null && data.data.size > 0) {
            // Page 0 replaces the rows and ends the pull-to-refresh; later pages append and
            // release the loading guard.
            if (p == 0) {
                list.clear()
                list.addAll(data.data)
                mAdapter!!.notifyDataSetChanged()
                ptrClassicFrameLayout!!.refreshComplete()
            } else {
                loading = false
                list.addAll(data.data)
                mAdapter!!.notifyDataSetChanged()
            }

        } else {
            // An empty page is not appended, and p steps back so scrolling retries that index. A
            // refresh in progress ends.
            loading = false
            p--
            ptrClassicFrameLayout!!.refreshComplete()
        }
    }

    override fun error(err: String) {
        Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
        // A scroll's page request that fails is undone, so the next scroll asks for it again.
        if (loading) {
            loading = false
            // For example, a failure while fetching page 3 leaves p at 2, so the next bottom
            // scroll asks for page 3 again.
            p--
        }
        ptrClassicFrameLayout!!.refreshComplete()
        dismissloading()
    }

    override fun onDestroy() {
        // Location updates stop with the tab.
        locationManager?.removeUpdates(locationListener)
        super.onDestroy()
    }

    override fun weatherData(weatherBean: WeatherDataBean?) {
        if(weatherBean!=null&&weatherBean.data!=null){
            if(weatherBean.data.weather!=null&&weatherBean.data.weather!=null){
                tv_weathe_name!!.setText(weatherBean.data.weather.now.weather)
                // The picture URL from the weather answer is loaded into the icon, with bg_tup
                // shown while it loads and if it fails.
                ImageLoaderManager.getInstance(context).loadCornersImage(R.drawable.bg_tup,R.drawable.bg_tup,iv_weathe_icon,weatherBean!!.data.weather.now.weather_pic,0)
                // The temperature text gets a "℃" suffix appended.
                tv_weathe_temperature!!.setText(weatherBean.data.weather.now.temperature+"℃")
            }
        }
    }

    override fun noData(err: String) {
        // The empty-state view replaces the list only when the first page is empty; for later
        // pages the rows already shown stay.
        if (p == 0) {
            setNoData(0)
        }
        loading = false
        // p drops by one on every page, so an empty page 4 leaves p at 3 and the next bottom
        // scroll asks for page 4 again.
        p--
        Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
        ptrClassicFrameLayout!!.refreshComplete()
        dismissloading()
    }

    fun setNoData(i: Int) {
        // 0 shows the empty-state view in place of the list, 1 does the reverse, and any other
        // value changes nothing.
        when (i) {
            0 -> {
                ll_no_data!!.visibility = View.VISIBLE
                ptrClassicFrameLayout!!.visibility = View.GONE
            }
            1 -> {
                ll_no_data!!.visibility = View.GONE
                ptrClassicFrameLayout!!.visibility = View.VISIBLE
            }
        }
    }

}
