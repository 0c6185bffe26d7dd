/*
 * Shows the signed-in user's profile and lets them change nickname, avatar, password and phone
 * number. initView wires the header and logout, then initdata sends the stored token to the
 * presenter, which answers through user_data, success, error or notLogin. user_data fills the
 * rows, caches the bean and only then attaches the edit handlers. A new avatar comes from the
 * camera callback or the gallery result (request code 100); either way it becomes a File passed to
 * editInfo. Each success reloads the profile through initdata, and the cached popups are dismissed
 * on both success and error.
 */
package com.oblelor.allhy.activity.block.myBlock.activity

import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import com.allen.library.SuperTextView
import com.oblelor.allhy.R
import com.oblelor.allhy.activity.FindPasswordActivity
import com.oblelor.allhy.activity.presenter.SettingActivityPresenter
import com.oblelor.allhy.activity.viewController.SettingActivityViewController
import com.oblelor.allhy.bean.UserBean
import com.oblelor.allhy.mvp.view.BaseActivity
import com.oblelor.allhy.utils.ImageLoaderManager
import com.oblelor.allhy.utils.MyDialog
import com.oblelor.allhy.utils.PictureImageEngine
import com.oblelor.allhy.utils.SharedPreferencesUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

import java.io.File

class SettingActivity : BaseActivity<SettingActivityPresenter, SettingActivityViewController>(), SettingActivityViewController {

