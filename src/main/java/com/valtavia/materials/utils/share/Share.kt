/*
 * Shares content to WeChat through the WeChat OpenSDK, sending it to a chat, the timeline or
 * favorites. shareAction creates and registers a fresh IWXAPI in the shared wxApi field, then gets
 * a 192x192 thumbnail. The thumbnail is either loaded from picUrl by ImageUtil or scaled from a
 * bundled image, and is then passed to shareData. shareData builds the message and sends it with
 * that wxApi, so it must run after shareAction.
 */
package com.valtavia.materials.utils.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import com.valtavia.library.utils.image.ImageUtil
import com.valtavia.materials.R
import com.valtavia.materials.utils.pay.PayContact
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class Share{

    companion object {
        var wxApi:IWXAPI? = null

        /**
         * 微信分享
         * 1:微信好友
         * 2:微信朋友圈
         * 其他:微信收藏
         */
        fun shareAction(context: Context, share:ShareContent, code: Int) {
            // A new instance replaces wxApi on every call, and shareData uses whichever instance
            // was set last.
            wxApi = WXAPIFactory.createWXAPI(context, PayContact.WEIXIN_APPID, false)
            wxApi!!.registerApp(PayContact.WEIXIN_APPID)

            // If picUrl is null or empty, the bundled icon is used; otherwise sharing happens only
            // when ImageUtil invokes getBitmap.
            if (share.picUrl != null&& share.picUrl!= ""){
                ImageUtil.getInstance().loadByBitmap(context, share.picUrl, 192, 192, object: ImageUtil.OnGetBitmap {
                    override fun getBitmap(bitmap: Bitmap?) {
                        // If the loader returns a null bitmap, the !! throws and no share is sent;
                        // getDrawable results are ignored.
                        shareData(share, bitmap!!, code)
                    }

                    override fun getDrawable(drawable: Drawable?) {

                    }

                })
            }else {
                var bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.pic_share_icon);
                bitmap = Bitmap.createScaledBitmap(bitmap, 192, 192, true)
                shareData(share, bitmap, code)
            }
        }

        /**
         * 分享
         */
        internal fun shareData(share: ShareContent, bitmap: Bitmap, code: Int) {
            var msg: WXMediaMessage? = null
            val shareType = share.type
            // Code 1 sends to a chat session, 2 to the timeline, and any other value to favorites;
            // for example, code 0 saves to favorites.
            var shareTo = 0

            when (code) {
                1 -> shareTo = SendMessageToWX.Req.WXSceneSession
                2 -> shareTo = SendMessageToWX.Req.WXSceneTimeline
                else -> shareTo = SendMessageToWX.Req.WXSceneFavorite
            }

            // Type 1 is a web page, 2 text, 3 an image by path, 4 video and 5 music. Any other
            // type leaves msg null, and the !! below then throws.
            when (shareType) {
                1 -> {
                    val webPage = WXWebpageObject()
                    webPage.webpageUrl = share.url
                    webPage.extInfo = share.content
                    msg = WXMediaMessage(webPage)
                }
                2 -> {
                    val textObj = WXTextObject()
                    textObj.text = share.content
                    msg = WXMediaMessage(textObj)
                }
                3 -> {
                    val imageObj = WXImageObject()
                    imageObj.imagePath = share.imageUrl
                    msg = WXMediaMessage(imageObj)
                }
                4 -> {
                    val video = WXVideoObject()
                    video.videoUrl = share.video
                    msg = WXMediaMessage(video)
                }
                5 -> {
                    val music = WXMusicObject()
                    music.musicUrl = share.music
                    msg = WXMediaMessage(music)
                }
            }
            msg!!.setThumbImage(bitmap)
            msg.title = share.title
            msg.description = share.content

            val req = SendMessageToWX.Req()
            // The current time in milliseconds serves as the request's transaction string.
            req.transaction = System.currentTimeMillis().toString()
            req.message = msg
            req.scene = shareTo
            wxApi!!.sendReq(req)
        }
    }
}
