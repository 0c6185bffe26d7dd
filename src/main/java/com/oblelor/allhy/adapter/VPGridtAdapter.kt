package com.oblelor.allhy.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.oblelor.allhy.R
import com.oblelor.allhy.activity.DetailsActivity
import com.oblelor.allhy.activity.WebViewActivity
import com.oblelor.allhy.activity.viewController.MainSetOnClick
import com.oblelor.allhy.bean.TabBean

/**
 * Menu grid in the home header. A click on type 1 goes to the information tab through onClick,
 * type 4 opens DetailsActivity with article_type, any other type opens apply_menu_url.
 */
class VPGridtAdapter(private val mContext: Context?, private var mData: List<TabBean.DataBean>, private val onClick: MainSetOnClick) : BaseAdapter() {

    fun setData(list: List<TabBean.DataBean>) {
        // The list is taken as it is, not copied. Later changes to it show after the next notify.
        mData = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun getItem(position: Int): Any {
        return mData[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val ctx = mContext ?: parent.context
        // A recycled row is reused; otherwise the row is inflated without attaching.
        val cv = convertView ?: LayoutInflater.from(ctx).inflate(R.layout.item_vp_grid, parent, false)
        val tv_menu_name = cv.findViewById<TextView>(R.id.tv_menu_name)
        val item = mData[position]
        tv_menu_name.text = item.apply_menu_name
        // Set on every bind, so a recycled view acts on its current item.
        cv.setOnClickListener { open(ctx, item, onClick) }
        return cv
    }

    companion object {
        /** The menus' click: type 1 the information tab through onClick, 4 the article, others the web page. */
        fun open(ctx: Context, item: TabBean.DataBean, onClick: MainSetOnClick) {
            // Type 1 passes article_type as the category id.
            if (item.type == 1) {
                onClick.OnClick(1, item.apply_menu_name, item.article_type)
            } else if (item.type == 4) {
                // For type 4, article_type holds the article id.
                ctx.startActivity(Intent(ctx, DetailsActivity::class.java).putExtra("id", item.article_type))
            } else {
                // Every other type goes here, including 3. A null or empty url leaves
                // WebViewActivity blank.
                ctx.startActivity(Intent(ctx, WebViewActivity::class.java).putExtra("url", item.apply_menu_url).putExtra("title", item.apply_menu_name))
            }
        }
    }
}
