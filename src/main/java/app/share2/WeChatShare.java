/*
 * Builds WeChat OpenSDK media messages for music, video, web pages, images and mini programs and
 * sends them as SendMessageToWX requests. Each send creates a fresh IWXAPI, registers the app id
 * from ShareKeys, and tags the request with a prefix plus the current time in milliseconds.
 * Thumbnails are scaled to THUMB_SIZE squares and JPEG-compressed into thumbData. Several methods
 * then recycle either the scaled copy, which can be the caller's bitmap itself, or the caller's
 * thumb directly. The mode argument is the scene, taken from WeChatScenes.
 */
package app.share2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage.IMediaObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import app.config.ShareKeys;
import app.dimen.BitmapCompressor;

/**
 * 微信分享
 */
public class WeChatShare {

    /**
     * 微信好友场景
     */
    public class WeChatScenes {

        /**
         * session分享到会话
         */
        public static final int SCENE_SESSION = 0;

        /**
         * timeline分享到朋友圈
         */
        public static final int SCENE_TIMELINE = 1;
    }

    /**
     * Thumbnails are scaled to exactly 150 by 150 pixels whatever the source aspect ratio, so
     * non-square images are stretched.
     */
    public static final int THUMB_SIZE = 150;

    /**
     * 是否已安装微信客户端
     */
    public boolean isInstalled(Context context) {
        //检查手机或者模拟器是否安装了wx
        final PackageManager packageManager = context.getPackageManager();
        // Returns true on the first exact package-name match, and false for a null list or one
        // with no match.
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                String pn = pInfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean sendRequest(Context context, int mode, WXMediaMessage msg) {
        // Creating and registering the API inside each call means this class keeps no API state
        // between shares.
        IWXAPI api = WXAPIFactory.createWXAPI(context, ShareKeys.wechatAppId);
        api.registerApp(ShareKeys.wechatAppId);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Every message sent this way, including images and web pages, gets the "video" prefix on
        // its transaction tag.
        req.transaction = "video" + String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = mode;
        return api.sendReq(req);
    }

    /**
     * Same as sendRequest except that the transaction prefix is "music".
     */
    public final boolean sendMusicRequest(Context context, int mode, WXMediaMessage msg) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, ShareKeys.wechatAppId);
        api.registerApp(ShareKeys.wechatAppId);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "music" + String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = mode;
        return api.sendReq(req);
    }

    /**
     * 分享音乐到微信（朋友圈/微信好友））
     *
     * @param context       上下文，手机页面
     * @param mode          微信好友分享场景,值为（WeChatScenes.SCENE_TIMELINE/WeChatScenes.SCENE_SESSION）
     * @param thumb         封面图片
     * @param musicUrl      链接地址
     * @param musicDataUrl  音乐数据地址
     * @param title         标题
     * @param summary       概要
     */
    public boolean shareMusic(Context context, int mode, Bitmap thumb, String musicUrl,
                              String musicDataUrl, String title, String summary) {
        WXMusicObject musicObj = new WXMusicObject();
        musicObj.musicUrl = musicUrl;
        musicObj.musicDataUrl = musicDataUrl;

        //创建WXMediaMessage对象并设置WXMusicObject
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = musicObj;
        msg.title = title;
        msg.description = summary;

        //设置缩略图
        Bitmap realThumb = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = new BitmapCompressor().compress(Bitmap.CompressFormat.JPEG, 30, realThumb);

        boolean result = sendMusicRequest(context, mode, msg);
        // Recycling waits until after sending and after thumbData already holds the JPEG bytes;
        // realThumb may be the caller's own bitmap, as noted in shareImage.
        realThumb.recycle();
        return result;
    }

    /**
     * 分享一个小程序到微信
     * @param originId  原始Id
     */
    public void shareMiniProgram(Context context, String originId, String appPath, Bitmap thumb, String title, String summary) {
        // Unlike the other share methods, this builds its own API and request instead of using
        // sendRequest, always targets the session scene and returns nothing, so a failed send is
        // not reported to the caller.
        String weChatId = ShareKeys.wechatAppId;
        IWXAPI api = WXAPIFactory.createWXAPI(context, weChatId);
        api.registerApp(weChatId);

        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgram.userName = originId;     // 小程序ID
        miniProgram.path = appPath;            // 小程序页面路径

        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = title;                    // 小程序消息title
        msg.description = summary;               // 小程序消息desc

        Bitmap realThumb = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = new BitmapCompressor().compress(Bitmap.CompressFormat.JPEG, 30, realThumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "min_app" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 分享到会话
        api.sendReq(req);
    }

    /**
     * 分享视频到微信（朋友圈/微信好友）
     *
     * @param context      上下文，手机页面
     * @param mode         微信好友分享场景,值为（WeChatScenes.SCENE_TIMELINE/WeChatScenes.SCENE_SESSION）
     * @param thumb        封面图片
     * @param targetUrl    目标链接地址
     * @param title        标题
     * @param summary      概要
     */
    public boolean shareVideo(Context context, int mode, Bitmap thumb, String targetUrl,
                              String title, String summary) {
        //使用WXVideoObject的一个实例初始化一个WXMediaMessage对象
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = targetUrl;
        // The scaled copy is handed to share, which compresses it and recycles it after sending.
        Bitmap realThumb = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);

        return share(context, mode, realThumb, video, title, summary);
    }

    /**
     * 分享网页到微信（朋友圈/微信好友）
     *
     * @param context     上下文，手机页面
     * @param mode        微信好友分享场景,值为（WeChatScenes.SCENE_TIMELINE/WeChatScenes.SCENE_SESSION）
     * @param thumb       封面图片
     * @param targetUrl   目标链接地址
     * @param title       标题
     * @param summary     概要
     */
    public boolean shareWebpage(Context context, int mode, Bitmap thumb, String targetUrl,
                                String title, String summary) {
        //使用WXWebpageObject的一个实例初始化一个WXMediaMessage对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = targetUrl;
        // Same flow as shareVideo, with a web page object in place of the video.
        Bitmap realThumb = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);

        return share(context, mode, realThumb, webpage, title, summary);
    }

    /**
     * 分享图片到微信（朋友圈/微信好友）
     *
     * @param context        上下文，手机页面
     * @param mode           微信好友分享场景,值为（WeChatScenes.SCENE_TIMELINE/WeChatScenes.SCENE_SESSION）
     * @param thumb          封面图片
     * @param localImagePath 本地图片的地址
     */
    public boolean shareImage(Context context, int mode, Bitmap thumb, String localImagePath) {
        WXMediaMessage msg = new WXMediaMessage();

        //初始化一个WXImageObject 并设置本地的图片绝对路径
        WXImageObject imgObj = new WXImageObject();
        // A null or empty path returns false before the thumbnail is touched, so in that case the
        // caller's thumb is not recycled.
        if (!TextUtils.isEmpty(localImagePath)) {
            imgObj.setImagePath(localImagePath);
        } else {
            return false;//图片路径为空
        }
        msg.mediaObject = imgObj;

        //设置缩略图
        Bitmap realThumb = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        // This thumbnail uses JPEG quality 50, higher than the 30 used by the other share methods.
        msg.thumbData = new BitmapCompressor().compress(Bitmap.CompressFormat.JPEG, 50, realThumb);
        // The caller's bitmap is recycled here, once its JPEG bytes are in msg (a thumb already
        // 150x150 and immutable is the scaled copy itself), so it must not be used after this call.
        thumb.recycle();

        return sendRequest(context, mode, msg);
    }

    /**
     * 微信分享内容
     *
     * @param scene   微信好友分享场景,值为（WeChatScenes.SCENE_TIMELINE/WeChatScenes.SCENE_SESSION）
     * @param media   多媒体内容,值为（WXWebpageObject/WXVideoObject）
     * @param title   标题
     * @param summary 概要
     * @param thumb   封面图片
     */
    private boolean share(Context context, int scene, Bitmap thumb, IMediaObject media, String title, String summary) {
        //设置内容与封面图
        WXMediaMessage msg = new WXMediaMessage(media);
        msg.title = title;
        msg.description = summary;
        // Compression must come before the recycle below; after that only thumbData carries the
        // thumbnail image.
        msg.thumbData = new BitmapCompressor().compress(Bitmap.CompressFormat.JPEG, 30, thumb);//将Bitmap转为二进制数组

        boolean result = sendRequest(context, scene, msg);
        // The bitmap recycled here is the scaled copy made by shareVideo or shareWebpage, which is
        // the caller's own bitmap when no scaling was needed.
        thumb.recycle();
        return result;
    }

}
