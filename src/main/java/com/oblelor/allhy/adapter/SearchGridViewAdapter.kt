/*
 * Backs a grid of search-history entries and shows them newest-first by reading the list from its
 * end. setGridData can swap in a new list, after which getCount and getView read that list. Each
 * cell is a TextView whose click passes the entry's name to the SearchHistoryOnClick callback.
 */
package com.oblelor.allhy.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.oblelor.allhy.R
import com.oblelor.allhy.activity.viewController.SearchHistoryOnClick
import com.oblelor.allhy.bean.SearchHistoryBean

import java.util.ArrayList

class SearchGridViewAdapter(
    private val mContext: Context,
    private val resource: Int, mGridData: List<SearchHistoryBean.DataBean>, // 定义一个Item的资源文件
    onClickHistory: SearchHistoryOnClick
) :
    ArrayAdapter<SearchHistoryBean.DataBean>(mContext, resource, mGridData) {
    private var mGridData: List<SearchHistoryBean.DataBean> = mGridData
    private var onClickHistory: SearchHistoryOnClick = onClickHistory

    /**
     * Replaces the list that getCount and getView read, then redraws.
     */
    fun setGridData(mGridData: ArrayList<SearchHistoryBean.DataBean>) {
        this.mGridData = mGridData
        notifyDataSetChanged()
    }

    override fun getCount(): Int = mGridData.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        val holder: ViewHolder

        if (convertView == null) {
            // The context must be an AppCompatActivity, otherwise this cast throws a
            // ClassCastException.
            val layoutInflater = (mContext as AppCompatActivity).layoutInflater
            convertView = layoutInflater.inflate(resource, parent, false)
            holder = ViewHolder()
            holder.tv_menu_name = convertView
                .findViewById<TextView>(R.id.tv_menu_name)
            // Storing the holder on the view lets recycled views skip the findViewById lookup.
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        // Reads in reverse order: with 4 entries, position 0 shows index 3 and position 3 shows
        // index 0.
        holder.tv_menu_name!!.text = mGridData[mGridData.size-1-position].name
        // The listener is set again on every bind, so a recycled cell reports the name for its
        // current position.
        holder.tv_menu_name!!.setOnClickListener {
            onClickHistory.OnClick(mGridData[mGridData.size-1-position].name)
        }

        return convertView
    }

    private inner class ViewHolder {
        var tv_menu_name: TextView? = null
    }

}
