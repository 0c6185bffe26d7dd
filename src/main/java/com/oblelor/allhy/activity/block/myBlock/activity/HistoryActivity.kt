/*
 * Shows the user's viewing history as a paged, pull-to-refresh list in which rows can be selected
 * and deleted. The activity is also the presenter's view controller: it asks
 * HistoryActivityPresenter for pages and deletions, and the presenter answers through list_data,
 * noData, error, notLogin and delete_look_history. Paging state is held in p, limit and loading,
 * and the row data lives in list, which HistorylistAdapter reads directly. initdata starts over at
 * page 0, scrolling to the bottom asks for the next page, and a successful delete calls initdata
 * again. An edit mode switched by btnRight shows the bottom bar and the adapter's selection
 * controls.
 */
package com.oblelor.allhy.activity.block.myBlock.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chanven.lib.cptr.PtrClassicFrameLayout
import com.chanven.lib.cptr.PtrDefaultHandler
import com.chanven.lib.cptr.PtrFrameLayout
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF
import com.oblelor.allhy.R
import com.oblelor.allhy.activity.DetailsActivity
import com.oblelor.allhy.activity.LoginActivity
import com.oblelor.allhy.activity.presenter.HistoryActivityPresenter
import com.oblelor.allhy.activity.viewController.HistoryActivityViewController
import com.oblelor.allhy.adapter.HistorylistAdapter
import com.oblelor.allhy.bean.InformationBean
import com.oblelor.allhy.mvp.view.BaseActivity
import com.oblelor.allhy.utils.SharedPreferencesUtils
import com.oblelor.allhy.utils.SimpleDividerItemDecoration

class HistoryActivity : BaseActivity<HistoryActivityPresenter, HistoryActivityViewController>(), HistoryActivityViewController {
    override fun initPresenter(): HistoryActivityPresenter = HistoryActivityPresenter(this)


    override fun setLayoutId(): Int = R.layout.acvitity_history

    override fun initEvent() {

    }

