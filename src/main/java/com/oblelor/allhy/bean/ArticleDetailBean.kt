/*
 * Holds one article's detail reply. Text fields start as null and the flags and credit start as 0,
 * so a missing is_like or is_collect reads as off.
 */
package com.oblelor.allhy.bean

/**
 * Reply of articleDetail. is_like / is_collect: 1 = on; is_credit 2 = no points for reading.
 */
class ArticleDetailBean {
    /**
     * Starts as an empty DataBean, so data is not null before a reply fills it.
     */
    var data: DataBean = DataBean()

    class DataBean {
        var article_id: String? = null
        var title: String? = null
        var author: String? = null
        var created_time: String? = null
        var cover_pic: String? = null
        var url: String? = null
        var url_pic: String? = null
        var descr: String? = null
        var content: String? = null
        var is_like: Int = 0
        var is_collect: Int = 0
        var is_credit: Int = 0
        var credit: Int = 0
    }
}
