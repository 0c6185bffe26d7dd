package com.oblelor.allhy.bean

/**
 * Reply of advList: {"data":[{"adv_pic":"/path","adv_title","adv_url","type","to_id"}]}.
 * type: 2 information category (to_id is the type id), 3 article (to_id is its id), other adv_url.
 */
class AdvBean {
    var data: List<DataBean> = ArrayList()

    class DataBean {
        // A path; SplashActivity prefixes the host.
        var adv_pic: String? = null
        var adv_title: String = ""
        var adv_url: String? = null
        var type: Int = 0
        var to_id: String? = null
    }
}
