/*
 * Lists collected items in a pull-to-refresh RecyclerView and pages through them with the
 * presenter's collectList, using the page index p and the page size limit. initdata restarts at
 * page 0 with the stored token. It runs from initView, onResume, pull-to-refresh, the reset
 * button, btnType and a 202 activity result. Scrolling to the bottom requests the next page. The
 * presenter answers through list_data, noData or error, which share p and the loading flag. Page 0
 * replaces the list or shows the empty placeholder, later pages append rows, and an empty or
 * failed later page steps p back. Tapping a row opens DetailsActivity, and the delete callback
 * asks the presenter to remove that article_id.
 */
package com.oblelor.allhy.activity.block.myBlock.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chanven.lib.cptr.PtrDefaultHandler
import com.chanven.lib.cptr.PtrFrameLayout
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF
import com.oblelor.allhy.R
import com.oblelor.allhy.activity.DetailsActivity
import com.oblelor.allhy.activity.LoginActivity
import com.oblelor.allhy.activity.presenter.CollectionActivityPresenter
import com.oblelor.allhy.activity.viewController.CollectionActivityViewController
import com.oblelor.allhy.adapter.MulRecyclerViewAdapter
import com.oblelor.allhy.bean.InformationBean
import com.oblelor.allhy.mvp.view.BaseActivity
import com.oblelor.allhy.utils.SharedPreferencesUtils
import com.oblelor.allhy.utils.SimpleDividerItemDecoration
import com.oblelor.allhy.wight.PtrClassicRefreshLayout

import java.util.ArrayList

class CollectionActivity : BaseActivity<CollectionActivityPresenter, CollectionActivityViewController>(), CollectionActivityViewController {

    var ptrClassicFrameLayout: PtrClassicRefreshLayout? = null
    /**
     * The same instance is given to MulRecyclerViewAdapter and changed in place, so after each
     * change only mAdapter needs to be notified.
     */
    private val list = ArrayList<InformationBean.DataBean>()
    var adapter: MulRecyclerViewAdapter? = null
    /**
     * Page size sent with every collectList request.
     */
    var limit = 10
    /**
     * Zero-based page index. list_data and noData treat 0 as a first-page reply and any other
     * value as a follow-up page.
     */
    var p = 0
    /**
     * Re-read on every initdata call and then reused by the paging and delete requests.
     */
    var token: String? = null
    /**
     * Guards against requesting another page while one is in flight; cleared when a page arrives,
     * is empty or fails, or a reload starts.
     */
    var loading = false
    /**
     * Header/footer wrapper around adapter. It is what the RecyclerView displays, and
     * onRefreshBegin loads only once it exists.
     */
    var mAdapter: RecyclerAdapterWithHF? = null
    var recyclerView: RecyclerView? = null
    /**
     * Overwritten on each scroll event with whether the list moved downward.
     */
    var if_scroll: Boolean = true
    var ll_no_data: LinearLayout? = null
    var tv_all_bg: TextView? = null
    var tv_reset: TextView? = null