    /**
     * Order matters here: adapter is built before the final initdata call because initdata calls
     * adapter!!.notifyDataSetChanged and would throw if adapter were still null.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.textHeadTitle).text = "历史记录"
        ll_bottom = findViewById<LinearLayout>(R.id.ll_bottom)
        tv_all_bg = findViewById<TextView>(R.id.tv_all_bg)
        tv_delete = findViewById<TextView>(R.id.tv_delete)
        ll_no_data = findViewById<LinearLayout>(R.id.ll_no_data)
        tv_reset = findViewById<TextView>(R.id.tv_reset)
        findViewById<TextView>(R.id.btnBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Reloads from page 0 and drops any selection state kept in list.
        tv_reset!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initdata()
            }
        })

        btnRight = findViewById<TextView>(R.id.btnRight)
        btnRight!!.visibility = View.VISIBLE
        // Switches edit mode on and off. Leaving edit mode clears every selection, resets the
        // select-all box and tells the adapter to hide its selection controls. Entering edit mode
        // shows the bottom bar and swaps the icon for a text label.
        btnRight!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (if_show_bottom) {
                    if_show_bottom = false
                    ll_bottom!!.visibility = View.GONE
                    btnRight!!.text = ""
                    btnRight!!.setBackgroundResource(R.drawable.icon_delete)
                    val params: RelativeLayout.LayoutParams = btnRight!!.layoutParams as RelativeLayout.LayoutParams
                    // The margin is converted from dp to pixels. At density 3.0 this gives 20 *
                    // 3.0 + 0.5 = 60.5, so 60 px.
                    params.rightMargin = dip2px(this@HistoryActivity, 20f)
                    btnRight!!.layoutParams = params
                    if (adapter != null) {
                        setAllSelect(0)
                        choose_all = false
                        tv_all_bg!!.setBackgroundResource(R.drawable.icon_history_btn1)
                        adapter!!.setIfShow(0)
                    }
                } else {
                    if_show_bottom = true
                    ll_bottom!!.visibility = View.VISIBLE
                    btnRight!!.text = "完成"
                    // Passing 0 removes the delete icon so that only the text label shows.
                    btnRight!!.setBackgroundResource(0)
                    if (adapter != null) {
                        adapter!!.setIfShow(1)
                    }
                }
            }
        })
        // Puts the button in the same state that leaving edit mode produces, so the first tap
        // enters edit mode.
        btnRight!!.setBackgroundResource(R.drawable.icon_delete)
        val params: RelativeLayout.LayoutParams = btnRight!!.layoutParams as RelativeLayout.LayoutParams
        params.rightMargin = dip2px(this@HistoryActivity, 20f)
        btnRight!!.layoutParams = params

        // Flips choose_all and applies it to every row. The background drawable of tv_all_bg
        // always follows choose_all.
        findViewById<LinearLayout>(R.id.ll_all).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                if (choose_all) {
                    choose_all = false
                    tv_all_bg!!.setBackgroundResource(R.drawable.icon_history_btn1)
                    setAllSelect(0)
                } else {
                    choose_all = true
                    tv_all_bg!!.setBackgroundResource(R.drawable.icon_history_btn)
                    setAllSelect(1)
                }
            }
        })

        // Sends the comma-joined ids of the selected rows. When nothing is selected, getIds
        // returns an empty string and no request is made. On success, delete_look_history reloads
        // the list.
        tv_delete!!.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                if (token!! != null) {
                    val ids: String? = getIds()
                    if (!TextUtils.isEmpty(ids)) {
                        mPresenter.deleteLookHistory(token!!, ids!!)
                    }
                }
            }
        })


        ptrClassicFrameLayout = findViewById<PtrClassicFrameLayout>(R.id.test_list_view_frame)

        recyclerView = findViewById<RecyclerView>(R.id.news_recycler_view)
        val layoutManager: LinearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.setLayoutManager(layoutManager)

        ptrClassicFrameLayout!!.autoRefresh(true)
        ptrClassicFrameLayout!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // autoRefresh above runs before the adapters exist, so a refresh that starts then
                // does nothing. The initial load comes from the initdata call at the end of
                // initView.
                if (mAdapter != null) {
                    initdata()
                }
            }
        })

        // The adapter receives list itself, not a copy, so positions passed back to the click
        // callbacks index straight into list. Every change to list must be followed by a notify
        // call.
        adapter = HistorylistAdapter(context!!, list, object : HistorylistAdapter.OnItemClickListener {
            override fun onClick(pos: Int) {
                startActivity(Intent(getContext(), DetailsActivity::class.java).putExtra("id", list[pos].article_id))
            }

            // Flips the row between 0 and 1 and then recomputes whether every row is now selected,
            // which keeps the select-all box correct after single taps.
            override fun onSelect(tv_select: TextView, pos: Int) {
                if (list[pos].if_select == 1) {
                    list[pos].if_select = 0
                } else {
                    list[pos].if_select = 1
                }

                ifAllSelect()
                adapter!!.notifyDataSetChanged()
            }
        }, if_show)
        // The header and footer wrapper is what the RecyclerView shows. Later pages notify the
        // wrapper, and page 0 notifies the inner adapter.
        mAdapter = RecyclerAdapterWithHF(adapter)
        recyclerView!!.setAdapter(mAdapter)
        recyclerView!!.addItemDecoration(SimpleDividerItemDecoration(context))
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            }

            // Paging trigger: only a downward scroll that reaches the bottom
            // (canScrollVertically(1) is false) asks for the next page. The loading flag blocks
            // further requests until list_data, noData or error clears it, so one bottom hit sends
            // one request.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if_scroll = dy > 0
                // load the next page once scrolled down to the bottom
                if (if_scroll&&!loading) {
                    if (!recyclerView.canScrollVertically(1)) {
                        loading = true
                        // p is moved forward before the request. When that page comes back empty
                        // or fails it is moved back, so the next bottom hit asks for the same page
                        // again.
                        p++
                        mPresenter.lookHistory(token!!, p, limit)
                    }
                }
            }
        })

        initdata()
    }

    /**
     * Joins the ids of the rows with if_select == 1 using commas. For example, rows a, b and c
     * with b and c selected give "b,c". The result is an empty string when no row is selected and
     * null when the list is empty.
     */
    fun getIds(): String? {
        if (list != null && list.size > 0) {
            var ids: String = ""
            var if_first: Boolean = false
            for (i in 0..list.size - 1) {
                if (list[i].if_select == 1) {
                    if (!if_first) {
                        if_first = true
                        ids = list[i].id
                    } else {
                        ids = ids + "," + list[i].id
                    }
                }
            }
            return ids
        }

        return null
    }

    var mAdapter: RecyclerAdapterWithHF? = null
    var adapter: HistorylistAdapter? = null
    var ll_no_data: LinearLayout? = null
    var recyclerView: RecyclerView? = null
    var btnRight: TextView? = null

    var ll_bottom: LinearLayout? = null
    var tv_all_bg: TextView? = null
    var tv_delete: TextView? = null

    var tv_reset: TextView? = null

    /**
     * Mirrors the select-all box: true only after a select-all tap, or after ifAllSelect finds
     * that no row has if_select == 0.
     */
    var choose_all: Boolean = false
    /**
     * Read only once, when the adapter is built. Later changes go through adapter.setIfShow.
     */
    var if_show: Int = 0
    /**
     * True while edit mode and the bottom bar are showing.
     */
    var if_show_bottom: Boolean = false

    var token: String? = null

    var ptrClassicFrameLayout: PtrClassicFrameLayout? = null
    /**
     * Kept as a val because the adapter holds this instance. Contents are cleared and refilled in
     * place, and the list itself is never replaced.
     */
    val list: ArrayList<InformationBean.DataBean> = ArrayList()


