package com.oblelor.allhy.bean

/**
 * Reply of ApplyList: {"data":[{…}]}, one row per app: TabBean's menu fields and an icon.
 */
class AppliactionBean {
    var data: List<DataBeanX> = ArrayList()

    /**
     * Extends the menu row, so app rows go through VPGridtAdapter.open just like menus.
     */
    class DataBeanX : TabBean.DataBean() {
        var apply_menu_pic: String? = null
    }
}
