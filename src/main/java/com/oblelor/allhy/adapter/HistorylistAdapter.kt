/*
 * Shows a list of InformationBean.DataBean entries as history rows with title, time, type name and
 * a view count. Each row has a select toggle: its drawable follows the entry's if_select, and its
 * visibility follows one if_show flag shared by the whole adapter, which setIfShow changes before
 * redrawing all rows. Clicks on the toggle and on the row body go to the OnItemClickListener with
 * the bound position. The adapter never changes if_select itself, so the caller must update the
 * list and notify.
 */
package com.oblelor.allhy.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oblelor.allhy.R
import com.oblelor.allhy.bean.InformationBean

import java.util.ArrayList

class HistorylistAdapter(private val context: Context, private val list: ArrayList<InformationBean.DataBean>, private val listener: OnItemClickListener, private var if_show: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_list_history, parent, false)
        return NewsTextViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val title = list[position].title
        val created_time = list[position].created_time
        val type_name = list[position].type_name
        val pv = list[position].pv
        val if_select = list[position].if_select

        if (holder is NewsTextViewHolder) {
            holder.tx_news_text_photos_title.text = title
            holder.tx_news_text_photos_time.text = created_time
            holder.tx_news_text_photos_author.text = type_name
            holder.tx_news_text_photos_praise.text = "${pv}阅读"

            // A value of 0 shows icon_history_btn1; any other value shows icon_history_btn.
            if(if_select==0){
                holder.tv_select.setBackgroundResource(R.drawable.icon_history_btn1)
            }else{
                holder.tv_select.setBackgroundResource(R.drawable.icon_history_btn)
            }
            // INVISIBLE rather than GONE keeps the toggle's space, so the row layout does not
            // shift when if_show changes.
            if(if_show==0){
                holder.tv_select.visibility=View.INVISIBLE
            }else{
                holder.tv_select.visibility=View.VISIBLE
            }
            // Both listeners capture the position from this bind, so rows must be rebound after
            // items move for callbacks to get the right index.
            holder.tv_select.setOnClickListener {
                listener.onSelect(holder.tv_select, position)
            }

            holder.ll_item.setOnClickListener {
                listener.onClick(position)
            }
        }
    }

    fun setIfShow(if_show:Int){
        this.if_show=if_show
        // Rebinding every row applies the new if_show to all toggles at once.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Each position becomes its own view type, so a holder is never reused for another position;
     * onCreateViewHolder ignores the type and inflates the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    inner class NewsTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tx_news_text_photos_title: TextView = itemView.findViewById<TextView>(R.id.tx_news_text_photos_title)
        val tx_news_text_photos_time: TextView = itemView.findViewById<TextView>(R.id.tx_news_text_photos_time)
        val tx_news_text_photos_author: TextView = itemView.findViewById<TextView>(R.id.tx_news_text_photos_author)
        val tx_news_text_photos_praise: TextView = itemView.findViewById<TextView>(R.id.tx_news_text_photos_praise)
        val ll_item: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_item)
        val tv_select: TextView = itemView.findViewById<TextView>(R.id.tv_select)
    }

    interface OnItemClickListener {
        fun onClick(pos: Int)
        fun onSelect(tv_select:TextView, pos: Int)
    }
}
