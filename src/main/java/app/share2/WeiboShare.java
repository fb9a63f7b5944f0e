/*
 * Shares web pages and local images through the Weibo SDK by filling a WeiboMultiMessage and
 * passing it to a new WbShareHandler for each send. register installs the SDK with the app key and
 * scope from ShareKeys, and it is a separate call from sending. Bitmaps are recycled after
 * sending, either as a scaled copy or as the caller's image itself.
 */
package app.share2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.util.List;

import app.config.ShareKeys;
import util.IdGenerator;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * 新浪微博分享
 */

public class WeiboShare {

    /**
     * 是否已安装新浪微博客户端
     */
    public boolean isInstalled(Context context) {
        //检查手机或者模拟器是否安装了sina
        final PackageManager packageManager = context.getPackageManager();
        // Returns true on the first exact package-name match, and false for a null list or one
        // with no match.
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                String pn = pInfo.get(i).packageName;
                if (pn.equals("com.sina.weibo")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 注册微博SDK实例
     */
    public void register(Context context) {
        // The app key, redirect address and scope make up the AuthInfo that WbSdk.install receives
        // for this context.
        AuthInfo authInfo = new AuthInfo(context, ShareKeys.weiboAppKey, "http://weibo-oauth.example", ShareKeys.weiboScope);
        WbSdk.install(context, authInfo);
    }

    // 统一调用
    public final void sendMessage(Context context, WeiboMultiMessage weiboMessage) {
        // A new handler is created and registered on every send, and the true flag is passed to
        // shareMessage as it is.
        WbShareHandler api = new WbShareHandler(context);
        api.registerApp();
        api.shareMessage(weiboMessage, true);
    }


    /**
     * 分享网页类型信息
     *
     * @param image     图片
     * @param targetUrl 点击目标的url
     * @param title     标题
     * @param summary   概要
     */
    public void shareWebpage(Context context, Bitmap image, String targetUrl, String title, String summary) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // 文本
        TextObject textObject = new TextObject();
        // The title fills both the text body and the title of the web page card.
        textObject.text = title;
        weiboMessage.textObject = textObject;

        // 网页
        WebpageObject webpageObject = new WebpageObject();
        webpageObject.identify = IdGenerator.newId();// 分享的id
        webpageObject.title = title;
        webpageObject.description = summary;
        // The card thumbnail is a stretched 150x150 copy; when the image already has that size and
        // is immutable, createScaledBitmap returns it unchanged, so the caller's bitmap is
        // recycled below.
        Bitmap thumb = Bitmap.createScaledBitmap(image, 150, 150, true);
        webpageObject.setThumbImage(thumb);
        webpageObject.actionUrl = targetUrl;
        weiboMessage.mediaObject = webpageObject;

        sendMessage(context, weiboMessage);
        thumb.recycle();
    }

    /**
     * 分享图片（本地）
     *
     * @param image 图片
     */
    public void shareImage(Context context, Bitmap image) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // 图片
        ImageObject imageObject = new ImageObject();
        // The caller's bitmap is used directly and is recycled once sendMessage returns, so it
        // must not be used afterwards.
        imageObject.setImageObject(image);
        weiboMessage.imageObject = imageObject;

        sendMessage(context, weiboMessage);
        image.recycle();
    }

}
