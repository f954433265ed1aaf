/*
 * IntentBuilder writes the options as extras, and init reads them back. initData then picks a
 * path. In camera mode it only takes a photo; otherwise it loads the image grid. Each path is
 * gated by its own permission request. In the grid, taps toggle paths in mSelectedPhotos up to the
 * limit, and the toolbar button returns them. In camera mode, the shot's file is checked in
 * onActivityResult. Both paths end in returnSelected, which uses the same EXTRA_SELECTED_PHOTOS
 * key that getSelectedPhotos reads.
 */
package com.valtavia.materials.utils.bga

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

/**
 * Picks images from the device (MediaStore) in a grid, up to maxChooseCount, and returns their
 * file paths (read them with getSelectedPhotos). With takePhotoAction it opens the camera at once
 * instead, saves the shot in cameraFileDir and returns that one path.
 */
class BGAPhotoPickerActivity : ProAct() {

    companion object {
        /**
         * EXTRA_SELECTED_PHOTOS serves both as the preselected input and as the result key.
         */
        private const val EXTRA_CAMERA_FILE_DIR = "EXTRA_CAMERA_FILE_DIR"
        private const val EXTRA_MAX_CHOOSE_COUNT = "EXTRA_MAX_CHOOSE_COUNT"
        private const val EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS"
        private const val EXTRA_TAKE_PHOTO_ACTION = "EXTRA_TAKE_PHOTO_ACTION"

        /**
         * Separate codes let onPermissionsGranted and onActivityResult tell the read permission,
         * camera permission and capture result apart.
         */
        private const val RC_READ_PHOTOS = 1001
        private const val RC_CAMERA_PERMISSION = 1002
        private const val RC_TAKE_PHOTO = 1003

        /**
         * The chosen paths from the picker's result; empty when there is none.
         */
        @JvmStatic
        fun getSelectedPhotos(intent: Intent?): ArrayList<String> {
            // A null intent, such as after a cancel, gives an empty list, so callers can test
            // isEmpty without a null check.
            return intent?.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS) ?: ArrayList()
        }
    }

    class IntentBuilder(context: Context?) {
        private val mIntent = Intent(context, BGAPhotoPickerActivity::class.java)

        /**
         * Where photos taken with the camera are saved.
         */
        fun cameraFileDir(cameraFileDir: File?): IntentBuilder {
            // File is Serializable, which is how init reads it back with getSerializableExtra.
            mIntent.putExtra(EXTRA_CAMERA_FILE_DIR, cameraFileDir)
            return this
        }

        fun maxChooseCount(maxChooseCount: Int): IntentBuilder {
            mIntent.putExtra(EXTRA_MAX_CHOOSE_COUNT, maxChooseCount)
            return this
        }

        /**
         * Paths shown as already chosen; null for none.
         */
        fun selectedPhotos(selectedPhotos: ArrayList<String>?): IntentBuilder {
            // A null list reads back as null, and init's let then adds nothing.
            mIntent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, selectedPhotos)
            return this
        }

        /**
         * Callers pass false: loading never pauses while the grid scrolls.
         */
        fun pauseOnScroll(pauseOnScroll: Boolean): IntentBuilder {
            return this
        }

        /**
         * true: open the camera straight away instead of the grid.
         */
        fun takePhotoAction(takePhotoAction: Boolean): IntentBuilder {
            mIntent.putExtra(EXTRA_TAKE_PHOTO_ACTION, takePhotoAction)
            return this
        }

        fun build(): Intent {
            // Returns the same Intent each time, with every extra set so far.
            return mIntent
        }
    }

    /**
     * Stays 1 when the caller sets no count.
     */
    private var mMaxChooseCount = 1
    private var mCameraFileDir: File? = null
    /**
     * The target of the capture in progress, checked in onActivityResult.
     */
    private var mPhotoFile: File? = null
    /**
     * Chosen paths in the order they were picked, starting with any preselected ones.
     */
    private val mSelectedPhotos = ArrayList<String>()
    private var mAdapter: PhotoAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.act_photo_picker
    }

    override fun init() {
        setTitle("选择图片")
        mMaxChooseCount = intent.getIntExtra(EXTRA_MAX_CHOOSE_COUNT, 1)
        mCameraFileDir = intent.getSerializableExtra(EXTRA_CAMERA_FILE_DIR) as File?
        intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS)?.let { mSelectedPhotos.addAll(it) }
        // For example, "完成(0/3)" before anything is chosen.
        setRightTextView(getDoneText())

        val recyclerView = findViewById<RecyclerView>(R.id.photo_picker_recycler_view)!!
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        mAdapter = PhotoAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        mAdapter!!.setOnItemChildClickListener { _, _, position -> onToggle(mAdapter!!.getItem(position), position) }
    }

    override fun initListener() {
        // Returns RESULT_OK even with nothing chosen, so the caller gets an empty list.
        toolbarRightText.setOnClickListener { returnSelected(mSelectedPhotos) }
    }

    override fun initData() {
        // Camera mode returns before the read-permission check, so the grid is never loaded.
        if (intent.getBooleanExtra(EXTRA_TAKE_PHOTO_ACTION, false)) {
            if (hasLocationAndContactsPermission(Manifest.permission.CAMERA)) {
                takePhoto()
            } else {
                EasyPermissions.requestPermissions(this, "拍照需要相机权限", RC_CAMERA_PERMISSION, Manifest.permission.CAMERA)
            }
            return
        }
        if (hasLocationAndContactsPermission(getReadPermission())) {
            loadPhotos()
        } else {
            EasyPermissions.requestPermissions(this, "选择图片需要读取相册权限", RC_READ_PHOTOS, getReadPermission())
        }
    }

    private fun getReadPermission(): String {
        // Android 13 (API 33) and later read images with READ_MEDIA_IMAGES; older versions use
        // READ_EXTERNAL_STORAGE.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
    }

    private fun getDoneText(): String {
        return "完成(${mSelectedPhotos.size}/$mMaxChooseCount)"
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // Any other request code does nothing here.
        if (requestCode == RC_READ_PHOTOS) {
            loadPhotos()
        } else if (requestCode == RC_CAMERA_PERMISSION) {
            takePhoto()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        super.onPermissionsDenied(requestCode, perms)
        // Any denial, camera or read, closes the screen without setting a result, so the caller
        // sees RESULT_CANCELED.
        showToast("没有权限，无法选择图片")
        finish()
    }

    /**
     * Newest first. The query runs off the main thread.
     */
    private fun loadPhotos() {
        Thread {
            val paths = ArrayList<String>()
            val cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media.DATA),
                null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC"
            )
            cursor?.use {
                // Throws if the DATA column is absent from the cursor.
                val column = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                while (it.moveToNext()) {
                    val path = it.getString(column)
                    // Skips rows with no path and rows whose file no longer exists.
                    if (path != null && File(path).exists()) {
                        paths.add(path)
                    }
                }
            }
            runOnUiThread {
                // The query may finish after the screen has started closing; the UI is then left
                // alone.
                if (isFinishing) return@runOnUiThread
                mAdapter!!.setData(paths)
                findViewById<View>(R.id.photo_picker_empty)!!.visibility = if (paths.isEmpty()) View.VISIBLE else View.GONE
            }
        }.start()
    }

    private fun takePhoto() {
        // Without cameraFileDir, photos go to a "camera" folder under the app's external files, or
        // under filesDir when external storage is unavailable.
        val dir = mCameraFileDir ?: File(getExternalFilesDir(null) ?: filesDir, "camera")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // The name comes from the current time in milliseconds, as in IMG_<millis>.jpg.
        val file = File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
        mPhotoFile = file
        // getUriForFile throws unless a FileProvider with the authority "<package>.fileprovider"
        // covers this directory.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        // Lets the camera app write to, and read, the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // With no app able to capture, the screen shows a message and closes.
        if (intent.resolveActivity(packageManager) == null) {
            showToast("没有可用的相机")
            finish()
            return
        }
        startActivityForResult(intent, RC_TAKE_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != RC_TAKE_PHOTO) {
            return
        }
        val file = mPhotoFile
        // A zero-length file means the camera wrote nothing, even if it reported RESULT_OK.
        if (resultCode == Activity.RESULT_OK && file != null && file.length() > 0) {
            returnSelected(arrayListOf(file.absolutePath))
        } else {
            // Removes the empty or leftover file before cancelling.
            file?.delete()
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun returnSelected(paths: ArrayList<String>) {
        val intent = Intent()
        // Sends a copy, so later changes to mSelectedPhotos do not reach the result.
        intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, ArrayList(paths))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun onToggle(path: String, position: Int) {
        // Tapping a chosen photo always deselects it, even at the limit. For example, with a limit
        // of 3 and 3 chosen, a new tap only shows the toast.
        if (mSelectedPhotos.contains(path)) {
            mSelectedPhotos.remove(path)
        } else if (mSelectedPhotos.size >= mMaxChooseCount) {
            showToast("最多只能选择${mMaxChooseCount}张图片")
            return
        } else {
            mSelectedPhotos.add(path)
        }
        // Redraws just this cell to refresh its badge, then updates the count on the done button.
        mAdapter!!.notifyItemChanged(position)
        setRightTextView(getDoneText())
    }

    /**
     * The device's photos; the badge shows whether a photo is chosen.
     */
    inner class PhotoAdapter(recyclerView: RecyclerView) : BGARecyclerViewAdapter<String>(recyclerView, R.layout.item_photo_grid) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            helper.setItemChildClickListener(R.id.img_photo)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: String) {
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.img_photo), model)
            helper.getImageView(R.id.img_badge).setImageResource(if (mSelectedPhotos.contains(model)) R.mipmap.pic_check_select else R.mipmap.pic_check_normal)
            // The text badge is always hidden; selection is shown by the image badge only.
            helper.setVisibility(R.id.text_badge, View.GONE)
        }
    }
}
