package com.oblelor.allhy.activity.fragment

import android.app.ProgressDialog

import com.kymjs.rxvolley.client.ProgressListener

import java.math.BigDecimal

class DownloadProgressListener : ProgressListener {
    private val progressDialog: ProgressDialog;

    constructor(dialog: ProgressDialog) : super() {
        progressDialog = dialog
    }

    override fun onProgress(transferredBytes: Long, totalSize: Long) {
        // percentage of transferredBytes out of totalSize, held at 99 until the download completes; an unknown total
        // leaves the bar as it is
        if (totalSize <= 0) return
        // Rounded to two places before scaling: 512 of 2048 bytes is 0.25, shown as 25; 1999 of
        // 2000 rounds to 1.00, which is held at 99.
        var percent = BigDecimal(transferredBytes).divide(BigDecimal(totalSize), 2, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal(100)).toInt()
        var value: Int = 1;
        if (percent == 100)
            value = 99
        else
            value = percent
        progressDialog.setProgress(value)
    }
}
