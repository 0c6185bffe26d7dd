/*
 * Shows a paged article list below a header holding a tab grid, an advert banner and a scrolling
 * notice line, all fed by VPFramentPre1 through the VPFramentCon callbacks. initView finds the
 * list views, then builds the adapter and the header; building the header requests menu 2, advert
 * list 3 and the notices. Each article request carries the page index p, the page size limit and
 * type_id. Pull-to-refresh resets p to 0, while reaching the bottom with no request pending raises
 * p and sets loading. list_data replaces the list for page 0 and appends otherwise, and empty
 * pages or errors step p back and clear loading.
 */
package com.oblelor.allhy.activity.block.indexBlock.fragemt

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.bgabanner.BGABanner
import com.chanven.lib.cptr.PtrClassicFrameLayout
import com.chanven.lib.cptr.PtrDefaultHandler
import com.chanven.lib.cptr.PtrFrameLayout
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF
import com.oblelor.allhy.R
import com.oblelor.allhy.activity.DetailsActivity
import com.oblelor.allhy.activity.MainActivity
import com.oblelor.allhy.activity.NoticeDetailsActivity
import com.oblelor.allhy.activity.WebViewActivity
import com.oblelor.allhy.activity.presenter.VPFramentPre1
import com.oblelor.allhy.activity.viewController.MarqueeTextViewClickListener
import com.oblelor.allhy.activity.viewController.VPFramentCon
import com.oblelor.allhy.adapter.IndexVPlistAdapter
import com.oblelor.allhy.adapter.VPGridtAdapter
import com.oblelor.allhy.bean.AdvBean
import com.oblelor.allhy.bean.InformationBean
import com.oblelor.allhy.bean.NoticeBean
import com.oblelor.allhy.bean.TabBean
import com.oblelor.allhy.mvp.view.BaseFragment
import com.oblelor.allhy.utils.ImageLoaderManager
import com.oblelor.allhy.utils.SimpleDividerItemDecoration
import com.oblelor.allhy.wight.MarqueeTextView

/**
 * The constructor's type_id is kept in the type_id field, which every article request passes on,
 * so it decides which articles this fragment lists.
 */
class VPFrament1(type_id: String) : BaseFragment<VPFramentPre1, VPFramentCon>(), VPFramentCon {
    /** The system rebuilds the fragment with this after a recreate. */
    constructor() : this("")

    /**
     * Does nothing; the end of the list is handled in list_data and error instead.
     */
    override fun noData(err: String?) {

    }

    override fun initPresenter(): VPFramentPre1 {
        return VPFramentPre1(this)
    }

    var gv_tb: GridView? = null
    var notice_flipper: MarqueeTextView? = null
    var root: View? = null
    /**
     * Both lists are rebuilt on every advBean call, holding the picture URLs and the titles in the
     * order of advBean.data.
     */
    var adv_url: ArrayList<String>? = null
    var adv_title: ArrayList<String>? = null
    var mContentBanner: BGABanner? = null

    /**
     * Created on the first tabData and kept, so later menu results only replace its data.
     */
    var tab_adapter: VPGridtAdapter? = null
    /**
     * Wraps adapter together with the header added in initdata; list changes are announced through
     * this wrapper.
     */
    var mAdapter: RecyclerAdapterWithHF? = null
    var adapter: IndexVPlistAdapter? = null
    var ptrClassicFrameLayout: PtrClassicFrameLayout? = null
    var recyclerView: RecyclerView? = null
    var type_id: String = type_id

    /**
     * Zero-based page index: while it is 0, list_data replaces the list, and any other value makes
     * it append.
     */
    var p: Int = 0
    var limit: Int = 10
    /**
     * True while a next-page request is pending, so the scroll listener sends no second one;
     * list_data, error and initListData clear it.
     */
    var loading: Boolean = false
    /**
     * Records whether the last scroll moved down; only then does reaching the bottom load more.
     */
    var if_scroll: Boolean = true


