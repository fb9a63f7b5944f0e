/*
 * Shares to Weibo through the Weibo SDK. onCreate installs the SDK and builds shareHandler. It
 * then loads a remote image, shrinks it to a thumbnail and hands a webpage message to
 * shareHandler. The share result comes back through onNewIntent and reaches one of the three
 * WbShareCallback methods, each of which shows a toast. shareTextWithImage builds a
 * text-plus-image message through the same shareHandler, so it can only run after onCreate.
 */
package com.ixrorel.module.share.wrapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

import app.config.ShareKeys;

import util.IdGenerator;

import app.imageloader.BitmapCallback;
import app.imageloader.BitmapLoader;
import app.imageloader.ResizeSpec;

import java.lang.ref.SoftReference;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import toast.ToastUtil;

import com.sina.weibo.sdk.share.WbShareCallback;

import com.sina.weibo.sdk.share.WbShareHandler;

import com.sina.weibo.sdk.WbSdk;

/**
 * 分享微博
 */
public class ShareWeiBoActivity extends Activity implements WbShareCallback {

    /**
     * Created in onCreate; onNewIntent relies on it to route share results back to this activity's
     * WbShareCallback methods.
     */
    public WbShareHandler shareHandler;

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WbSdk.install(this, new AuthInfo(this, ShareKeys.weiboAppKey, "http://weibo_oauth.share.example", ShareKeys.weiboScope));
        // 创建微博分享接口实例
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(-13388315);

        // The image is requested at 500 by 500 and arrives on a callback. If loading fails,
        // onFailure does nothing, so no share starts and the activity stays open.
        new BitmapLoader().loadBitmapFromString("http://gslb.miaopai.com/stream/ge5HcdlJhNmMgqu0z72cEuzDwAcmVQbcwHbkTw___m.jpg", new ResizeSpec(500, 500), new BitmapCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onBitmap(SoftReference<Bitmap> bitmap) {
                // 通过网页对象分享
                Observable.just(bitmap.get()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
                        WebpageObject mediaObject = new WebpageObject();
                        // Each share gets a fresh id from IdGenerator.
                        mediaObject.identify = IdGenerator.newId();
                        mediaObject.title = "测试title";
                        mediaObject.description = "测试描述";

                        // Only this 150 by 150 copy is attached, so the loaded image is recycled
                        // right after scaling to free its memory. The original bitmap must not be
                        // used after the recycle call.
                        Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, 150, 150, true);

                        bitmap.recycle();
                        mediaObject.setThumbImage(bitmap1);

                        mediaObject.actionUrl = "http://share.example/v/Y0LJ3rPflbj5YeBTFTHHRGXouBIwLEFmBZKSMQ__.html";
                        mediaObject.defaultText = "Webpage 默认文案";

                        weiboMultiMessage.mediaObject = mediaObject;

                        shareHandler.shareMessage(weiboMultiMessage, true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors in building or sending the message are only printed: no toast is
                        // shown and nothing is retried.
                        throwable.printStackTrace();
                    }
                });
            }
        });
    }

    /**
     * 图文分享
     *
     * @param bitmap 图片
     */
    public final void shareTextWithImage(Bitmap bitmap) {
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.text = "洛杉矶美食探店，你猜美国人会吃内脏吗？一家没有名字的店，颠覆你的想象，惊艳！尤其是这个扎耳朵，大赞哦！";
        textObject.title = "xxxx";
        textObject.actionUrl = "http://share.example/v/Y0LJ3rPflbj5YeBTFTHHRGXouBIwLEFmBZKSMQ__.html";

        weiboMultiMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        // The bitmap is attached without the scaling or recycling that onCreate applies.
        imageObject.setImageObject(bitmap);


        weiboMultiMessage.imageObject = imageObject;

        // This uses the shareHandler created in onCreate, so calling it before onCreate throws
        // NullPointerException.
        shareHandler.shareMessage(weiboMultiMessage, true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The share result comes back as a new intent; passing this routes it to onWbShareSuccess,
        // onWbShareCancel or onWbShareFail.
        shareHandler.doResultIntent(intent, this);
    }

    @Override
    public void onWbShareSuccess() {
        ToastUtil.show(ShareWeiBoActivity.this, "success");
    }

    @Override
    public void onWbShareCancel() {
        ToastUtil.show(ShareWeiBoActivity.this, "onWbShareCancel");
    }

    @Override
    public void onWbShareFail() {

        ToastUtil.show(ShareWeiBoActivity.this, "onWbShareFail");
    }
}
