/*
 * Feeds a RecyclerView with a news list wrapped by optional header and footer views. Adapter
 * positions run headers first, then list rows, then footers, so getItemViewType, onBindViewHolder
 * and the position helpers subtract mHeaderViews.size() to reach a list index. Header and footer
 * views are stored in SparseArrays keyed by their own view type, so onCreateViewHolder can find
 * the View from the type alone. Each list row picks one of three layouts from its img_type, and
 * binding fills the matching holder and sends taps to the listener with the list index.
 * addHeaderView and addFooterView refresh the whole list after each call.
 */
package com.oblelor.allhy.adapter

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oblelor.allhy.R
import com.oblelor.allhy.bean.InformationBean
import com.oblelor.allhy.utils.ImageLoaderManager

/**
 * if_show_author equal to 0 hides the author text in every row type, and any other value leaves it
 * shown; since the value is fixed for the adapter's life, the hidden state needs no reset when
 * holders are reused. list is read on every count and bind, so changes to it show only after a
 * notify call.
 */
class IndexVPlistAdapter(
    private val context: Context,
    private val if_show_author: Int,
    private val list: ArrayList<InformationBean.DataBean>,
    private val listener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keys are the view types handed out by addHeaderView and addFooterView; SparseArray keeps
     * keys sorted and each new key is larger, so keyAt(i) gives the i-th view in the order it was
     * added.
     */
    private val mHeaderViews = SparseArray<View>()
    private val mFooterViews = SparseArray<View>()
    /**
     * Next type to hand out. Headers start at 10000000 and footers at 20000000, well clear of the
     * row types 0 to 2, so isHeaderViewType and isFooterViewType never match a list row.
     */
    private var BASE_ITEM_TYPE_HEADER = 10000000
    private var BASE_ITEM_TYPE_FOOTER = 20000000


    /**
     * Example with two headers, five rows and one footer: positions 0 and 1 return keys 10000000
     * and 10000001, positions 2 to 6 map to list indices 0 to 4, and position 7 gives
     * footerPosition 7 - 2 - 5 = 0, the first footer key 20000000.
     */
    override fun getItemViewType(position: Int): Int {
        if (isHeaderPosition(position)) {
            //在HeaderView的集合中通过位置取出类型。
            return mHeaderViews.keyAt(position)
        }
        //判断是不是FooterView的位置
        if (isFooterPosition(position)) {
            //返回footer的viewType
            //先取到footer的position，再取到类型
            val footerPosition = position - mHeaderViews.size() - list.size
            return mFooterViews.keyAt(footerPosition)
        }


        // img_type and the view type constants use different numbers: img_type 2 gives
        // NEW_SIMPLE_TYPE (0), 3 gives NEW_MUL_TYPE (1), and any other value, such as 1, gives
        // NEW_TEXT_TYPE (2).
        return when (list[position - mHeaderViews.size()].img_type) {
            2 -> NEW_SIMPLE_TYPE
            3 -> NEW_MUL_TYPE
            else -> NEW_TEXT_TYPE
        }

    }

    /**
     * Header and footer types are checked first because their keys are also the View lookups; the
     * row types only choose which layout to inflate. Inflating with attachToRoot false leaves
     * adding the view to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        if (isHeaderViewType(viewType)) {
            return createHeaderFooterViewHolder(mHeaderViews.get(viewType))
        }

        if (isFooterViewType(viewType)) {
            return createHeaderFooterViewHolder(mFooterViews.get(viewType))
        }
        when (viewType) {

            NEW_SIMPLE_TYPE -> {
                val view = inflater.inflate(R.layout.item_information1, parent, false)

                return NewsPhotoViewHolder(view)
            }
            NEW_MUL_TYPE -> {
                val view = inflater.inflate(R.layout.item_information2, parent, false)
                return NewsPhotosViewHolder(view)
            }
            NEW_TEXT_TYPE -> {
                val view = inflater.inflate(R.layout.item_information3, parent, false)
                return NewsTextViewHolder(view)
            }

            else -> {
                // An unknown type gets the text layout, the same as NEW_TEXT_TYPE.
                val view = inflater.inflate(R.layout.item_information3, parent, false)
                return NewsTextViewHolder(view)
            }
        }


    }

    /**
     * Header and footer holders have nothing to bind; their views are shown as they were given.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (isHeaderPosition(position)) {
            return
        }

        if (isFooterPosition(position)) {
            return
        }
        // Index into list for this row; it is also the value the click listener receives, not the
        // adapter position.
        val newPosition = position - mHeaderViews.size()

        val title = list[newPosition].title
        val created_time = list[newPosition].created_time
        val type_name = list[newPosition].type_name
        val pv = list[newPosition].pv
        val img_array = list[newPosition].img_array
        if (holder is NewsPhotoViewHolder) {

            if (!TextUtils.isEmpty(title)) {

                holder.tx_news_simple_photos_title.text = title
                holder.tx_news_simple_photos_title.visibility = View.VISIBLE
            } else {
                // Holders are reused, so a row with a title shows the view again.
                holder.tx_news_simple_photos_title.visibility = View.GONE
            }

            holder.tx_news_simple_photos_time.text = created_time
            holder.tx_news_simple_photos_author.text = type_name
            // The read count pv is shown followed by a fixed text suffix.
            holder.tx_news_simple_photos_praise.text = pv.toString() + "阅读"
            // Only when the author is hidden does the time text change its gravity to the left.
            if (if_show_author == 0) {
                holder.tx_news_simple_photos_author.visibility = View.GONE
                holder.tx_news_simple_photos_time.gravity = Gravity.LEFT
            }

            // The click handler is set on every bind because a reused holder may now show a
            // different row.
            holder.ll_item.setOnClickListener { listener.onClick(newPosition) }
            // A null or empty image array shows the placeholder instead of what the reused
            // holder last showed.
            if (img_array != null && img_array.size > 0) {

                // Only the first entry of img_array is used by this single-image layout; bg_tup
                // goes in both drawable arguments.
                ImageLoaderManager.getInstance(context).loadCornersImage(
                    R.drawable.bg_tup,
                    R.drawable.bg_tup,
                    holder.img_news_simple_photos_01,
                    img_array[0],
                    10)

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

            holder.tx_news_mul_photos_time.text = created_time
            holder.tx_news_mul_photos_author.text = type_name
            holder.tx_news_mul_photos_praise.text = pv.toString() + "阅读"
            if (if_show_author == 0) {
                holder.tx_news_mul_photos_author.visibility = View.GONE
            }
            holder.ll_item.setOnClickListener { listener.onClick(newPosition) }
            if (img_array != null && img_array.size > 0) {

                // Two images fill the first two slots and hide the third with INVISIBLE, which,
                // unlike GONE, keeps its space in the layout.
                if (img_array.size == 2) {

                    ImageLoaderManager.getInstance(context).loadCornersImage(
                        R.drawable.bg_tup,
                        R.drawable.bg_tup,
                        holder.img_news_mul_photos_01,
                        img_array[0],
                        10)

                    ImageLoaderManager.getInstance(context).loadCornersImage(
                        R.drawable.bg_tup,
                        R.drawable.bg_tup,
                        holder.img_news_mul_photos_02,
                        img_array[1],
                        10)
                    holder.img_news_mul_photos_03.visibility = View.INVISIBLE
                } else if (img_array.size == 3) {

                    ImageLoaderManager.getInstance(context).loadCornersImage(
                        R.drawable.bg_tup,
                        R.drawable.bg_tup,
                        holder.img_news_mul_photos_01,
                        img_array[0],
                        10)

                    ImageLoaderManager.getInstance(context).loadCornersImage(
                        R.drawable.bg_tup,
                        R.drawable.bg_tup,
                        holder.img_news_mul_photos_02,
                        img_array[1],
                        10)
                    // A holder that earlier showed two images shows its third slot again.
                    holder.img_news_mul_photos_03.visibility = View.VISIBLE
                    ImageLoaderManager.getInstance(context).loadCornersImage(
                        R.drawable.bg_tup,
                        R.drawable.bg_tup,
                        holder.img_news_mul_photos_03,
                        img_array[2],
                        10)
                }
            }


        } else if (holder is NewsTextViewHolder) {

            // Text rows bind the same title, time, author, count and click fields as the photo
            // rows but load no images.
            if (!TextUtils.isEmpty(title)) {

                holder.tx_news_text_photos_title.text = title
                holder.tx_news_text_photos_title.visibility = View.VISIBLE
            } else {
                holder.tx_news_text_photos_title.visibility = View.GONE
            }

            holder.tx_news_text_photos_time.text = created_time
            holder.tx_news_text_photos_author.text = type_name
            holder.tx_news_text_photos_praise.text = pv.toString() + "阅读"
            if (if_show_author == 0) {
                holder.tx_news_text_photos_author.visibility = View.GONE
            }
            holder.ll_item.setOnClickListener { listener.onClick(newPosition) }
        }
    }

    override fun getItemCount(): Int {
        // Headers and footers are counted as extra positions around the list, so an empty list
        // with one header still yields one item.
        return list.size + mHeaderViews.size() + mFooterViews.size()
    }

    /**
     * Each holder looks up its views once when it is created, so binding only sets values.
     */
    inner class NewsPhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tx_news_simple_photos_title: TextView = itemView.findViewById(R.id.tx_news_simple_photos_title)
        val img_news_simple_photos_01: ImageView = itemView.findViewById(R.id.tx_news_simple_photos_01)
        val tx_news_simple_photos_time: TextView = itemView.findViewById(R.id.tx_news_simple_photos_time)
        val tx_news_simple_photos_author: TextView = itemView.findViewById(R.id.img_news_simple_photos_author)
        val tx_news_simple_photos_praise: TextView = itemView.findViewById(R.id.tx_news_simple_photos_praise)
        val ll_item: LinearLayout = itemView.findViewById(R.id.ll_item)

    }

    /**
     * Holds three image slots; onBindViewHolder fills two or three of them depending on the size
     * of img_array.
     */
    inner class NewsPhotosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tx_news_mul_photos_title: TextView = itemView.findViewById(R.id.tx_news_mul_photos_title)
        val img_news_mul_photos_01: ImageView = itemView.findViewById(R.id.img_news_mul_photos_01)
        val img_news_mul_photos_02: ImageView = itemView.findViewById(R.id.img_news_mul_photos_02)
        val img_news_mul_photos_03: ImageView = itemView.findViewById(R.id.img_news_mul_photos_03)
        val tx_news_mul_photos_time: TextView = itemView.findViewById(R.id.tx_news_mul_photos_time)
        val tx_news_mul_photos_author: TextView = itemView.findViewById(R.id.tx_news_mul_photos_author)
        val tx_news_mul_photos_praise: TextView = itemView.findViewById(R.id.tx_news_mul_photos_praise)
        val ll_item: LinearLayout = itemView.findViewById(R.id.ll_item)

    }

    inner class NewsTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tx_news_text_photos_title: TextView = itemView.findViewById(R.id.tx_news_text_photos_title)
        val tx_news_text_photos_time: TextView = itemView.findViewById(R.id.tx_news_text_photos_time)
        val tx_news_text_photos_author: TextView = itemView.findViewById(R.id.tx_news_text_photos_author)
        val tx_news_text_photos_praise: TextView = itemView.findViewById(R.id.tx_news_text_photos_praise)
        val ll_item: LinearLayout = itemView.findViewById(R.id.ll_item)

    }

    /**
     * Receives the index into list of the tapped row.
     */
    interface OnItemClickListener {
        fun onClick(pos: Int)
    }


    /**
     * A view type belongs to footers only if it is one of the keys handed out by addFooterView.
     */
    private fun isFooterViewType(viewType: Int): Boolean {

        return mFooterViews.indexOfKey(viewType) >= 0
    }

    private fun isHeaderViewType(viewType: Int): Boolean {

        return mHeaderViews.indexOfKey(viewType) >= 0
    }

    private fun isFooterPosition(position: Int): Boolean {

        // Any position at or after the end of the list rows counts as a footer, so the caller must
        // keep positions below getItemCount.
        return position >= mHeaderViews.size() + list.size
    }

    private fun isHeaderPosition(position: Int): Boolean {

        // With no headers this is false for every position, and list rows start at position 0.
        return position < mHeaderViews.size()
    }


    /**
     * A View that is already present as the same instance is not added twice and keeps its type,
     * though notifyDataSetChanged runs either way. Each new header takes the current counter value
     * and then increments it, so types are never reused within one adapter.
     */
    fun addHeaderView(view: View) {
        if (mHeaderViews.indexOfValue(view) < 0) {
            mHeaderViews.put(BASE_ITEM_TYPE_HEADER, view)
            BASE_ITEM_TYPE_HEADER++
        }
        notifyDataSetChanged()
    }

    /**
     * Works like addHeaderView on the footer array and counter; footers appear after all list rows
     * in the order they were added.
     */
    fun addFooterView(view: View) {
        if (mFooterViews.indexOfValue(view) < 0) {
            mFooterViews.put(BASE_ITEM_TYPE_FOOTER, view)
            BASE_ITEM_TYPE_FOOTER++
        }
        notifyDataSetChanged()
    }


    /**
     * ViewHolder is abstract, so an empty anonymous subclass wraps the stored View as its
     * itemView.
     */
    private fun createHeaderFooterViewHolder(view: View): RecyclerView.ViewHolder {
        return object : RecyclerView.ViewHolder(view) {}
    }

    companion object {

        /**
         * Row view types returned by getItemViewType, numbered apart from the img_type values
         * found in the data.
         */
        private const val NEW_SIMPLE_TYPE = 0
        private const val NEW_MUL_TYPE = 1
        private const val NEW_TEXT_TYPE = 2
    }

}
