package com.oblelor.allhy.bean

/**
 * Reply of share_credit: {"data":{"get_credit"}}, 0 when no points are due.
 */
class DetailsShareBean {
    var data: DataBean = DataBean()

    class DataBean {
        // 0 both when nothing is due and when the key is missing.
        var get_credit: Int = 0
    }
}
