/*
 * Runs a keyword search screen whose text field feeds name, and both the search key and a history
 * entry call initdata, which resets paging and asks the presenter for page 0. The presenter calls
 * back list_data, error or noData, which replace or extend the shared list behind the RecyclerView
 * and switch between the results, empty and history panels. Scrolling down to the bottom requests
 * the next page, with loading and p tracking that request. Past keywords are kept as a
 * SearchHistoryBean under the "history_list" preference key, capped at ten, and drawn newest first
 * as tappable views.
 */
package com.oblelor.allhy.activity.block.indexBlock.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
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
import com.oblelor.allhy.activity.presenter.SearchActivityPresenter
import com.oblelor.allhy.activity.viewController.SearchActivityViewController
import com.oblelor.allhy.activity.viewController.SearchHistoryOnClick
import com.oblelor.allhy.adapter.MulRecyclerViewAdapter
import com.oblelor.allhy.bean.InformationBean
import com.oblelor.allhy.bean.SearchHistoryBean
import com.oblelor.allhy.mvp.view.BaseActivity
import com.oblelor.allhy.utils.SharedPreferencesUtils
import com.oblelor.allhy.utils.SimpleDividerItemDecoration
import com.oblelor.allhy.wight.WordWrapView

class SearchActivity : BaseActivity<SearchActivityPresenter, SearchActivityViewController>(), SearchActivityViewController {
    var root: View? = null
    var ptrClassicFrameLayout: PtrClassicFrameLayout? = null
    var recyclerView: RecyclerView? = null
    var mAdapter: RecyclerAdapterWithHF? = null
    /**
     * Zero-based page index sent to the presenter; raised before a scroll request and lowered when
     * that page fails or comes back empty.
     */
    var p = 0
    /**
     * True while a scroll-triggered page is outstanding, so repeated onScrolled events at the
     * bottom do not send more requests.
     */
    var loading = false
    var limit = 10
    /**
     * Mirrors the search field through afterTextChanged; an empty value blocks pull-to-refresh and
     * the search key.
     */
    var name: String? = ""

    /**
     * Holds whether the last scroll moved down (dy > 0); upward or zero movement never loads a
     * page.
     */
    var if_scroll = true

