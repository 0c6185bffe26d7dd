/*
 * Shows a list of credit records in a RecyclerView, with optional header and footer views placed
 * before and after the records. Positions run headers first, then records, then footers, and the
 * position helpers decide which band a position falls in. Each header or footer is stored in a
 * SparseArray under its own view-type key, so getItemViewType returns that key and
 * onCreateViewHolder looks the same view back up by it. Record rows all use one view type and show
 * a date, a source label and the credit amount.
 */
package com.oblelor.allhy.adapter

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.oblelor.allhy.R
import com.oblelor.allhy.bean.MyIntegtaBean
import com.oblelor.allhy.utils.DateUtil

import java.util.ArrayList

class MyIntegraAdapter(private val context: Context, private val list: ArrayList<MyIntegtaBean.DataBean.ListBean>, private val listener: OnItemClickListener) : RecyclerView.Adapter<ViewHolder>() {

    inner class ItemHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        val tv_time: TextView = itemView.findViewById(R.id.tv_time)
        val tv_content: TextView = itemView.findViewById(R.id.tv_content)
        val tv_sum: TextView = itemView.findViewById(R.id.tv_sum)
    }
    companion object{
        /**
         * Record rows share view type 0, which does not clash with header or footer keys because
         * those start at 10000000 and 20000000.
         */
        private const val LIST = 0;
    }
    private val mHeaderViews = SparseArray<View>()
    private val mFooterViews = SparseArray<View>()
    /**
     * Next key to hand out; each added header takes this value and the counter moves up by one, so
     * the SparseArray, which is sorted by key, keeps headers in the order they were added.
     */
    private var BASE_ITEM_TYPE_HEADER = 10000000
    private var BASE_ITEM_TYPE_FOOTER = 20000000

    /**
     * With one header, five records and one footer, position 0 returns the header key, positions 1
     * to 5 return 0, and position 6 gives footerPosition 6 - 1 - 5 = 0 and so the first footer
     * key.
     */
    override fun getItemViewType(position: Int): Int {
        if (isHeaderPosition(position)) {
            return mHeaderViews.keyAt(position)
        }
        if (isFooterPosition(position)) {
            val footerPosition = position - mHeaderViews.size() - list.size
            return mFooterViews.keyAt(footerPosition)
        }
        return LIST
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Header and footer views are wrapped as they are rather than inflated, so each key maps
        // to one existing view instance.
        if (isHeaderViewType(viewType)) {
            return createHeaderFooterViewHolder(mHeaderViews.get(viewType))
        }
        if (isFooterViewType(viewType)) {
            return createHeaderFooterViewHolder(mFooterViews.get(viewType))
        }
        val view: View = inflater.inflate(R.layout.item_my_intergra, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (!isHeaderPosition(position) && !isFooterPosition(position)){
            // Shifts past the headers so that list index 0 lines up with the first record row.
            val pos = position - mHeaderViews.size()
            // The timestamp is formatted as a date only, without the time of day.
            val sub_time = DateUtil.timeStamp2Date(list[pos].created_time,"yyyy-MM-dd")
            val get_type = list[pos].get_type
            val get_credit = list[pos].get_credit
            when (holder) {
                is ItemHolder -> {
                    holder.tv_time.text = sub_time
                    // Only get_type values 1, 2 and 3 set a label here; any other value sets no
                    // text in this call.
                    if(get_type==1){
                        holder.tv_content.text = "登录获取"
                    }else if(get_type==2){
                        holder.tv_content.text = "阅读文章获取"
                    }else if(get_type==3){
                        holder.tv_content.text = "分享获得积分"
                    }
                    holder.tv_sum.text = "+"+get_credit
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // The total covers all three bands, which the position helpers rely on to place footers
        // after the last record.
        return list.size+mHeaderViews.size()+mFooterViews.size()
    }

    private fun isFooterViewType(viewType: Int): Boolean {
        return mFooterViews.indexOfKey(viewType) >= 0
    }
    private fun isHeaderViewType(viewType: Int): Boolean {
        return mHeaderViews.indexOfKey(viewType) >= 0
    }
    private fun isFooterPosition(position: Int): Boolean {
        // Any position at or past the end of the records counts as a footer.
        return position >= mHeaderViews.size() + list.size
    }
    private fun isHeaderPosition(position: Int): Boolean {
        return position < mHeaderViews.size()
    }

    fun addHeaderView(view: View?) {
        // A view that is already registered is not added a second time, but the adapter is
        // refreshed either way.
        if (mHeaderViews.indexOfValue(view) < 0) {
            mHeaderViews.put(BASE_ITEM_TYPE_HEADER++, view)
        }
        notifyDataSetChanged()
    }

    fun addFooterView(view: View?) {
        if (mFooterViews.indexOfValue(view) < 0) {
            mFooterViews.put(BASE_ITEM_TYPE_FOOTER++, view)
        }
        notifyDataSetChanged()
    }
    private fun createHeaderFooterViewHolder(view: View): ViewHolder {
        return object : ViewHolder(view) {}
    }

    interface OnItemClickListener {
        fun onClick(pos: Int)
    }
}
