package com.oblelor.allhy.bean

/**
 * Article list reply (feed, search, information, collection, history): {"data":[{…}]}.
 * img_type: 2 one image, 3 several images, other text only. if_select is local only.
 */
class InformationBean {
    var data: List<DataBean> = ArrayList()

    class DataBean {
        var id: String = ""
        var article_id: String = ""
        var title: String? = null
        var created_time: String? = null
        var type_name: String? = null
        // Stays 0 when the reply omits it.
        var pv: Int = 0
        // 2 is one image, 3 is several, and anything else is text only. img_array is nullable in
        // every case.
        var img_type: Int = 0
        var img_array: List<String>? = null
        // Selection flag of the history screen, never sent by the server
        var if_select: Int = 0
    }
}
