/*
 * Shows a home-page tab: a pull-to-refresh list of articles that loads more pages as the user
 * scrolls, under a header that holds a grid of tab entries, an advert banner and a scrolling
 * notice line. The fragment sends requests through its VPFramentPre presenter and gets the answers
 * back through the VPFramentCon callbacks: tabData, advBean, notice_data, list_data, error and
 * noData. The page index p and the loading flag are shared by the scroll listener, the refresh
 * handler and those callbacks, and together they decide whether a response replaces the list or
 * adds to it. initview must run before initdata, because initdata uses the views that initview
 * finds.
 */
package com.oblelor.allhy.activity.block.indexBlock.fragemt

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.bgabanner.BGABanner

import com.chanven.lib.cptr.PtrDefaultHandler
import com.chanven.lib.cptr.PtrFrameLayout
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF
import com.oblelor.allhy.R
import com.oblelor.allhy.activity.DetailsActivity
import com.oblelor.allhy.activity.NoticeDetailsActivity
import com.oblelor.allhy.activity.WebViewActivity
import com.oblelor.allhy.activity.presenter.VPFramentPre
import com.oblelor.allhy.activity.viewController.MainSetOnClick
import com.oblelor.allhy.activity.viewController.MarqueeTextViewClickListener
import com.oblelor.allhy.activity.viewController.VPFramentCon
import com.oblelor.allhy.adapter.IndexVPlistAdapter
import com.oblelor.allhy.adapter.VPGridtAdapter
import com.oblelor.allhy.base.Api
import com.oblelor.allhy.bean.AdvBean
import com.oblelor.allhy.bean.InformationBean
import com.oblelor.allhy.bean.NoticeBean
import com.oblelor.allhy.bean.TabBean
import com.oblelor.allhy.mvp.view.BaseFragment
import com.oblelor.allhy.utils.HtmlUtil
import com.oblelor.allhy.utils.ImageLoaderManager
import com.oblelor.allhy.utils.MyDialog
import com.oblelor.allhy.utils.SimpleDividerItemDecoration
import com.oblelor.allhy.wight.MarqueeTextView
import com.oblelor.allhy.wight.PtrClassicRefreshLayout

import java.util.ArrayList

@SuppressLint("ValidFragment")
class VPFrament(var index:Int,var onClickIndex:MainSetOnClick) : BaseFragment<VPFramentPre, VPFramentCon>() , VPFramentCon{

    /**
     * Page size sent with every article request.
     */
    var limit = 10
    var root: View?=null
    var gv_tb: GridView?=null
    var tab_adapter: VPGridtAdapter?=null
    var adv_url: ArrayList<String>?=null
    var adv_title: ArrayList<String>?=null
    var mContentBanner: BGABanner?=null
    var notice_flipper: MarqueeTextView?=null
    //list相关变量
    var loading = false
    /**
     * Page index of the last article request. 0 means the first page, whose response replaces the
     * list.
     */
    var p = 0
    /**
     * True when the last scroll moved the content downward (dy > 0). Only such a scroll can ask
     * for the next page.
     */
    var if_scroll = true
    var ptrClassicFrameLayout: PtrClassicRefreshLayout?=null
    /**
     * Wraps adapter so the header view shows above the rows. Changes to list are announced through
     * this wrapper.
     */
    var mAdapter: RecyclerAdapterWithHF?=null
    private val list = ArrayList<InformationBean.DataBean>()
    var adapter: IndexVPlistAdapter?=null
    var recyclerView: RecyclerView? = null
    var handler=Handler()

    override fun initPresenter(): VPFramentPre {
        return VPFramentPre(this)
    }

    /**
     * Views are looked up first, then initdata builds the adapters and header and sends the first
     * requests.
     */
    override fun initView(inflater: LayoutInflater?, savedInstanceState: Bundle?): View? {
        root=mInflater.inflate(R.layout.frament_vp,null)
        initview(root!!)
        initdata()
        return root!!
    }

    fun initview(v: View) {
        ptrClassicFrameLayout = v.findViewById(R.id.test_list_view_frame)
        /**此处与xml中的id对应*/
        recyclerView = v.findViewById(R.id.news_recycler_view)
        val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.layoutManager = manager
    }

    fun initdata() {

        p=0
        list.clear()
        // The click handler reads list at the tapped position when the tap happens, so it always
        // sees the current contents after a refresh or a page load.
        adapter = IndexVPlistAdapter(context!!, 0, list, object : IndexVPlistAdapter.OnItemClickListener {
            override fun onClick(pos: Int) {
                startActivity(Intent(getContext(), DetailsActivity::class.java).putExtra("id",list[pos].id))
            }
        })
        val headView=View.inflate(context, R.layout.head_index_list,null)
        initHeadView(headView)
        // The header must be added before the wrapper adapter is built and attached at the next
        // two lines.
        adapter!!.addHeaderView(headView)
        mAdapter = RecyclerAdapterWithHF (adapter)
        recyclerView!!.adapter = mAdapter
        ptrClassicFrameLayout!!.autoRefresh(true)
        ptrClassicFrameLayout!!.setPtrHandler(object : PtrDefaultHandler() {

            // A pull-to-refresh goes through initListData, which restarts at page 0.
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                if (mAdapter != null) {
                    initListData()
                }
            }
        })

