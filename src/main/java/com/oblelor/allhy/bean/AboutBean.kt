package com.oblelor.allhy.bean

/**
 * Reply of about: {"data":[[{"config_code","config_value"},…],…]}, groups of config entries.
 */
class AboutBean {
    /**
     * Gson starts from the no-arg constructor, so a reply without "data" keeps an empty list.
     */
    var data: ArrayList<ArrayList<DataBean>> = ArrayList()

    class DataBean {
        var config_code: String? = null
        var config_value: String? = null
    }
}
