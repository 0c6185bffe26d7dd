/*
 * Shows TabBean.DataBean entries as grid cells labelled with their menu names and routes a tap by
 * the entry's type. Cells are reused through a ViewHolder stored in each view's tag. mContext is
 * cast to AppCompatActivity to inflate cells, set a result, start activities and finish, so it
 * must be an AppCompatActivity.
 */
package com.oblelor.allhy.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.oblelor.allhy.R
import com.oblelor.allhy.activity.DetailsActivity
import com.oblelor.allhy.activity.WebViewActivity
import com.oblelor.allhy.bean.TabBean

/**
 * 标签适配器
 */
class GridViewAdapter(private val mContext: Context, private val resource: Int, private var mGridData: List<TabBean.DataBean>) : ArrayAdapter<TabBean.DataBean>(mContext, resource, mGridData) {


     /**
      * Replaces the list and redraws; getCount reads mGridData, so the grid size follows the new
      * list.
      */
     fun setGridData(mGridData: ArrayList<TabBean.DataBean>) {
        this.mGridData = mGridData
        notifyDataSetChanged()
    }

    override fun getCount(): Int = mGridData.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var cv = convertView
        // A null convertView means there is no cell to reuse, so one is inflated and its TextView
        // is cached in the tag to skip the lookup when the cell is reused.
        if (cv == null) {
            val layoutInflater = (mContext as AppCompatActivity).layoutInflater
            cv = layoutInflater.inflate(resource, parent, false)
            holder = ViewHolder()
            holder.tv_menu_name = cv!!.findViewById<TextView>(R.id.tv_menu_name)
            cv.tag = holder
        } else {
            holder = cv.tag as ViewHolder
        }
        // The text and the listener are reset on every bind because a reused cell may have shown
        // another position.
        holder.tv_menu_name!!.text = mGridData[position].apply_menu_name
        holder.tv_menu_name!!.setOnClickListener {
            // For example, type 3 sets result code 205 with the extras type=3 and type_id equal to
            // article_type, then closes this screen.
            if (mGridData[position].type == 1 || mGridData[position].type == 3){
                // Hand the selected tab back to the calling activity
                val intent = Intent()
                intent.putExtra("type",mGridData[position].type)
                intent.putExtra("type_id",mGridData[position].article_type)
                (mContext as AppCompatActivity).setResult(205,intent)
                mContext.finish()
            }else if(mGridData[position].type == 4){
                // Type 4 opens DetailsActivity, passing article_type as id.
                mContext.startActivity(Intent(context,DetailsActivity::class.java)
                        .putExtra("id",mGridData[position].article_type))
                (mContext as AppCompatActivity).finish()
            }else{
                // Any other type opens apply_menu_url titled with apply_menu_name; each branch
                // finishes this activity.
                mContext.startActivity(Intent(context,WebViewActivity::class.java).putExtra("url",mGridData[position].apply_menu_url).putExtra("title",mGridData[position].apply_menu_name))
                (mContext as AppCompatActivity).finish()
            }
        }
        return cv
    }

    private inner class ViewHolder {
        var tv_menu_name: TextView? = null
    }
}
