/*
 * Shares images and web pages through the DingTalk share SDK, each method wrapping a media object
 * in a DDMediaMessage and a SendMessageToDD.Req that goes out through one API instance created at
 * construction. Each method returns the boolean from sendReq, or false early when a local image is
 * missing.
 */
package app.share2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDImageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

import java.io.File;

import app.config.ShareKeys;

/**
 * 分享钉钉
 */

public class DingTalkShare {

    public IDDShareApi api;

    public DingTalkShare(Context context) {
        // The API instance is created once with the app id from ShareKeys and reused for every
        // share made through this object.
        api = DDShareApiFactory.createDDShareApi(context, ShareKeys.dingTalkAppId, true);
    }

    /**
     * 分享图片
     *
     * @param local     true 图片是本地图片
     * @param mediaPath 图片地址
     */
    public boolean shareImage(boolean local, String mediaPath) {
        DDImageMessage imageMessage = new DDImageMessage();
        // A local path must point to an existing file, or the method returns false without
        // sending; a remote URL is passed on unchecked.
        if (local) {
            // 本地图片须存在
            File imageCacheFile = new File(mediaPath);
            if (!imageCacheFile.exists()) {
                return false;
            }
            imageMessage.mImagePath = mediaPath;
        } else {
            imageMessage.mImageUrl = mediaPath;
        }

        DDMediaMessage mediaMessage = new DDMediaMessage();
        mediaMessage.mMediaObject = imageMessage;

        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMessage;
        return api.sendReq(req);
    }


    /**
     * 分享网页
     */
    public boolean shareWebpage(String imageUrl, Bitmap thumb, String targetUrl, String title, String summary) {
        // 初始化一个DDWebpageMessage，填写url
        DDWebpageMessage webpage = new DDWebpageMessage();
        webpage.mUrl = targetUrl;

        // 用 DDWebpageMessage 对象初始化一个 DDMediaMessage 对象
        DDMediaMessage msg = new DDMediaMessage();
        msg.mMediaObject = webpage;
        msg.mTitle = title;
        msg.mContent = summary;
        // A non-empty imageUrl wins over the bitmap; with neither, the message carries no
        // thumbnail.
        if (!TextUtils.isEmpty(imageUrl)) {
            msg.mThumbUrl = imageUrl;
        } else if (thumb != null) {
            msg.setThumbImage(thumb);
        }

        // 构造一个Req
        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = msg;
        return api.sendReq(req);
    }
}
