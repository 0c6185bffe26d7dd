package com.oblelor.allhy.bean

/**
 * Reply of notice: {"data":[{"notice_id","is_send","notice_title","notice_content"}]}.
 * is_send 1 means the notice still pops up on this device.
 */
class NoticeBean {
    var data: List<DataBean> = ArrayList()

    class DataBean {
        var notice_id: String = ""
        var notice_title: String? = null
        var notice_content: String? = null
        // 1 means it still pops up. Api.if_app limits this to one popup.
        var is_send: Int = 0
    }
}