    /**
     * Shared backing list of adapter; click handlers read it by position, so it must hold what the
     * adapter shows.
     */
    private val list = ArrayList<InformationBean.DataBean>()

    override fun initView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        root = mInflater.inflate(R.layout.frament_vp, null)
        // initview must run first because initdata dereferences recyclerView and
        // ptrClassicFrameLayout with !!.
        initview(root!!)
        initdata()

        return root!!
    }


    fun initview(v: View) {
        ptrClassicFrameLayout = v.findViewById(R.id.test_list_view_frame)
        recyclerView = v.findViewById(R.id.news_recycler_view)
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView!!.layoutManager = linearLayoutManager
    }

    fun initdata() {
        list.clear()
        adapter = IndexVPlistAdapter(context!!, 0, list, object : IndexVPlistAdapter.OnItemClickListener {
            override fun onClick(pos: Int) {
                startActivity(Intent(context, DetailsActivity::class.java).putExtra("id", list[pos].id))

            }


        })

        val headView = View.inflate(context, R.layout.head_index_list,null)
        // The header's views are looked up and its data requested before it is attached to the
        // adapter.
        initHeadView(headView)

        adapter!!.addHeaderView(headView)

        mAdapter = RecyclerAdapterWithHF(adapter)
        recyclerView!!.adapter = mAdapter

        ptrClassicFrameLayout!!.autoRefresh(true)
        ptrClassicFrameLayout!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // A refresh restarts from page 0 through initListData.
                if(adapter!=null) {
                    initListData()
                }
            }
        })
        // Requests the current page p, which is 0 when the fragment is new.
        mPresenter.article(p,limit,type_id)

        recyclerView!!.addItemDecoration(SimpleDividerItemDecoration(context))
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy is positive for downward scrolls, so an upward or zero scroll sets if_scroll
                // false and blocks loading.
                if (dy > 0)
                    if_scroll = true
                else
                    if_scroll = false
                // Load the next page once scrolled down to the bottom
                if (if_scroll && !loading && !recyclerView.canScrollVertically(1)) {
                    // loading is set before the request so further onScrolled events at the bottom
                    // send nothing more; with p at 0 the request asks for page 1.
                    loading = true
                    p++
                    mPresenter.article(p,limit,type_id)

                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            }

        })

    }

    private fun initHeadView(headView: View) {
        gv_tb = headView.findViewById(R.id.gv_tb)
        mContentBanner = headView.findViewById(R.id.banner_guide_content)
        notice_flipper = headView.findViewById(R.id.notice_flipper)

        // Header data is requested each time the header is built. The results arrive in tabData,
        // advBean and notice_data.
        mPresenter.menu(2)
        mPresenter.advList(3)
        mPresenter.notice()
        setBGA(mContentBanner!!)
    }


    /**
     * position indexes the list passed in, so the clicked notice's notice_id opens
     * NoticeDetailsActivity.
     */
    fun initNotice(notice_list_data: List<NoticeBean.DataBean>) {
        notice_flipper!!.setTextArraysAndClickListener(notice_list_data, object : MarqueeTextViewClickListener {
            override fun onClick(view: View, position: Int) {
                startActivity(Intent(context,NoticeDetailsActivity::class.java).putExtra("id",notice_list_data[position].notice_id))
            }
        })
    }

    fun initListData() {
        // Clearing loading lets scrolling fetch pages again after a refresh, and p = 0 makes
        // list_data replace the list instead of appending.
        loading = false
        p=0
        mPresenter.article(p,limit,type_id)

    }
    fun setBGA(mContentBanner: BGABanner) {
        mContentBanner.setAdapter(object :BGABanner.Adapter<ImageView,String>{
            override fun fillBannerItem(bgaBanner: BGABanner, imageView: ImageView, model: String?, position: Int) {
                // Null models are skipped; each URL is loaded into its item through
                // ImageLoaderManager.loadCornersImage with the bg_tup drawable.
                if (model != null) {
                    ImageLoaderManager.getInstance(context).loadCornersImage(R.drawable.bg_tup,R.drawable.bg_tup,imageView,model,20)
                }
            }

        })
    }


    override fun advBean(advBean: AdvBean?) {
        // New lists for each call keep entries from an earlier advert result out of the banner.
        adv_url = ArrayList()
        adv_title = ArrayList()
        adv_url!!.clear()
        adv_title!!.clear()
        if(advBean!=null&&advBean?.data!=null){

            for (i in 0 until advBean!!.data.size) {
                adv_url!!.add("https://images.example" + advBean.data[i].adv_pic)
                adv_title!!.add(advBean.data[i].adv_title)
            }
            // Auto play is on only for more than one advert, e.g. on for 3 and off for 1.
            if (advBean.data.size>1){
                mContentBanner!!.setAutoPlayAble(true)
            }else{
                mContentBanner!!.setAutoPlayAble(false)
            }
            mContentBanner!!.setData(adv_url,adv_title)
        }
        mContentBanner!!.setDelegate(object :BGABanner.Delegate<ImageView,String>{
            override fun onBannerItemClick(banner: BGABanner?, itemView: ImageView?, model: String?, position: Int) {
                // position follows the order of advBean.data, which is the same order used to fill
                // adv_url and adv_title above.
                startActivity(Intent(context,WebViewActivity::class.java).putExtra("url",advBean!!.data[position].adv_url))
            }

        })


    }

    override fun list_data(data: InformationBean?) {
        if(data!=null&&data?.data!=null&&data.data.size>0){
            // Page 0 is a first load or a refresh, so the list is replaced and the refresh
            // indicator stopped.
            if (p == 0){
                list.clear()
                list.addAll(data!!.data!!)
                mAdapter!!.notifyDataSetChanged()
                ptrClassicFrameLayout!!.refreshComplete()

            }else{
                // Later pages append and clear loading; with limit 10, full pages 0 and 1 give 20
                // items, and the next bottom scroll asks for page 2.
                loading = false

                list.addAll(data!!.data!!)
                mAdapter!!.notifyDataSetChanged()

            }
        }else{
            // A null or empty page counts as the end of the data. p-- undoes the increment, e.g. 3
            // back to 2, so the next bottom scroll asks for page 3 again. A refresh in progress
            // ends.
            loading = false
            p--
            ptrClassicFrameLayout!!.refreshComplete()
        }

    }

    override fun notice_data(notice_data: NoticeBean?) {
        // A null bean, null data or an empty list hides the notice line.
        if (notice_data!=null&&notice_data?.data!=null){
            if (notice_data?.data!!.size!=0){
                initNotice(notice_data!!.data)
            }else{
                notice_flipper!!.visibility = View.GONE
            }
        }else {
            notice_flipper!!.visibility = View.GONE
        }


    }

    override fun tabData(tabBean: TabBean?) {
        if(tabBean!=null&&tabBean?.data!=null){
            // The grid's information-tab clicks go to the main screen's listener.
            if(tab_adapter==null){
                // The host activity must be a MainActivity, or this cast throws.
                tab_adapter = VPGridtAdapter(getContext(), tabBean.data, (activity as MainActivity).onClickIndex)
                gv_tb!!.adapter = tab_adapter
            }else{
                tab_adapter!!.setData(tabBean.data)
            }
        }

    }

    override fun error(err: String?) {
        // This message means there are no more articles; a page request that fails otherwise is
        // undone too. The page counter steps back just as for an empty result.
        if("没有更多资讯"== err || loading){
            loading = false
            p--
        }
        Toast.makeText(getContext(), err, Toast.LENGTH_SHORT).show()
        // The refresh indicator is stopped for every error, whether or not a refresh was running.
        ptrClassicFrameLayout!!.refreshComplete()
    }

}
