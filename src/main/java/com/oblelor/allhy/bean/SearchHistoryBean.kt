package com.oblelor.allhy.bean

import java.io.Serializable

/**
 * Local search history (not from the server), stored with SharedPreferencesUtils.putBean
 * under "history_list"; newest name last.
 */
class SearchHistoryBean : Serializable {
    /**
     * Mutable, since entries are added locally; the newest is last.
     */
    var data: MutableList<DataBean> = ArrayList()

    class DataBean : Serializable {
        var name: String? = null
    }
}
