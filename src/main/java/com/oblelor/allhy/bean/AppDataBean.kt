/*
 * Holds the app version reply; every field defaults to an empty string, and data defaults to an
 * empty object.
 */
package com.oblelor.allhy.bean

/**
 * Reply of android_select: {"data":{"android_version":"<int>","android_name","down_load"}}.
 */
class AppDataBean {
    var data: DataBean = DataBean()

    class DataBean {
        var android_version: String = ""
        var android_name: String = ""
        var down_load: String = ""
    }
}
