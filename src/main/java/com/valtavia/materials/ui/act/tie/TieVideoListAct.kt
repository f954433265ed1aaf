/*
 * Lists the device's videos in a three-column grid and hands the tapped one's file path back to
 * the caller. initData first makes sure the platform's video-read permission is held, asking
 * through EasyPermissions if not. Once the permission is available, onLoadVideoAction queries
 * MediaStore and fills VideoAdapter. A tap on an item's itemLayout reaches the listener set in
 * init, which returns the path and closes the screen.
 */
package com.valtavia.materials.ui.act.tie

import android.Manifest
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.base.ProAct
import kotlinx.android.synthetic.main.act_tie_video_list.*
import pub.devrel.easypermissions.EasyPermissions

/**
 * 选择手机里的视频：结果码 7777，extra videoPath
 */
class TieVideoListAct : ProAct() {
    /**
     * On Android 13 (API 33) and later, videos need READ_MEDIA_VIDEO; older versions use
     * READ_EXTERNAL_STORAGE.
     */
    private val mPermission =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_VIDEO else Manifest.permission.READ_EXTERNAL_STORAGE
    /**
     * Set in init; later uses dereference it with !!, so it must exist before initData and the
     * click listener run.
     */
    var mAdapter: VideoAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.act_tie_video_list
    }

    override fun init() {
        setTitle("选择视频")
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        mAdapter = VideoAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        // Fires only for the child view that VideoAdapter registers; position indexes the
        // adapter's current path list.
        mAdapter!!.setOnItemChildClickListener { _, _, position ->
            val intent = Intent()
            intent.putExtra("videoPath", mAdapter!!.getItem(position))
            // The result code is 7777 rather than RESULT_OK, so the caller must compare against
            // 7777.
            setResult(7777, intent)
            finish()
        }
    }

    override fun initListener() {
    }

    override fun initData() {
        // If the permission is already held the list loads at once; otherwise the request uses
        // code 1, and the grant arrives in onPermissionsGranted.
        if (hasLocationAndContactsPermission(mPermission)) {
            onLoadVideoAction()
        } else {
            EasyPermissions.requestPermissions(this, "需要读取手机中的视频", 1, mPermission)
        }
    }

    /**
     * Any reported grant loads the list; this screen makes only the one request.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        onLoadVideoAction()
    }

    /**
     * 读取媒体库中视频的路径，最新的在前
     */
    private fun onLoadVideoAction() {
        val list = ArrayList<String>()
        // Only the DATA column (the file path) is read, newest DATE_ADDED first; a null cursor
        // leaves the list empty, and use closes the cursor.
        contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Video.Media.DATA),
            null, null, MediaStore.Video.Media.DATE_ADDED + " DESC"
        )?.use {
            while (it.moveToNext()) {
                // A row with a null path is skipped by continue instead of being added.
                list.add(it.getString(0) ?: continue)
            }
        }
        mAdapter!!.setData(list)
        // The empty hint shows when no path was found, including when the cursor was null.
        text_empty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Each item is a path string; fillData passes it to ImageUtil.loadImage to draw the thumbnail.
     */
    class VideoAdapter(view: RecyclerView) : BGARecyclerViewAdapter<String>(view, R.layout.act_tie_video_list_item) {
        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            // Registers itemLayout as the clickable child that feeds the listener set in init.
            helper.setItemChildClickListener(R.id.itemLayout)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: String) {
            ImageUtil.getInstance().loadImage(mContext, helper.getImageView(R.id.img), model)
        }
    }
}
