package com.oblelor.allhy.bean

/**
 * Reply of weather: {"data":{"weather":{"now":{"weather","weather_pic","temperature"}}}}.
 */
class WeatherDataBean {
    var data: DataBean = DataBean()

    class DataBean {
        // Each level starts non-null, so a missing key keeps its defaults.
        var weather: WeatherBean = WeatherBean()
    }

    class WeatherBean {
        var now: NowBean = NowBean()
    }

    class NowBean {
        var weather: String? = null
        var weather_pic: String? = null
        // A String, as the screens append "℃" to it
        var temperature: String? = null
    }
}
