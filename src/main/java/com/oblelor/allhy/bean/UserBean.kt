package com.oblelor.allhy.bean

import java.io.Serializable

/**
 * Reply of myInfo: {"data":{"info":{"mobile","nickname","headimg"}}}. Serializable because it is
 * stored with SharedPreferencesUtils.putBean under "user_data".
 */
class UserBean : Serializable {
    /**
     * The nested classes are Serializable too, because Java serialization needs every stored
     * object to be.
     */
    var data: DataBean = DataBean()

    class DataBean : Serializable {
        var info: InfoBean = InfoBean()
    }

    class InfoBean : Serializable {
        var mobile: String? = null
        var nickname: String? = null
        var headimg: String? = null
    }
}
