/*
 * Shows a grid of menu entries in its own screen. initView sets the header title and a back button
 * that finishes the activity, finds the grid and asks MoreActivityPresenter for menu 1. The
 * presenter answers through tabData, which fills the grid with a GridViewAdapter over item_menu,
 * or through error, which shows the message in a long toast.
 */
package com.oblelor.allhy.activity.block.indexBlock.activity

import android.os.Bundle
import android.widget.GridView
import android.widget.TextView
import android.widget.Toast
import com.oblelor.allhy.R
import com.oblelor.allhy.activity.presenter.MoreActivityPresenter
import com.oblelor.allhy.activity.viewController.MoreActivityViewController
import com.oblelor.allhy.adapter.GridViewAdapter
import com.oblelor.allhy.bean.TabBean
import com.oblelor.allhy.mvp.view.BaseActivity

class MoreActivity : BaseActivity<MoreActivityPresenter, MoreActivityViewController>(),MoreActivityViewController{
    override fun initPresenter(): MoreActivityPresenter {
        return MoreActivityPresenter(this)
    }

    var gv_list: GridView? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_more_type
    }

    override fun initView(savedInstanceState: Bundle?) {
        val headTitle = findViewById<TextView>(R.id.textHeadTitle)
        headTitle.text = "更多"
        findViewById<TextView>(R.id.btnBack).setOnClickListener { finish() }
        gv_list = findViewById(R.id.gv_list)
        // gv_list is assigned before this request because tabData dereferences it with !!.
        mPresenter.menu(1)
    }

    override fun initEvent() {
    }


    override fun tabData(tabBean: TabBean?) {
        if(tabBean!=null&&tabBean.data!=null){
            gv_list!!.adapter=GridViewAdapter(this,R.layout.item_menu,tabBean.data)
        }


    }

    override fun error(err: String?) {
        Toast.makeText(getContext(), err, Toast.LENGTH_LONG).show()
    }
}
