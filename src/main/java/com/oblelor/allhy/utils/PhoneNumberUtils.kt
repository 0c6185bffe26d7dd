package com.oblelor.allhy.utils

/**
 * Checks a mainland mobile number: 11 digits, starting with 1, second digit 3 to 9.
 */
object PhoneNumberUtils {

    /**
     * "13800000000" passes; "12345678901" (second digit 2) and "1380000" fail.
     */
    private val MOBILE = Regex("^1[3-9]\\d{9}$")

    fun isMobileNumber(mobile: String?): Boolean {
        return mobile != null && MOBILE.matches(mobile)
    }
}