    /**
     * Sets choose_all to true only when no row has if_select == 0. An empty list leaves choose_all
     * and the drawable unchanged.
     */
    fun ifAllSelect() {
        if (list != null && list.size > 0) {
            var allSelected: Boolean = true
            for (i in 0..list.size - 1) {
                if (list[i].if_select == 0) {
                    allSelected = false
                }
            }
            if (allSelected) {
                choose_all = true
                tv_all_bg!!.setBackgroundResource(R.drawable.icon_history_btn)
            } else {
                choose_all = false
                tv_all_bg!!.setBackgroundResource(R.drawable.icon_history_btn1)
            }
        }
    }

    /**
     * Writes the same flag into every row and redraws. An empty list does nothing.
     */
    fun setAllSelect(if_select: Int) {

        if (list != null && list.size > 0) {
            for (i in 0..list.size - 1) {
                list[i].if_select = if_select
            }
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * The page size sent with each request. p is the zero-based page index.
     */
    var limit = 15;
    var if_scroll = true;

    /**
     * True while a later page is in flight. It is cleared by list_data, noData or error.
     */
    var loading = false
    var p = 0;

    /**
     * Resets paging to page 0 and empties the list before the request, so old rows never mix with
     * the new first page. The token is read again on each call, so a fresh login is picked up.
     */
    fun initdata() {
        token = SharedPreferencesUtils().getInstance().getString(context, "token", "")
        loading = false
        p = 0
        list.clear()
        adapter!!.notifyDataSetChanged()

        if (token == null) {
            notLogin("请先登入")

        } else {
            showloading(this, "加载中...")
            mPresenter.lookHistory(token!!, p,limit)
        }
    }

    override fun error(err: String?) {
        dismissloading()
        Toast.makeText(getContext(), err, Toast.LENGTH_LONG).show()
        ptrClassicFrameLayout!!.refreshComplete()
        // A failed later page releases the loading flag and undoes its page step.
        if (loading) {
            loading = false
            p--
        }
    }

    /**
     * For page 0, the result replaces the list and ends the pull-to-refresh. For later pages, it
     * is appended and loading is released. An empty later page steps p back: if page 2 returns
     * nothing, p becomes 1, so the next bottom hit asks for page 2 again.
     */
    override fun list_data(data: InformationBean?) {
        dismissloading()
        setNoData(1)
        if (data != null && data.data != null && data.data.size > 0) {
            if(p==0){
                list.clear()
                list.addAll(data.data)
                adapter!!.notifyDataSetChanged()
                ptrClassicFrameLayout!!.refreshComplete()
            }else{
                loading = false
                list.addAll(data.data)
                mAdapter!!.notifyDataSetChanged()
            }

        } else {
            if (p == 0) {
                list.clear()
                adapter!!.notifyDataSetChanged()
                ptrClassicFrameLayout!!.refreshComplete()
                setNoData(0)
            }
            // Both branches finish the refresh animation, so a pull that returns nothing does not
            // leave the spinner running.
            if (p != 0) {
                adapter!!.notifyDataSetChanged()
                ptrClassicFrameLayout!!.refreshComplete()
                Toast.makeText(getContext(), "没有更多历史记录", Toast.LENGTH_SHORT).show()
                loading = false
                p--
            }
        }
        ifAllSelect()
    }

    /**
     * Handles the same cases as the empty-data branch of list_data: the empty view for page 0, and
     * a toast plus a page step back for later pages.
     */
    override fun noData(t: String?) {
        dismissloading()
        setNoData(1)
        if (p == 0) {
            list.clear()
            adapter!!.notifyDataSetChanged()
            ptrClassicFrameLayout!!.refreshComplete()
            setNoData(0)
        }
        if (p != 0) {
            adapter!!.notifyDataSetChanged()
            ptrClassicFrameLayout!!.refreshComplete()
            Toast.makeText(getContext(), "没有更多历史记录", Toast.LENGTH_SHORT).show()
            loading = false
            p--
        }
        ifAllSelect()
    }

    /**
     * Clears the stored user data and token, opens the login screen and closes this activity.
     */
    override fun notLogin(msg: String?) {

        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show()
        SharedPreferencesUtils().getInstance().remove(context, "user_data")
        SharedPreferencesUtils().getInstance().remove(context, "token")
        startActivityForResult(Intent(getContext(), LoginActivity::class.java), 201)
        finish()
    }

    /**
     * Shows the server message and then reloads from page 0. Because the list is rebuilt, any rows
     * that were selected are no longer selected.
     */
    override fun delete_look_history(msg: String?) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show()
        initdata()
    }


    /**
     * Rounds half up by adding 0.5 before truncating. For example, 20 dp at density 2.75 gives
     * 55.5, so 55 px.
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale: Float = context.getResources().getDisplayMetrics().density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Reloads only for result code 202. Other result codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 202) {
            initdata()
        }
    }

    /**
     * 0 shows the empty view and hides the list, and 1 does the opposite. Any other value changes
     * nothing.
     */
    fun setNoData(i: Int) {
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
