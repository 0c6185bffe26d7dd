package com.oblelor.allhy.bean

/**
 * Reply of ApplyList: {"data":[{…}]}, one row per app, with the same menu fields as TabBean.
 */
class AppliactionBean {
    var data: List<DataBeanX> = ArrayList()

    class DataBeanX {
        var apply_menu_name: String = ""
        var type: Int = 0
        var article_type: String? = null
        var apply_menu_url: String? = null
        var apply_menu_pic: String? = null
    }
}
