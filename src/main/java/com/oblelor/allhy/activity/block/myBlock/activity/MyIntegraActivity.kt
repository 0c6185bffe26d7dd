/*
 * Shows the signed-in user's credit total in a list header, with their credit entries below it, in
 * a pull-to-refresh list. initView finds the views and builds the adapter, then calls initdata.
 * initdata reads the stored token and asks the presenter for credit data. The presenter's results
 * come back through list_data, error or notLogin. The list field is the same instance the adapter
 * displays, so list_data changes what is on screen simply by clearing and refilling it. initView
 * must run first, because the later methods dereference the views and adapters with !!.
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

import com.chanven.lib.cptr.PtrClassicFrameLayout
import com.chanven.lib.cptr.PtrDefaultHandler
import com.chanven.lib.cptr.PtrFrameLayout
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF
import com.oblelor.allhy.R
import com.oblelor.allhy.activity.LoginActivity
import com.oblelor.allhy.activity.presenter.MyIntegraActivityPresenter
import com.oblelor.allhy.activity.viewController.MyIntegraActivityViewController
import com.oblelor.allhy.adapter.MyIntegraAdapter
import com.oblelor.allhy.bean.MyIntegtaBean
import com.oblelor.allhy.mvp.view.BaseActivity
import com.oblelor.allhy.utils.SharedPreferencesUtils

/**
 * @Description: 我的积分
 */
class MyIntegraActivity : BaseActivity<MyIntegraActivityPresenter, MyIntegraActivityViewController>(), MyIntegraActivityViewController {
    override fun setLayoutId(): Int {
        return R.layout.activity_my_integra
    }

    /**
     * This activity is passed in as the view controller the presenter reports back to.
     */
    override fun initPresenter(): MyIntegraActivityPresenter {
        return MyIntegraActivityPresenter(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val tv_title = findViewById<TextView>(R.id.textHeadTitle)
        tv_title.text = "积分"

        val btnBack = findViewById<TextView>(R.id.btnBack)
        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // These views are kept in fields because error, list_data and initdata use them later
        // through !!, so all of them assume initView has already run.
        ptrClassicFrameLayout = findViewById<PtrClassicFrameLayout>(R.id.test_list_view_frame)
        recyclerView = findViewById<RecyclerView>(R.id.news_recycler_view)
        val manager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)

        recyclerView!!.layoutManager = manager
        ptrClassicFrameLayout!!.autoRefresh(true)
        ptrClassicFrameLayout!!.ptrHandler = object : PtrDefaultHandler() {

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                // The pull-to-refresh handler is set before mAdapter exists, so a refresh that
                // fires during setup skips initdata; the explicit initdata call at the end of
                // initView covers the first load.
                if (mAdapter != null) {
                    initdata()
                }
            }
        }

        // The adapter gets the list field itself, not a copy, so list_data's clear and addAll show
        // up after notifyDataSetChanged. Item clicks do nothing.
        adapter = MyIntegraAdapter(getContext()!!, list, object : MyIntegraAdapter.OnItemClickListener {
            override fun onClick(pos: Int) {

            }
        })

        // The recycler gets this wrapper, not the inner adapter, so that sethead can place a
        // header view above the credit entries.
        mAdapter = RecyclerAdapterWithHF(adapter!!)
        recyclerView!!.adapter = mAdapter
        initdata()
    }

    /**
     * The header is inflated and added only while view is still null, so repeated refreshes update
     * one header instead of stacking new ones. For example, an all_credit of 120 sets the text to
     * "120" followed by the unit suffix.
     */
    fun sethead(adapter: MyIntegraAdapter, info: MyIntegtaBean.DataBean.InfoBean) {
        if (view == null) {
            view = View.inflate(getContext(), R.layout.head_my_integra, null)
            tv_all_credit = view!!.findViewById(R.id.tv_all_credit)

            adapter.addHeaderView(view)
        }
        tv_all_credit!!.text = info.all_credit.toString() + "分"
    }

    /**
     * The token is read again on every call, so a reload after logging in uses the newly stored
     * token. A null token goes to notLogin instead of the presenter.
     */
    fun initdata() {
        token = SharedPreferencesUtils()
            .getInstance().getString(getContext(), "token", "")
        adapter!!.notifyDataSetChanged()
        if (token == null) {
            notLogin("请先登入")
        } else {
            mPresenter.credit(token!!)
        }
    }

    override fun error(err: String?) {
        Toast.makeText(getContext(), err, Toast.LENGTH_LONG).show()
        ptrClassicFrameLayout!!.refreshComplete()
    }

    /**
     * Removing the stored user data and token means the next initdata cannot reuse them. The login
     * screen is opened with request code 201, then this screen closes.
     */
    override fun notLogin(msg: String?) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show()
        SharedPreferencesUtils().getInstance().remove(getContext(), "user_data")
        SharedPreferencesUtils().getInstance().remove(getContext(), "token")
        startActivityForResult(Intent(getContext(), LoginActivity::class.java), 201)
        finish()
    }

    /**
     * The list is cleared before the response is checked, so a response missing either list or
     * info leaves the list empty and the header unchanged.
     */
    override fun list_data(data: MyIntegtaBean?) {
        list.clear()
        if (data?.data?.list != null&&data?.data?.info !=null){
            list.addAll(data.data!!.list!!)
            sethead(adapter!!, data.data!!.info!!)
        }

        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
            ptrClassicFrameLayout!!.refreshComplete()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 202 triggers a reload. The request code is not checked.
        if (resultCode == 202) {
            initdata()
        }
    }

    override fun initEvent() {
    }

    /**
     * This is the token read by the most recent initdata call.
     */
    var token: String?=null
    var ptrClassicFrameLayout: PtrClassicFrameLayout? = null
    var recyclerView: RecyclerView? = null
    var adapter: MyIntegraAdapter? = null
    var mAdapter: RecyclerAdapterWithHF? = null
    val list = ArrayList<MyIntegtaBean.DataBean.ListBean>()
    var view: View? = null
    var tv_all_credit: TextView? = null
    var ll_bottom: LinearLayout? = null
}