        // First request for page 0. Its list_data response replaces the list because p is still 0.
        mPresenter.articleIndexList(p, limit)

        //RecyclerView滚动的监听
        recyclerView!!.addItemDecoration(SimpleDividerItemDecoration(context))

        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if_scroll = dy > 0
                // canScrollVertically(1) is false only at the bottom of the list. For example,
                // with p = 0 and limit = 10, reaching the bottom sets loading and asks for page 1.
                // Further scrolls do nothing until a callback clears loading.
                if (if_scroll && !loading && !recyclerView.canScrollVertically(1)) { // 手指不能向上滑动了
                    loading = true
                    // The page number moves forward before the response arrives. If the page comes
                    // back empty or fails, list_data, noData or error moves it back by one so the
                    // next scroll asks for the same page again.
                    p += 1
                    mPresenter.articleIndexList(p, limit)
                }
            }
        })
        //刷新完成，使控件回到初始状态
        ptrClassicFrameLayout!!.refreshComplete()


    }

    /**
     * The header views are found here, before the presenter requests. The tabData, advBean and
     * notice_data callbacks later fill gv_tb, the banner and notice_flipper.
     */
    private fun initHeadView(headView: View?) {
        gv_tb=headView!!.findViewById(R.id.gv_tb)
        mContentBanner=headView.findViewById(R.id.banner_guide_content)
        notice_flipper=headView.findViewById(R.id.notice_flipper)
        mPresenter.menu(2)
        mPresenter.advList(3)
        mPresenter.notice(Api.deviceId)
        // Sets the banner adapter once. Each later setData call then only supplies image URLs and
        // titles.
        setBGA(mContentBanner!!)
    }



    /**
     * A tap on a notice opens its details by notice_id at the tapped position in the list that was
     * passed in.
     */
    fun initNotice(notice_list_data: List<NoticeBean.DataBean>) {
        notice_flipper!!.setTextArraysAndClickListener(notice_list_data, object : MarqueeTextViewClickListener {
            override fun onClick(view: View, position: Int) {
               startActivity(Intent(getContext(), NoticeDetailsActivity::class.java).putExtra("id",notice_list_data[position].notice_id))
            }
        })
    }
    fun initListData() {

        // Clearing loading here lets paging start again after a refresh, even if an earlier page
        // request was still marked as pending.
        loading = false
        p=0
        mPresenter.articleIndexList(p, limit)
    }
    fun setBGA(mContentBanner: BGABanner) {
        mContentBanner.setAdapter( object : BGABanner.Adapter<ImageView, String> {
            // Each banner model is an image URL built in advBean. R.drawable.bg_tup is passed for
            // both drawable arguments, and a null model leaves the ImageView as it is.
            override fun fillBannerItem(banner: BGABanner?, itemView: ImageView?, model: String?, position: Int) {
                if(model!=null) {
                    ImageLoaderManager.getInstance(context).loadCornersImage(R.drawable.bg_tup, R.drawable.bg_tup, itemView, model,0)
                }
            }
        })
    }


    override fun advBean(advBean: AdvBean?) {
        // Fresh lists are made on every call, so the banner shows only the latest response.
        // adv_url and adv_title stay in step by index.
        adv_url = ArrayList()
        adv_title = ArrayList()
        adv_url!!.clear()
        adv_title!!.clear()
        if (advBean != null && advBean.data != null) {
            for (i in 0 until advBean.data.size) {
                adv_url!!.add("https://app-host.example" + advBean.data[i].adv_pic)
                adv_title!!.add(advBean.data[i].adv_title)
            }
            // Auto-play is turned on only when there are at least two adverts.
            if (advBean.data.size > 1) {
                mContentBanner!!.setAutoPlayAble(true)
            } else {
                mContentBanner!!.setAutoPlayAble(false)
            }
            mContentBanner!!.setData(adv_url, adv_title)
        }
        // The click delegate is set even when advBean or its data is null. The type of each item
        // decides where a click goes: 2 goes to onClickIndex, 3 opens DetailsActivity, and
        // anything else opens WebViewActivity.
        mContentBanner!!.setDelegate { banner, itemView, model, position ->
            if (advBean!!.data[position].type==2){
                onClickIndex!!.OnClick(1,advBean.data[position].adv_title,advBean.data[position].to_id)
            }else{
                if (advBean.data[position].type==3){
                    startActivity(Intent(getContext(), DetailsActivity::class.java).putExtra("id",advBean.data[position].to_id))
                }else{
                    startActivity(Intent(getContext(), WebViewActivity::class.java).putExtra("url",advBean!!.data[position].adv_url).putExtra("title",advBean.data[position].adv_title))
                }
            }

        }
    }

    override fun list_data(data: InformationBean?) {
        if(data!=null&&data.data!=null&&data.data.size>0){
            // When p is 0 (first load or refresh), the new page replaces the list and the refresh
            // indicator stops. Otherwise the page is appended and loading is cleared so the next
            // scroll can ask for more.
            if(p==0){
                list.clear()
                list.addAll(data.data)
                mAdapter!!.notifyDataSetChanged()
                ptrClassicFrameLayout!!.refreshComplete()
            }else{
                loading=false
                list.addAll(data.data)
                mAdapter!!.notifyDataSetChanged()
            }
        }else{
            // An empty or null page undoes the step taken in onScrolled. If p was already 0, it
            // becomes -1, and the next scroll request then asks for page 0. A refresh in progress
            // ends.
            loading = false
            p-=1
            ptrClassicFrameLayout!!.refreshComplete()
        }
    }

    override fun notice_data(notice_data: NoticeBean?) {
        if(notice_data!=null&&notice_data.data!=null){
            for (i in 0 until notice_data.data.size){
                // Api.if_app is set to 1 after the first notice marked is_send == 1 is shown. Only
                // one popup dialog appears, even across later notice_data calls.
                if(Api.if_app==0){
                    if(notice_data.data[i].is_send==1){
                        showNoticeDialog(notice_data.data!![i])
                        Api.if_app=1
                    }
                }
            }
            // The marquee shows every notice that came back. An empty or null response hides the
            // notice line.
            if (notice_data.data.size>0){
                initNotice(notice_data.data)
            }else{
                notice_flipper!!.visibility=View.GONE
            }
        }else{
            notice_flipper!!.visibility=View.GONE
        }
    }

    /**
     * Builds a popup with the notice title and its HTML content, shown through MyDialog.
     */
    fun showNoticeDialog(dataBean: NoticeBean.DataBean) {
        val dialogView = View.inflate(context, R.layout.dialog_notice, null)
        val tvTitle=dialogView.findViewById<TextView>(R.id.tv_title)
        tvTitle.text=dataBean.notice_title
        val webView = dialogView.findViewById<WebView>(R.id.wb_content)
        webView!!.isHorizontalScrollBarEnabled=false
        webView!!.isVerticalScrollBarEnabled=false
        // Loading the HTML is posted to handler, so it runs as a later message on the handler's
        // thread, after the dialog has been built and shown below.
        handler.post(object : Runnable{
            override fun run() {
                webView!!.loadDataWithBaseURL(null, HtmlUtil.getNewData(context as Activity?, dataBean.notice_content), "text/html", "utf-8", null)
            }
        })

        val dialog = MyDialog().showSettingDialog(context, dialogView)

        val tvCancel = dialogView.findViewById<TextView>(R.id.cancel)
        // Closing the dialog first reports the notice as read with this device's id, then
        // dismisses it. Nothing happens if the dialog is null or already hidden.
        tvCancel.setOnClickListener {
            if (dialog != null) {
                if (dialog.isShowing) {
                    mPresenter.notice_read(dataBean.notice_id,Api.deviceId)
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Each non-null response gives the grid a new VPGridtAdapter over tabBean.data, with taps
     * passed on to onClickIndex. A null response leaves the grid unchanged.
     */
    override fun tabData(tabBean: TabBean?) {
        if (tabBean!=null&&tabBean.data!=null){
            tab_adapter=null
            if (tab_adapter==null){
                tab_adapter= VPGridtAdapter(getContext(),tabBean.data,onClickIndex)
                gv_tb!!.adapter=tab_adapter
            }else{
                tab_adapter!!.setData(tabBean.data)
            }

        }
    }



    /**
     * An error ends the refresh indicator. While a scroll's page request is pending (loading), it
     * failed: loading is cleared and p moves back, so the next scroll asks for that page again.
     */
    override fun error(err: String?) {
        Toast.makeText(getContext(),err,Toast.LENGTH_SHORT).show()
        if (loading) {
            loading = false
            p-=1
        }
        ptrClassicFrameLayout!!.refreshComplete()
    }

    /**
     * Unlike error, this always moves p back, even during a refresh. For example, with p = 0 it
     * becomes -1, and the next scroll request then asks for page 0 again. The refresh indicator
     * also stops.
     */
    override fun noData(err: String?) {
        loading = false
        p-=1
        Toast.makeText(getContext(),err,Toast.LENGTH_SHORT).show()
        ptrClassicFrameLayout!!.refreshComplete()
    }


}