    var iv_user_icon: ImageView? = null
    var st_name: SuperTextView? = null
    var st_phone: SuperTextView? = null
    var st_change_password: SuperTextView? = null
    /**
     * Set by initdata and read with !! by every edit call, so it must be loaded first; initView
     * does this before any edit handler exists.
     */
    var token: String? = null
    var bottom_view: View? = null
    /**
     * Content view of the nickname popup, inflated once in setNameDialog and reused afterwards.
     */
    var view: View? = null

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.textHeadTitle).text = "个人资料"
        findViewById<TextView>(R.id.btnBack).setOnClickListener { finish() }

        iv_user_icon = findViewById(R.id.iv_user_icon)
        st_name = findViewById(R.id.st_name)
        st_phone = findViewById(R.id.st_phone)
        st_change_password = findViewById(R.id.st_change_password)

        // Logout only clears the two cached keys locally and closes the screen; the presenter is
        // not told.
        findViewById<TextView>(R.id.exit_login).setOnClickListener {
            SharedPreferencesUtils().getInstance().remove(context, "user_data")
            SharedPreferencesUtils().getInstance().remove(context, "token")
            this@SettingActivity.finish()
        }

        initdata()

    }

    fun initdata() {
        // Only a null result from getString leads to notLogin; any non-null string, including the
        // default given here, goes to the presenter.
        token = SharedPreferencesUtils().getInstance().getString(context, "token", "")
        val savedToken = token
        if (savedToken != null) {
            mPresenter.getUserData(savedToken)
        } else {
            notLogin("请先登入")
        }
    }

    override fun notLogin(msg: String?) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        SharedPreferencesUtils().getInstance().remove(context, "user_data")
        SharedPreferencesUtils().getInstance().remove(context, "token")
        finish()
    }

    /**
     * A null bean is ignored. Edit handlers are attached only here, so the rows stay inert until
     * the first load succeeds; each reload re-attaches them and replaces the previous listeners.
     * data!! throws if the response has no data.
     */
    override fun user_data(userBean: UserBean?) {
        userBean?.let {
            SharedPreferencesUtils().getInstance().putBean(context, "user_data", it)
            st_phone!!.setRightString(it.data!!.info.mobile)
            st_name!!.setRightString(it.data!!.info.nickname)
            val info = userBean.data!!.info
            if (!TextUtils.isEmpty(info.headimg)) {
                ImageLoaderManager.getInstance(context).loadCircularImage(R.drawable.icon_user, R.drawable.icon_user, iv_user_icon, info.headimg)
            }

            // onActivityResult has no case for 203; the password screen's return is handled by the
            // resultCode 202 check instead.
            st_change_password!!.setOnClickListener { startActivityForResult(Intent(context, FindPasswordActivity::class.java).putExtra("type", 1), 203) }
            st_name!!.setOnClickListener { setNameDialog() }
            iv_user_icon!!.setOnClickListener { setBottomDialog() }
            st_phone!!.setOnClickListener { startActivity(Intent(context, SetNewMobileActivity::class.java)) }
        }
    }

    /**
     * Both stay null until their dialog is first shown, and each show overwrites them with the
     * PopupWindow returned by MyDialog.
     */
    var popupNameWindow: PopupWindow? = null
    var popupBottomWindow: PopupWindow? = null

    private fun setBottomDialog() {
        // The content view is inflated and wired only while no popup exists; later calls reuse
        // bottom_view and its listeners.
        if (popupBottomWindow == null) {
            bottom_view = View.inflate(context, R.layout.dialog_setting_bottom, null)
            bottom_view!!.findViewById<TextView>(R.id.cancel).setOnClickListener { popupBottomWindow!!.dismiss() }
            bottom_view!!.findViewById<TextView>(R.id.tv_camera).setOnClickListener { openCamera() }
            bottom_view!!.findViewById<TextView>(R.id.tv_gallery).setOnClickListener { openGallery() }
            bottom_view!!.findViewById<TextView>(R.id.cancel).setOnClickListener { if (popupBottomWindow != null && popupBottomWindow!!.isShowing()) popupBottomWindow!!.dismiss() }
        }
        popupBottomWindow = MyDialog().showSettingDialog(this, bottom_view)
    }

    private fun setNameDialog() {
        if (popupNameWindow == null) {
            view = View.inflate(context, R.layout.dialog_name, null)
            val et_name = view!!.findViewById<EditText>(R.id.et_name)
            view!!.findViewById<TextView>(R.id.cancel).setOnClickListener {
                // Clearing the field on cancel means a reopened dialog starts empty, because the
                // same EditText is reused.
                et_name.setText("")
                popupNameWindow!!.dismiss()
            }
            view!!.findViewById<TextView>(R.id.ok).setOnClickListener {
                if (!TextUtils.isEmpty(et_name.text)) {
                    // The popup stays open here; success or error closes it once the presenter
                    // answers.
                    mPresenter.editInfo(token!!, et_name.text.toString())
                } else {
                    Toast.makeText(context, "请输入昵称", Toast.LENGTH_LONG).show()
                }
            }
        }
        popupNameWindow = MyDialog().showSettingDialog(this, view)
    }

    /**
     * Closes whichever popup is showing, so a failed nickname or avatar edit never leaves its
     * dialog open behind the toast.
     */
    override fun error(err: String?) {
        if (popupNameWindow != null && popupNameWindow!!.isShowing) popupNameWindow!!.dismiss()
        if (popupBottomWindow != null && popupBottomWindow!!.isShowing) popupBottomWindow!!.dismiss()

        Toast.makeText(context, err, Toast.LENGTH_LONG).show()
    }

    override fun success(msg: String?) {
        if (popupNameWindow != null && popupNameWindow!!.isShowing) popupNameWindow!!.dismiss()
        if (popupBottomWindow != null && popupBottomWindow!!.isShowing) popupBottomWindow!!.dismiss()

        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        // Reloading refreshes the rows and re-caches the bean, so the new nickname or avatar
        // appears without reopening the screen.
        initdata()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This checks the result code for every request, so any screen that returns 202 triggers a
        // reload, whatever its request code.
        if (resultCode == 202) {
            initdata()
        }
        when (requestCode) {
            100 -> {
                val uri: Uri?
                if (data == null || data.data == null) {
                    return
                }
                uri = data.data
                if (uri != null) {
                    val imagePath = getImagePath(uri)
                    val file = File(imagePath ?: "")
                    // The existence check gates the upload: if the path cannot be resolved to an
                    // existing file, nothing is sent and the popup stays open.
                    if (file.exists()) {
                        mPresenter.editInfo(token!!, null, file)
                        if (popupBottomWindow != null && popupBottomWindow!!.isShowing) popupBottomWindow!!.dismiss()
                    }
                }
            }
            // 300 is the request code crop uses.
            300 -> {
                val bitmap = data!!.getParcelableExtra<Bitmap>("data")

            }
        }

    }

    fun openCamera() {
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(PictureImageEngine)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: List<LocalMedia>?) {
                        // Only the first captured item is used; a null list leaves path null, so
                        // the existence check below stops the upload.
                        val media = result?.get(0)
                        val path = media?.realPath
                        val file = File(path ?: "")
                        if (file.exists()) {
                            mPresenter.editInfo(token!!, null, file)
                            if (popupBottomWindow != null && popupBottomWindow!!.isShowing) popupBottomWindow!!.dismiss()
                        }
                    }

                    // Cancelling the camera does nothing, so the bottom popup stays open.
                    override fun onCancel() {

                    }
                })
    }

    fun openGallery() {
        toPicture()
    }

    /**
     * Below KitKat the activity's intent is replaced with an ACTION_GET_CONTENT intent for images;
     * from KitKat on with an ACTION_PICK intent on the external images collection.
     */
    private fun toPicture() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
        } else {
            intent = Intent(Intent.ACTION_PICK)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        }
        // The pick returns to onActivityResult under request code 100, where getImagePath turns
        // the Uri into a file path.
        startActivityForResult(intent, 100)
    }

    fun getImagePath(uri: Uri): String? {
        var path: String? = null
        val scheme = uri.scheme
        if (null == scheme) {
            path = uri.path.toString()
        } else if (ContentResolver.SCHEME_FILE == scheme) {
            path = uri.path.toString()
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = contentResolver.query(uri, filePathColumn, null, null, null)
            // Assumes the query returned a cursor and at least one row; the position is not
            // checked after moveToFirst. The cursor is closed even when a read throws.
            try {
                val columnIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                path = cursor.getString(columnIndex)
            } finally {
                cursor?.close()
            }
        }
        return path
    }

    /**
     * Builds a crop request for a 1:1 image scaled to 250 by 250 JPEG with the bitmap returned
     * inline, and grants read and write access on the Uri.
     */
    fun crop(uri: Uri) {
        val intent = Intent("com.android.camera.action.CROP")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)//宽高比例
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 250)
        intent.putExtra("outputY", 250)
        intent.putExtra("outputFormat", "JPEG")
        //人脸检测
        intent.putExtra("noFaceDetection", true)
        //若为true，则直接返回bitmap数据
        intent.putExtra("return-data", true)
        startActivityForResult(intent, 300)
    }

    /**
     * The presenter gets this activity as its view controller, which is how its callbacks reach
     * user_data, success, error and notLogin.
     */
    override fun initPresenter(): SettingActivityPresenter {
        return SettingActivityPresenter(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initEvent() {

    }
}
