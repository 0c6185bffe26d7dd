/*
 * Shows a list of InformationBean.DataBean entries in a RecyclerView and picks one of three row
 * layouts for each entry from its img_type. getItemViewType turns img_type into a view-type
 * constant, onCreateViewHolder inflates the layout for that constant and wraps it in the matching
 * holder, and onBindViewHolder fills that holder from the entry at the bound position. The adapter
 * stores the caller's list itself and reads its size on every getItemCount call, so a change to
 * that list shows only after the caller notifies the adapter. Row taps and delete taps go to
 * OnItemClickListener as positions, and the adapter never changes the list itself.
 */
package com.oblelor.allhy.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oblelor.allhy.R
import com.oblelor.allhy.bean.InformationBean
import com.oblelor.allhy.utils.ImageLoaderManager

/**
 * is_show_button sets the delete button's visibility the same way for every row, and listener
 * receives every row and delete click from all three layouts.
 */
class MulRecyclerViewAdapter(
    private val context: Context, private val list: ArrayList<InformationBean.DataBean>,
    private val is_show_button: Boolean, private val listener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holder for the single-photo layout item_information1; it looks its views up once when
     * created, so binding a recycled holder does not search the view tree again.
     */
    inner class NewsPhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tx_news_simple_photos_title: TextView
        val img_news_simple_photos_01: ImageView
        val tx_news_simple_photos_time: TextView
        val tx_news_simple_photos_author: TextView
        val tx_news_simple_photos_praise: TextView
        val btn_delete: Button
        val ll_item: LinearLayout

        init {
            tx_news_simple_photos_title = itemView.findViewById(R.id.tx_news_simple_photos_title)
            img_news_simple_photos_01 = itemView.findViewById(R.id.tx_news_simple_photos_01)
            tx_news_simple_photos_time = itemView.findViewById(R.id.tx_news_simple_photos_time)
            tx_news_simple_photos_author = itemView.findViewById(R.id.img_news_simple_photos_author)
            tx_news_simple_photos_praise = itemView.findViewById(R.id.tx_news_simple_photos_praise)
            btn_delete = itemView.findViewById(R.id.btn_delete)
            ll_item = itemView.findViewById(R.id.ll_item)
        }
    }

    /**
     * Holder for the multi-photo layout item_information2, with three image views that
     * onBindViewHolder fills according to how many photos the entry has.
     */
    inner class NewsPhotosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tx_news_mul_photos_title: TextView
        val img_news_mul_photos_01: ImageView
        val img_news_mul_photos_02: ImageView
        val img_news_mul_photos_03: ImageView
        val tx_news_mul_photos_time: TextView
        val tx_news_mul_photos_author: TextView
        val tx_news_mul_photos_praise: TextView
        val btn_delete: Button
        val ll_item: LinearLayout

        init {
            tx_news_mul_photos_title = itemView.findViewById(R.id.tx_news_mul_photos_title)
            img_news_mul_photos_01 = itemView.findViewById(R.id.img_news_mul_photos_01)
            img_news_mul_photos_02 = itemView.findViewById(R.id.img_news_mul_photos_02)
            img_news_mul_photos_03 = itemView.findViewById(R.id.img_news_mul_photos_03)
            tx_news_mul_photos_time = itemView.findViewById(R.id.tx_news_mul_photos_time)
            tx_news_mul_photos_author = itemView.findViewById(R.id.tx_news_mul_photos_author)
            tx_news_mul_photos_praise = itemView.findViewById(R.id.tx_news_mul_photos_praise)
            btn_delete = itemView.findViewById(R.id.btn_delete)
            ll_item = itemView.findViewById(R.id.ll_item)
        }
    }

    /**
     * Holder for the text-only layout item_information3; it has no image view, so binding it loads
     * no images.
     */
    inner class NewsTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tx_news_text_photos_title: TextView
        val tx_news_text_photos_time: TextView
        val tx_news_text_photos_author: TextView
        val tx_news_text_photos_praise: TextView
        val btn_delete: Button
        val ll_item: LinearLayout

        init {
            tx_news_text_photos_title = itemView.findViewById(R.id.tx_news_text_photos_title)
            tx_news_text_photos_time = itemView.findViewById(R.id.tx_news_text_photos_time)
            tx_news_text_photos_author = itemView.findViewById(R.id.tx_news_text_photos_author)
            tx_news_text_photos_praise = itemView.findViewById(R.id.tx_news_text_photos_praise)
            btn_delete = itemView.findViewById(R.id.btn_delete)
            ll_item = itemView.findViewById(R.id.ll_item)
        }
    }

    /**
     * Both callbacks receive the holder's layout position at click time. The adapter removes
     * nothing, so an onDelete handler has to change the list and notify the adapter itself.
     */
    interface OnItemClickListener {
        fun onClick(pos: Int)
        fun onDelete(pos: Int)
    }

    /**
     * Maps img_type to a view type, for example img_type 2 gives NEW_SIMPLE_TYPE (0) and 3 gives
     * NEW_MUL_TYPE (1). Any other value, such as 0, 1 or 4, gives NEW_TEXT_TYPE (2), so an entry
     * with an unknown type still shows as text.
     */
    override fun getItemViewType(position: Int): Int {
        return when (list[position].img_type) {
            2 -> NEW_SIMPLE_TYPE
            3 -> NEW_MUL_TYPE
            else -> NEW_TEXT_TYPE
        }
    }

    /**
     * Each layout is inflated with the parent but with attachToRoot false, because the
     * RecyclerView attaches the row view itself and the parent is needed only to apply the
     * layout's params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        val layoutInflater = LayoutInflater.from(context)
        var view: View
        when (viewType) {
            NEW_SIMPLE_TYPE -> {
                view = layoutInflater.inflate(R.layout.item_information1, parent, false)
                holder = NewsPhotoViewHolder(view)
            }
            NEW_MUL_TYPE -> {
                view = layoutInflater.inflate(R.layout.item_information2, parent, false)
                holder = NewsPhotosViewHolder(view)
            }
            NEW_TEXT_TYPE -> {
                view = layoutInflater.inflate(R.layout.item_information3, parent, false)
                holder = NewsTextViewHolder(view)
            }
            else -> {
                // getItemViewType returns only the three constants, so this branch only falls back
                // to the text layout when another view type is passed in.
                view = layoutInflater.inflate(R.layout.item_information3, parent, false)
                holder = NewsTextViewHolder(view)
            }
        }
        return holder
    }

    /**
     * Reads the entry's fields once and then branches on the holder's class. Holders are reused
     * for other positions, so each branch sets every text view and visibility it uses again and
     * does not rely on what an earlier bind left behind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val title = list[position].title
        val time = list[position].created_time
        val type_name = list[position].type_name
        val pv = list[position].pv
        val photoList = list[position].img_array
        if (holder is NewsPhotoViewHolder) {
            // A null or empty title hides the view with GONE, so it takes no space. The old text
            // stays in the view but cannot be seen.
            if (!TextUtils.isEmpty(title)) {
                holder.tx_news_simple_photos_title.text = title
                holder.tx_news_simple_photos_title.visibility = View.VISIBLE
            } else {
                holder.tx_news_simple_photos_title.visibility = View.GONE
            }
            holder.tx_news_simple_photos_time.text = time
            holder.tx_news_simple_photos_author.text = type_name
            // The read count is turned into text with toString and followed by a fixed suffix, so
            // pv 15 shows as "15" plus that suffix.
            holder.tx_news_simple_photos_praise.text = pv.toString() + "阅读"
            // Both visibility states are set on purpose, because a recycled holder keeps whatever
            // the last bind gave it.
            if (is_show_button) {
                holder.btn_delete.visibility = View.VISIBLE
            } else {
                holder.btn_delete.visibility = View.GONE
            }
            // The row click and the delete click report the holder's position at the time of the
            // click, so a row moved by notifyItemRemoved reports where it is now. The listener uses
            // that position to index into the same list.
            holder.ll_item.setOnClickListener { listener.onClick(holder.layoutPosition) }
            holder.btn_delete.setOnClickListener { listener.onDelete(holder.layoutPosition) }
            // An image is loaded only when img_array is non-null and non-empty; otherwise the
            // placeholder replaces what a recycled holder showed. Only the first entry is used in
            // the single-photo layout.
            if (photoList != null && photoList.size > 0) {
                ImageLoaderManager.getInstance(context).loadCornersImage(R.drawable.bg_tup, R.drawable.bg_tup, holder.img_news_simple_photos_01, photoList[0], 10)
            } else {
                ImageLoaderManager.getInstance(context).loadCornersImage(R.drawable.bg_tup, R.drawable.bg_tup, holder.img_news_simple_photos_01, null, 10)
            }
        } else if (holder is NewsPhotosViewHolder) {
            if (!TextUtils.isEmpty(title)) {
                holder.tx_news_mul_photos_title.text = title
                holder.tx_news_mul_photos_title.visibility = View.VISIBLE
            } else {
                holder.tx_news_mul_photos_title.visibility = View.GONE
            }
            holder.tx_news_mul_photos_time.text = time
            holder.tx_news_mul_photos_author.text = type_name
            holder.tx_news_mul_photos_praise.text = pv.toString() + "阅读"
            if (is_show_button) {
                holder.btn_delete.visibility = View.VISIBLE
            } else {
                holder.btn_delete.visibility = View.GONE
            }
            holder.ll_item.setOnClickListener { listener.onClick(holder.layoutPosition) }
            holder.btn_delete.setOnClickListener { listener.onDelete(holder.layoutPosition) }
            // Only lists of exactly 2 or 3 photos are loaded into the multi-photo layout. The three
            // image views are first reset to the placeholder, so any other size shows no image of
            // the row a recycled holder showed before.
            ImageLoaderManager.getInstance(context).loadCornersImage(R.drawable.bg_tup, R.drawable.bg_tup, holder.img_news_mul_photos_01, null, 10)
            ImageLoaderManager.getInstance(context).loadCornersImage(R.drawable.bg_tup, R.drawable.bg_tup, holder.img_news_mul_photos_02, null, 10)
            ImageLoaderManager.getInstance(context).loadCornersImage(R.drawable.bg_tup, R.drawable.bg_tup, holder.img_news_mul_photos_03, null, 10)
            if (photoList != null && photoList.size > 0) {
                // With 2 photos the first two views get images, and the third is set to INVISIBLE,
                // so it is hidden but still takes its space in the row.
                if (photoList.size == 2) {
                    ImageLoaderManager.getInstance(context).loadCornersImage(R.drawable.bg_tup, R.drawable.bg_tup, holder.img_news_mul_photos_01, photoList[0], 10)
                    ImageLoaderManager.getInstance(context).loadCornersImage(R.drawable.bg_tup, R.drawable.bg_tup, holder.img_news_mul_photos_02, photoList[1], 10)
                    holder.img_news_mul_photos_03.visibility = View.INVISIBLE
                } else if (photoList.size == 3) {
                    ImageLoaderManager.getInstance(context).loadCornersImage(R.drawable.bg_tup, R.drawable.bg_tup, holder.img_news_mul_photos_01, photoList[0], 10)
                    ImageLoaderManager.getInstance(context).loadCornersImage(R.drawable.bg_tup, R.drawable.bg_tup, holder.img_news_mul_photos_02, photoList[1], 10)
                    holder.img_news_mul_photos_03.visibility = View.VISIBLE
                    ImageLoaderManager.getInstance(context).loadCornersImage(R.drawable.bg_tup, R.drawable.bg_tup, holder.img_news_mul_photos_03, photoList[2], 10)
                }
            }
        } else if (holder is NewsTextViewHolder) {
            // The text-only branch repeats the same title, time, type_name, count and button
            // handling as the photo branches, but it loads no image.
            if (!TextUtils.isEmpty(title)) {
                holder.tx_news_text_photos_title.text = title
                holder.tx_news_text_photos_title.visibility = View.VISIBLE
            } else {
                holder.tx_news_text_photos_title.visibility = View.GONE
            }
            holder.tx_news_text_photos_time.text = time
            holder.tx_news_text_photos_author.text = type_name
            holder.tx_news_text_photos_praise.text = pv.toString() + "阅读"
            if (is_show_button) {
                holder.btn_delete.visibility = View.VISIBLE
            } else {
                holder.btn_delete.visibility = View.GONE
            }
            holder.ll_item.setOnClickListener { listener.onClick(holder.layoutPosition) }
            holder.btn_delete.setOnClickListener { listener.onDelete(holder.layoutPosition) }
        }
    }

    /**
     * The count comes from the shared list on every call, so it is only right if the caller
     * notifies the adapter after each change to the list.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * These values are the view types that getItemViewType returns and onCreateViewHolder switches
     * on. They must stay different from one another, because RecyclerView reuses holders only
     * between rows that have the same view type.
     */
    companion object {
        private val NEW_SIMPLE_TYPE = 0 //简单布局
        private val NEW_MUL_TYPE = 1 //多图布局
        private val NEW_TEXT_TYPE = 2 //纯文字布局
    }
}
