/*
 * Lets the picture picker load every image it shows through ImageLoaderManager, so its grid,
 * folder and preview images share the app's universal-image-loader cache and settings. The
 * four-argument, folder and grid overloads all forward to the three-argument loadImage, and the
 * long-image view and completion callback are not used. That method turns an absolute path into a
 * file URI and shows bg_tup both while loading and on failure.
 */
package com.oblelor.allhy.utils

import android.content.Context
import android.widget.ImageView
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView
import com.oblelor.allhy.R

/**
 * The image engine PictureSelector (v2.7) asks for before it opens: its pictures load through
 * ImageLoaderManager. A plain path is read as a file.
 */
object PictureImageEngine : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        val uri = if (url.startsWith("/")) "file://$url" else url
        ImageLoaderManager.getInstance(context).loadImage(R.drawable.bg_tup, R.drawable.bg_tup, imageView, uri)
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView,
                           longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?) {
        loadImage(context, url, imageView)
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        loadImage(context, url, imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        loadImage(context, url, imageView)
    }
}