    override fun initPresenter(): CollectionActivityPresenter {
        return CollectionActivityPresenter(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.acvitity_collection
    }

    override fun initView(savedInstanceState: Bundle?) {
        val tv_title: TextView = this.findViewById(R.id.textHeadTitle)
        tv_title.text = "我的收藏"

        ll_no_data = findViewById(R.id.ll_no_data)
        tv_all_bg = findViewById(R.id.tv_all_bg)

        tv_reset = findViewById(R.id.tv_reset)

        val btnBack: TextView = this.findViewById(R.id.btnBack)
        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@CollectionActivity.finish()
            }
        })


        tv_reset!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initdata()
            }
        })



        ptrClassicFrameLayout = this.findViewById(R.id.test_list_view_frame)

        recyclerView = this.findViewById(R.id.news_recycler_view)
        val layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        recyclerView!!.setLayoutManager(layoutManager)


        // Refresh is triggered before the handler is set and before mAdapter exists. The mAdapter
        // check in onRefreshBegin skips any load until then, and the initdata call at the end of
        // initView does the first load.
        ptrClassicFrameLayout!!.autoRefresh(true)
        ptrClassicFrameLayout!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                if (mAdapter != null) {
                    initdata()
                }
            }
        })


        adapter = MulRecyclerViewAdapter(getContext()!!, list, true, object : MulRecyclerViewAdapter.OnItemClickListener {
            override fun onDelete(pos: Int) {
                // Uses the token from the last initdata call; the !! throws if no token has been
                // read yet.
                mPresenter.deleteCollect(list.get(pos).article_id, token!!)
            }

            override fun onClick(pos: Int) {
                this@CollectionActivity.startActivity(
                    Intent(getContext(), DetailsActivity::class.java)
                        .putExtra("id", list.get(pos).article_id)
                )
            }

        })

        // The RecyclerView gets the wrapper rather than adapter, which is why every later notify
        // goes through mAdapter.
        mAdapter = RecyclerAdapterWithHF(adapter)
        recyclerView!!.setAdapter(mAdapter)

        recyclerView!!.addItemDecoration(SimpleDividerItemDecoration(getContext()))

        // Load the next page once the list is scrolled down to its bottom
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Upward or sideways scrolls (dy <= 0) never start a page request.
                if_scroll = dy > 0
                if (if_scroll) {
                    if (!loading) {
                        // canScrollVertically(1) is false only when the list cannot move further
                        // down, so the last row has been reached.
                        if (!recyclerView!!.canScrollVertically(1)) {
                            loading = true
                            // The page is advanced before the request; an empty reply or a failure
                            // later steps it back so the same page is retried on the next scroll.
                            p++
                            mPresenter.collectList(token!!, p, limit)
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            }
        })
        // Loads page 0 once the views and adapters are ready.
        initdata()
    }

    override fun initEvent() {
    }

    /**
     * Clears loading and sets p to 0 before reading the token. A null token goes to notLogin.
     * Otherwise a loading dialog is shown and page 0 is requested with limit items.
     */
    fun initdata() {
        token = SharedPreferencesUtils().getInstance().getString(getContext(), "token", "")
        loading=false
        p = 0
        // Only null counts as logged out here; any stored string, including one that is not valid,
        // goes on to the request.
        if (token == null) {
            notLogin("请先登入")
        } else {
            showloading(this, "加载中...")
            mPresenter.collectList(token!!, p, limit)
        }

    }

    /**
     * Rebuilds the list from page 0 each time the activity returns to the foreground, for example
     * after DetailsActivity closes.
     */
    override fun onResume() {
        super.onResume()
        initdata()
    }

    /**
     * Every failure hides the dialog, shows the message and ends the refresh animation, whatever
     * page was asked for.
     */
    override fun error(err: String?) {
        dismissloading()
        Toast.makeText(getContext(), err, Toast.LENGTH_LONG).show()
        ptrClassicFrameLayout!!.refreshComplete()
        // A failed later page releases the loading flag and undoes its page step.
        if (loading) {
            loading = false
            // Example: a bottom scroll moved p from 2 to 3; this sets it back to 2, so the next
            // bottom scroll requests page 3 again.
            p--
        }
    }

    /**
     * setNoData(1) first shows the list. Which branch runs depends on p when the reply arrives,
     * not on the page the request was sent for.
     */
    override fun list_data(data: InformationBean?) {

        setNoData(1)
        dismissloading()
        if (data != null && data.data != null && data.data.size > 0) {

            // A non-empty page 0 replaces every row. loading was already cleared by initdata, so
            // only the later-page branch resets it.
            if (p == 0) {
                list.clear()
                list.addAll(data.data!!)
                mAdapter!!.notifyDataSetChanged()
                ptrClassicFrameLayout!!.refreshComplete()
            } else {
                loading = false
                list.addAll(data.data!!)
                mAdapter!!.notifyDataSetChanged()
            }
        } else {
            // An empty or null first page clears all rows and switches to the placeholder.
            if (p == 0) {
                list.clear()
                mAdapter!!.notifyDataSetChanged()
                ptrClassicFrameLayout!!.refreshComplete()
                setNoData(0)
            }
            if (p != 0) {
                dismissloading()
                mAdapter!!.notifyDataSetChanged()
                ptrClassicFrameLayout!!.refreshComplete()
                Toast.makeText(getContext(), "没有更多收藏", Toast.LENGTH_SHORT).show()
                loading = false
                // Example: 20 rows came from pages 0 and 1 and a scroll set p to 2. An empty page
                // 2 keeps the 20 rows and returns p to 1.
                p--
            }
        }
    }

    /**
     * Handles an empty result like list_data's empty branch, but the later-page toast shows the
     * message t from the caller.
     */
    override fun noData(t: String?) {

        setNoData(1)
        dismissloading()
        if (p == 0) {
            list.clear()
            mAdapter!!.notifyDataSetChanged()
            ptrClassicFrameLayout!!.refreshComplete()
            setNoData(0)
        }
        if (p != 0) {
            mAdapter!!.notifyDataSetChanged()
            ptrClassicFrameLayout!!.refreshComplete()
            Toast.makeText(getContext(), t, Toast.LENGTH_SHORT).show()
            loading = false
            p--
        }
    }

    /**
     * Removes the stored user data and token so the next initdata reads no saved token. It then
     * opens LoginActivity with request code 201 and finishes this activity.
     */
    override fun notLogin(msg: String) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show()
        SharedPreferencesUtils().getInstance().remove(getContext(), "user_data")
        SharedPreferencesUtils().getInstance().remove(getContext(), "token")
        this@CollectionActivity.startActivityForResult(Intent(getContext(), LoginActivity::class.java), 201)
        finish()
    }

    override fun btnType() {
        initdata()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode 202 triggers a reload. requestCode is not checked, and every other
        // result code is ignored.
        when (resultCode) {
            202 -> {
                initdata()
            }
        }
    }

    // 0 shows the empty placeholder, 1 shows the list
    fun setNoData(i: Int) {
        // Values other than 0 and 1 leave both visibilities unchanged.
        when (i) {
            0 -> {
                ll_no_data!!.visibility = View.VISIBLE;
                ptrClassicFrameLayout!!.visibility = View.GONE
            }
            1 -> {
                ll_no_data!!.visibility = View.GONE
                ptrClassicFrameLayout!!.visibility = View.VISIBLE;
            }
        }
    }

}
