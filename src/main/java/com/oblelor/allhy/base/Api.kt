package com.oblelor.allhy.base

/**
 * App-wide values shared between screens.
 */
object Api {
    // Sent as device_token to notice and notice_read; set by MainActivity.
    var deviceId: String = ""

    // 1 once a notice popup has been shown, so only one appears; MainActivity resets it to 0.
    var if_app: Int = 0
}
