/*
 * Holds one notice's detail reply; NoticeDetailsActivity shows notice_title and created_time as
 * text and notice_content as HTML.
 */
package com.oblelor.allhy.bean

/**
 * Reply of noticeDetail: {"data":{"notice_id","notice_title","notice_content","created_time"}}.
 */
class NoticeDetalisBean {
    var data: DataBean = DataBean()

    class DataBean {
        var notice_id: String? = null
        var notice_title: String? = null
        var notice_content: String? = null
        var created_time: String? = null
    }
}
