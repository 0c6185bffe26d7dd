package com.oblelor.allhy.activity.fragment

import android.app.ProgressDialog

import com.kymjs.rxvolley.client.ProgressListener

import java.math.BigDecimal

class DownloadProgressListener : ProgressListener {
    private val progressDialog: ProgressDialog;

    constructor(dialog: ProgressDialog) : super() {
        progressDialog = dialog
    }

    override fun onProgress(l: Long, l1: Long) {
        // percentage of l out of l1, held at 99 until the download completes; an unknown total
        // leaves the bar as it is
        if (l1 <= 0) return
        var values = BigDecimal(l).divide(BigDecimal(l1), 2, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal(100)).toInt()
        var value: Int = 1;
        if (values == 100)
            value = 99
        else
            value = values
        progressDialog.setProgress(value)
    }
}
