/*
 * Adapter for the application tab's list. It shows each entry's name and icon and sends clicks to
 * VPGridtAdapter.open, which accepts a DataBeanX because DataBeanX extends TabBean.DataBean. For
 * example, an entry of type 4 with article_type "12" opens DetailsActivity with id "12".
 */
package com.oblelor.allhy.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.oblelor.allhy.R
import com.oblelor.allhy.activity.viewController.MainSetOnClick
import com.oblelor.allhy.bean.AppliactionBean
import com.oblelor.allhy.utils.ImageLoaderManager

/**
 * Rows of the application tab: icon and name. The list is the fragment's own, refilled in place.
 * A click goes where VPGridtAdapter.open says.
 */
class ApplicationListAdapter(private val mContext: Context?, private val mData: ArrayList<AppliactionBean.DataBeanX>?, private val onClick: MainSetOnClick) : BaseAdapter() {

    override fun getCount(): Int {
        // A null list counts as empty, so the list never asks getItem or getView, whose !! assume
        // a list, for any row.
        return mData?.size ?: 0
    }

    override fun getItem(position: Int): Any {
        return mData!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Falls back to the parent's context when none was given.
        val ctx = mContext ?: parent.context
        // A recycled row is reused. New rows inflate without attaching, because the list adds them
        // itself.
        val cv = convertView ?: LayoutInflater.from(ctx).inflate(R.layout.item_application, parent, false)
        val tv_app_name = cv.findViewById<TextView>(R.id.tv_app_name)
        val iv_app_icon = cv.findViewById<ImageView>(R.id.iv_app_icon)
        val item = mData!![position]
        tv_app_name.text = item.apply_menu_name
        ImageLoaderManager.getInstance(ctx).loadImage(R.drawable.bg_tup, R.drawable.bg_tup, iv_app_icon, item.apply_menu_pic)
        cv.setOnClickListener { VPGridtAdapter.open(ctx, item, onClick) }
        return cv
    }
}
