package com.oblelor.allhy.bean

/**
 * Reply of Menu: {"data":[{"apply_menu_name","type","article_type","apply_menu_url"}]}.
 * type: 1 information category, 3 home pager page, 4 single article, other a web link.
 */
class TabBean {
    var data: List<DataBean> = ArrayList()

    /**
     * open, so AppliactionBean.DataBeanX can add an icon field.
     */
    open class DataBean {
        var apply_menu_name: String = ""
        var type: Int = 0
        // Holds a category id for type 1 and an article id for type 4.
        var article_type: String? = null
        var apply_menu_url: String? = null
    }
}
