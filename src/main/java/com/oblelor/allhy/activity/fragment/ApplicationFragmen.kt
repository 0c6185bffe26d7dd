/*
 * Shows a titled list of application entries that the presenter fills in asynchronously. initView
 * inflates the layout, then initview binds the ListView to an adapter built over list_data, and
 * only then initdata asks the presenter for the list. The presenter answers through data, which
 * refills list_data in place and refreshes the adapter, or through error, which shows a long
 * toast.
 */
package com.oblelor.allhy.activity.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.oblelor.allhy.R
import com.oblelor.allhy.activity.presenter.ApplictionCommitPre
import com.oblelor.allhy.activity.viewController.ApplicationCommitCon
import com.oblelor.allhy.activity.viewController.MainSetOnClick
import com.oblelor.allhy.adapter.ApplicationListAdapter
import com.oblelor.allhy.bean.AppliactionBean
import com.oblelor.allhy.mvp.view.BaseFragment

class ApplicationFragmen(var onClickIndex: MainSetOnClick) : BaseFragment<ApplictionCommitPre, ApplicationCommitCon>(), ApplicationCommitCon {
    override fun initPresenter(): ApplictionCommitPre {
        return ApplictionCommitPre(this)
    }

    var adapter: ApplicationListAdapter? = null
    var list_data: ArrayList<AppliactionBean.DataBeanX>? = null
    var lv_list:ListView? = null
    var root: View? = null
    override fun initView(inflater: LayoutInflater?, savedInstanceState: Bundle?): View? {
        root = mInflater.inflate(R.layout.frament_application, null)
        // initview must run before initdata, because data dereferences list_data and adapter with
        // !! and would throw if the presenter answered first.
        initview(root!!)
        initdata()
        return root!!
    }
    fun initview(v: View) {
        var textHeadTitle = v.findViewById<TextView>(R.id.textHeadTitle)
        textHeadTitle.text = "应用"
        var btnBack = v.findViewById<TextView>(R.id.btnBack)
        btnBack.visibility=View.GONE
        lv_list = v.findViewById<ListView>(R.id.lv_list)
        list_data = ArrayList()
        // The adapter is given list_data and onClickIndex, so item clicks go to the callback
        // passed in at construction.
        adapter =ApplicationListAdapter(context,list_data,onClickIndex)
        lv_list!!.adapter = adapter

    }
    fun initdata(){
        mPresenter?.ApplyList()
    }

    override fun error(err: String?) {
        Toast.makeText(context,err,Toast.LENGTH_LONG).show()
    }

    override fun data(data: AppliactionBean?) {
        // A null response or a null data field leaves the shown list unchanged, while an empty
        // list clears it.
        if (data!=null&&data.data!=null){
            list_data!!.clear()
            list_data!!.addAll(data.data)
            adapter!!.notifyDataSetChanged()
        }
    }
}