    var adapter: MulRecyclerViewAdapter? = null
    /**
     * Backing data shared with adapter; every change is followed by notifyDataSetChanged on the
     * wrapping mAdapter.
     */
    private val list = ArrayList<InformationBean.DataBean>()
    var token: String? = null
    /**
     * Read from the intent with a default of 3; the value 3 sends requests to articleIndexList,
     * any other value to article.
     */
    var type: Int? = null
    var type_id: String? = ""
    var ll_no_data: LinearLayout? = null
    var edt_search: EditText? = null
    var tv_reset: TextView? = null
    var ll_history: LinearLayout? = null
    var gv_list: WordWrapView? = null
    var tv_delete: TextView? = null
    /**
     * Stored search keywords, oldest at index 0 and newest at the end; null until loaded or first
     * saved.
     */
    var history_list: SearchHistoryBean? = null
    override fun initView(savedInstanceState: Bundle?) {
        ll_no_data = findViewById(R.id.ll_no_data)
        tv_reset = findViewById(R.id.tv_reset)
        ll_history = findViewById(R.id.ll_history)
        gv_list = findViewById(R.id.gv_list)
        tv_delete = findViewById(R.id.tv_delete)
        token = SharedPreferencesUtils().getInstance().getString(context, "token", "")
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { finish() }
        // With no "type" extra the screen uses the articleIndexList branch.
        type = intent.getIntExtra("type", 3)
        type_id = intent.getStringExtra("type_id")
        ptrClassicFrameLayout = findViewById(R.id.test_list_view_frame)
        recyclerView = findViewById(R.id.news_recycler_view)
        val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.layoutManager = mLayoutManager
        ptrClassicFrameLayout!!.autoRefresh(true)
        ptrClassicFrameLayout!!.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // A pull-to-refresh reruns the current search from page 0 only when a keyword
                // exists.
                if (!name.isNullOrEmpty()) {
                    if (mAdapter != null) {
                        initdata()
                    }
                } else {
                    // With no keyword the empty panel is shown and the refresh is ended at once,
                    // so the pull indicator does not stay open.
                    setNoData(0)
                    Toast.makeText(context, "请输入搜索内容", Toast.LENGTH_LONG).show()
                    ptrClassicFrameLayout!!.refreshComplete()
                }
            }
        })
        adapter = MulRecyclerViewAdapter(context!!, list, false, object : MulRecyclerViewAdapter.OnItemClickListener {
            override fun onDelete(pos: Int) {

            }

            override fun onClick(pos: Int) {
                startActivity(Intent(context, DetailsActivity::class.java).putExtra("id", list[pos].id))
            }

        })
        // The wrapper is what the RecyclerView holds, so notifications go through mAdapter rather
        // than adapter.
        mAdapter = RecyclerAdapterWithHF(adapter)

        recyclerView!!.adapter = mAdapter
        recyclerView!!.addItemDecoration(SimpleDividerItemDecoration(context))
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                if_scroll = dy > 0

                // 加载下一页的条件：
                // 1: if_scroll：当前在向下滑动
                // 2: !loading：当前没有正在加载的请求
                // 3: !recyclerView.canScrollVertically(1)：已经不能再向下滚动，即已滚动到底部
                if (if_scroll && !loading && !recyclerView.canScrollVertically(1)) {
                    // The flag is set before p is raised, so the page number is not advanced again
                    // by the next scroll callback.
                    loading = true
                    p++
                    if (type == null || type != 3) {
                        mPresenter.article(token!!, name!!, p, limit, type_id!!)
                    } else {
                        mPresenter.articleIndexList(name!!, p, limit)
                    }
                }
            }
        })
        edt_search = findViewById<EditText>(R.id.edt_search)
        edt_search!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed; any other action returns false so the field
                // handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val inputMethodManager = context!!.getSystemService(
                            Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Hides the soft keyboard before the results load.
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                    if (name.isNullOrEmpty()) {
                        setNoData(0)
                        Toast.makeText(context, "请输入搜索内容", Toast.LENGTH_LONG).show()
                    } else {
                        if (history_list == null) history_list = SearchHistoryBean()
                        // With ten or more entries the oldest one is dropped before the new
                        // keyword is appended, so ten entries stay ten; a keyword already present
                        // is neither added nor moved.
                        if (history_list != null && history_list!!.data != null && history_list!!.data.size > 9) {
                            if (isNotInHistory()) {
                                history_list!!.data.removeAt(0)
                                val dataBean = SearchHistoryBean.DataBean()
                                dataBean.name = name
                                history_list!!.data.add(dataBean)
                            }
                        } else {
                            val dataBean = SearchHistoryBean.DataBean()
                            dataBean.name = name
                            // The entry list is created on first use, before the duplicate check
                            // reads it.
                            if (history_list!!.data == null) history_list!!.data = ArrayList()
                            if (isNotInHistory()) {
                                history_list!!.data.add(dataBean)
                            }
                        }
                        // The whole history bean is saved before the request is sent.
                        SharedPreferencesUtils().getInstance().putBean(context, "history_list", history_list)
                        initdata()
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

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        ptrClassicFrameLayout!!.refreshComplete()
        initHistory()
    }

    /**
     * Loads the saved history; when none exists the history panel is hidden and the empty panel
     * shown instead.
     */
    fun initHistory() {
        history_list = if (SharedPreferencesUtils().getInstance().getBean(this, "history_list") != null) {
            SharedPreferencesUtils().getInstance().getBean(this, "history_list") as SearchHistoryBean
        } else {
            null
        }
        if (history_list == null || history_list!!.data == null) {
            showHistory(1)
            setNoData(0)
            return
        }
        // Showing the history panel hides the results area.
        showHistory(0)
        gvData()
        // Clearing removes the stored key and reruns this method, which then takes the no-history
        // branch.
        tv_delete!!.setOnClickListener {
            SharedPreferencesUtils().getInstance().remove(this@SearchActivity, "history_list")
            initHistory()
        }
    }

    /**
     * History entries are routed through this handler; its getContext always returns null.
     */
    var onClickHistory: SearchHistoryOnClick = object : SearchHistoryOnClick {
        override fun getContext(): Context? {
            return null
        }

        override fun OnClick(keyword: String?) {
            // Setting the text also fires the TextWatcher, which writes the same keyword into
            // name.
            edt_search!!.text = Editable.Factory.getInstance().newEditable(keyword)
            name = keyword
            initdata()
        }

    }

    /**
     * Adds one view per entry, reading index size - 1 - i so the newest shows first; for entries
     * [a, b, c] the order is c, b, a, and each click listener uses the same index.
     */
    fun gvData() {
        for (i in 0 until history_list!!.data.size) {
            val view = View.inflate(this, R.layout.item_search_history, null)
            val tv_menu_name = view.findViewById<TextView>(R.id.tv_menu_name)
            tv_menu_name.text = history_list!!.data[history_list!!.data.size - 1 - i].name
            tv_menu_name.setOnClickListener {
                onClickHistory.OnClick(history_list!!.data[history_list!!.data.size - 1 - i].name)
            }
            gv_list!!.addView(view)
        }
    }

    /**
     * Scans every entry for an exact, case-sensitive match with name; true means the keyword is
     * not stored yet.
     */
    fun isNotInHistory(): Boolean {
        var found = false
        for (i in 0 until history_list!!.data.size) {
            if (history_list!!.data[i].name == name) {
                found = true
            }
        }
        return !found
    }

    /**
     * Starts a fresh search: p = 0 makes list_data replace the list instead of appending, and
     * clearing loading lets scrolling fetch page 1 afterwards.
     */
    fun initdata() {
        if (mPresenter == null) return
        p = 0
        loading = false
        // The loading dialog is closed by whichever of list_data, error or noData the presenter
        // calls.
        showloading(this, "加载中...")
        if (name != null) {
            if (type == null || type != 3) {
                mPresenter.article(token!!, name!!, p, limit, type_id!!)
            } else {
                mPresenter.articleIndexList(name!!, p, limit)
            }

        }
    }

    override fun list_data(data: InformationBean?) {
        dismissloading()
        // Any successful response hides both the empty and history panels; an empty first page
        // then shows the empty panel, as noData does.
        setNoData(1)
        showHistory(1)
        if (data != null && data.data != null && data!!.data.size > 0) {
            // The first page replaces the list and ends any pull-to-refresh; later pages are
            // appended and release loading.
            if (p == 0) {
                list.clear()
                list.addAll(data!!.data)
                mAdapter!!.notifyDataSetChanged()
                ptrClassicFrameLayout!!.refreshComplete()
            } else {
                loading = false
                list.addAll(data!!.data)
                mAdapter!!.notifyDataSetChanged()
            }
        } else {
            // An empty first page shows the empty panel.
            if (p == 0) {
                setNoData(0)
            }
            loading = false
            // For a later page, lowering p means the next bottom scroll asks for the same page
            // again; for example p = 2 returns nothing, becomes 1, and the next scroll requests 2.
            p--
            ptrClassicFrameLayout!!.refreshComplete()
        }

    }

    override fun initEvent() {

    }

    /**
     * A failed request shows the results area, or the empty panel when it was the first page, and
     * ends the pull indicator.
     */
    override fun error(err: String?) {
        dismissloading()
        showHistory(1)
        if (p == 0) {
            setNoData(0)
        }
        // A scroll's page request that fails is undone, so the next scroll asks for it again.
        if (loading) {
            loading = false
            p--
        }
        Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
        ptrClassicFrameLayout!!.refreshComplete()
    }

    /**
     * Like error, but loading is always cleared and p always lowered, whichever request produced
     * the empty answer.
     */
    override fun noData(err: String?) {
        dismissloading()
        showHistory(1)
        if (p == 0) {
            setNoData(0)
        }
        loading = false
        p--
        Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
        ptrClassicFrameLayout!!.refreshComplete()
    }

    /**
     * 0 shows the empty panel and hides results, 1 does the reverse, and other values change
     * nothing; showHistory also sets the results visibility, so the later of the two calls decides
     * it.
     */
    fun setNoData(type: Int) {
        when (type) {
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

    /**
     * 0 shows the history panel over the results, 1 hides it and shows the results; other values
     * change nothing.
     */
    fun showHistory(type: Int) {
        when (type) {
            0 -> {
                ll_history!!.visibility = View.VISIBLE
                ptrClassicFrameLayout!!.visibility = View.GONE
            }
            1 -> {
                ll_history!!.visibility = View.GONE
                ptrClassicFrameLayout!!.visibility = View.VISIBLE
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_search
    }

    /**
     * The presenter receives this activity as its view, so its callbacks come back to list_data,
     * error and noData.
     */
    override fun initPresenter(): SearchActivityPresenter {
        return SearchActivityPresenter(this)
    }
}
