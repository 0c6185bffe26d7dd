package com.oblelor.allhy.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.Toast
import com.blankj.utilcode.util.Utils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.nostra13.universalimageloader.core.download.BaseImageDownloader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Locale

/**
 * Image loading on universal-image-loader. Arguments are (placeholder, error image, view, url …);
 * a null or empty url shows the placeholder. When the system property "allhy.server" is set, an
 * image whose host ends in ".example" is fetched from that server (scheme, host and port replaced,
 * path kept); without it, URLs are used as written.
 */
class ImageLoaderManager private constructor(context: Context) {

    init {
        // The loader is configured once for the whole app
        if (!ImageLoader.getInstance().isInited) {
            // If the loader was initialised elsewhere first, this configuration,
            // ServerImageDownloader included, is not applied.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.Builder(context)
                    .imageDownloader(ServerImageDownloader(context)).build())
        }
    }

    /** Rounded corners of cornerPx pixels; 0 or less leaves the image square. */
    fun loadCornersImage(placeholder: Int, error: Int, iv: ImageView?, url: String?, cornerPx: Int) {
        val builder = options(placeholder, error)
        if (cornerPx > 0) builder.displayer(RoundedBitmapDisplayer(cornerPx))
        show(iv, url, builder.build())
    }

    /** Circular image. */
    fun loadCircularImage(placeholder: Int, error: Int, iv: ImageView?, url: String?) {
        show(iv, url, options(placeholder, error).displayer(CircleBitmapDisplayer()).build())
    }

    /** Circular image with drawables as placeholder and error image. */
    fun loadCircularImage(placeholder: Drawable?, error: Drawable?, iv: ImageView?, url: String?) {
        // Same caching as options(); keep the two in step.
        val options = DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(CircleBitmapDisplayer())
                .build()
        show(iv, url, options)
    }

    /** Plain image. */
    fun loadImage(placeholder: Int, error: Int, iv: ImageView?, url: String?) {
        show(iv, url, options(placeholder, error).build())
    }

    /**
     * Loads the image on a background thread and writes it as JPEG into the app's pictures
     * folder; a toast tells the result.
     */
    fun saveImgToSD(context: Context, url: String) {
        // Only the application context reaches the toast, so it can still show after the screen is
        // gone.
        val appContext = context.applicationContext
        val main = Handler(Looper.getMainLooper())
        Thread {
            val ok = try {
                // loadImageSync blocks, hence the worker thread; null means the image could not be
                // loaded.
                val bitmap = ImageLoader.getInstance().loadImageSync(url)
                val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                if (bitmap == null || dir == null) {
                    false
                } else {
                    dir.mkdirs()
                    // The name comes from the url's hash, so saving the same url again overwrites
                    // the same file.
                    val file = File(dir, "img_" + Integer.toHexString(url.hashCode()) + ".jpg")
                    // ok is compress's own result; use closes the stream even when compress
                    // throws.
                    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                }
            } catch (e: Exception) {
                // Any failure, such as an unwritable folder, ends in the failure toast.
                false
            }
            // Toasts have to be shown on the main thread, so the result is posted there.
            main.post { Toast.makeText(appContext, if (ok) "保存成功" else "保存失败", Toast.LENGTH_SHORT).show() }
        }.start()
    }

    private fun options(placeholder: Int, error: Int): DisplayImageOptions.Builder {
        return DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
    }

    private fun show(iv: ImageView?, url: String?, options: DisplayImageOptions) {
        // With no view nothing is requested.
        if (iv == null) return
        // An empty uri makes the loader cancel any earlier task and show showImageForEmptyUri
        ImageLoader.getInstance().displayImage(if (url.isNullOrEmpty()) null else url, iv, options)
    }

    /** Fetches network images from the server that the "allhy.server" setting names. */
    private class ServerImageDownloader(context: Context) : BaseImageDownloader(context) {
        override fun getStreamFromNetwork(imageUri: String, extra: Any?): InputStream {
            return super.getStreamFromNetwork(onServer(imageUri), extra)
        }

        private fun onServer(url: String): String {
            val server = System.getProperty("allhy.server")
            val start = url.indexOf("://")
            // No server set, or a url with no scheme: the url is kept as it is.
            if (server.isNullOrEmpty() || start < 0) return url
            var end = start + 3
            // end stops at the first '/', '?' or '#' after the scheme, or at the end of the
            // string.
            while (end < url.length && "/?#".indexOf(url[end]) < 0) end++
            val host = url.substring(start + 3, end).substringAfterLast('@').substringBefore(':')
            // The match ignores case; a bare "example" host does not match.
            if (!host.lowercase(Locale.ROOT).endsWith(".example")) return url
            return server.removeSuffix("/") + url.substring(end)
        }
    }

    companion object {
        @Volatile
        private var instance: ImageLoaderManager? = null

        @JvmStatic
        fun getInstance(context: Context?): ImageLoaderManager {
            // Double-checked: the volatile read skips the lock once the instance is set, and the
            // repeated check inside the lock builds only one.
            return instance ?: synchronized(this) {
                // The first call's context is kept, as its application context, and later contexts
                // are ignored; a null context falls back to utilcode's Utils.getApp().
                instance ?: ImageLoaderManager(context?.applicationContext ?: Utils.getApp()).also { instance = it }
            }
        }
    }
}
