package app.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;

import app.imageloader.BitmapCallback;
import app.imageloader.BitmapLoader;
import app.share2.QqShare;
import app.share2.WeChatShare;
import app.share2.WeiboShare;

/**
 * Shares a web page (cover image url, link, title, description) to a channel. QQ takes the cover
 * url as it is; WeChat and Weibo need the cover as a bitmap, so it is loaded first and the share
 * starts on the main thread once it is there. When the cover cannot be loaded nothing is shared.
 */
public class SocialShare {

    /**
     * 微信好友
     */
    public void shareToWeChat(Context context, String coverUrl, String targetUrl, String title, String summary) {
        withCover(coverUrl, cover -> new WeChatShare().shareWebpage(context,
                WeChatShare.WeChatScenes.SCENE_SESSION, cover, targetUrl, title, summary));
    }

    /**
     * 朋友圈
     */
    public void shareToMoments(Context context, String coverUrl, String targetUrl, String title, String summary) {
        withCover(coverUrl, cover -> new WeChatShare().shareWebpage(context,
                WeChatShare.WeChatScenes.SCENE_TIMELINE, cover, targetUrl, title, summary));
    }

    /**
     * 微信小程序卡片
     */
    public void shareMiniProgram(Context context, String coverUrl, String title, String summary,
                                 String originId, String path) {
        withCover(coverUrl, cover -> new WeChatShare().shareMiniProgram(context, originId, path,
                cover, title, summary));
    }

    /**
     * QQ好友
     */
    public void shareToQq(Context context, String coverUrl, String targetUrl, String title, String summary) {
        new QqShare().shareWebpage(context, QqShare.QqFlags.FLAG_PRIMARY, coverUrl, targetUrl, title, summary);
    }

    /**
     * QQ空间
     */
    public void shareToQzone(Context context, String coverUrl, String targetUrl, String title, String summary) {
        new QqShare().shareWebpage(context, QqShare.QqFlags.FLAG_SECONDARY, coverUrl, targetUrl, title, summary);
    }

    /**
     * 微博
     */
    public void shareToWeibo(Context context, String coverUrl, String targetUrl, String title, String summary) {
        withCover(coverUrl, cover -> {
            WeiboShare weiboShare = new WeiboShare();
            weiboShare.register(context);
            weiboShare.shareWebpage(context, cover, targetUrl, title, summary);
        });
    }

    private void withCover(String coverUrl, CoverAction action) {
        Handler main = new Handler(Looper.getMainLooper());
        new BitmapLoader().loadBitmapFromString(coverUrl, null, new BitmapCallback() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onBitmap(SoftReference<Bitmap> bitmapSoftReference) {
                Bitmap cover = bitmapSoftReference.get();
                if (cover != null) {
                    main.post(() -> action.share(cover));
                }
            }
        });
    }

    private interface CoverAction {
        void share(Bitmap cover);
    }
}
