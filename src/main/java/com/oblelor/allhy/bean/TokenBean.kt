package com.oblelor.allhy.bean

/**
 * Reply of login, register and findpass: {"code","msg","data":{"token"}}.
 */
class TokenBean {
    var data: DataBean = DataBean()

    class DataBean {
        // A reply without a token leaves this null.
        var token: String? = null
    }
}
