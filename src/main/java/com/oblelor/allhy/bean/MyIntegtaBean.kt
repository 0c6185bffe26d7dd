package com.oblelor.allhy.bean

/**
 * Reply of credit: {"data":{"info":{"all_credit"},"list":[{"created_time","get_type","get_credit"}]}}.
 * get_type: 1 login, 2 read an article, 3 share.
 */
class MyIntegtaBean {
    var data: DataBean = DataBean()

    class DataBean {
        var info: InfoBean = InfoBean()
        var list: List<ListBean> = ArrayList()

        class InfoBean {
            // The total; list rows are the single gains.
            var all_credit: Int = 0
        }

        class ListBean {
            // Epoch seconds, shown through DateUtil.timeStamp2Date
            var created_time: String? = null
            /**
             * 1 is login, 2 is reading and 3 is share; other values have no label here.
             */
            var get_type: Int = 0
            var get_credit: Int = 0
        }
    }
}
