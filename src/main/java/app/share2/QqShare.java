/*
 * Shares web pages and local images by packing fields into a Bundle and starting ShareQQActivity
 * with it as intent extras, rather than calling an SDK directly. isInstalled scans the installed
 * package list for the client's exact package name, and QqFlags supplies the values passed as
 * cflag.
 */
package app.share2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixrorel.module.share.wrapper.ShareQQActivity;

import java.util.List;

/**
 * QQ分享
 */
public class QqShare {

    // 分享标志（cflag）的取值
    public class QqFlags {

        /**
         * Values for the cflag extra; callers pass one of these as the flag argument of the share
         * methods.
         */
        public static final int FLAG_SECONDARY = 1;
        public static final int FLAG_PRIMARY = 2;

    }

    /**
     * 是否已安装qq客户端
     */
    public boolean isInstalled(Context context) {
        //检查手机或者模拟器是否安装了qq
        final PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks for no extra package details; the scan stops at the first exact name match
        // and returns false when the list is null or has no match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    //拉起分享页面进行分享
    public final void launch(Context c, Bundle data) {
        Intent intent = new Intent(c, ShareQQActivity.class);
        intent.putExtras(data);
        // Needed because the context may not be an Activity, and starting an activity from another
        // kind of context without a new task throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

    /**
     * 分享网页类型信息
     *
     * @param flag      分享标志，取值见 QqFlags
     * @param imgUrl    图片的url
     * @param targetUrl 点击目标的url
     * @param title     标题
     * @param summary   概要
     */
    public void shareWebpage(Context context, int flag, String imgUrl, String targetUrl, String title, String summary) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imgUrl);
        params.putString("appName", "吱声");
        params.putInt("cflag", flag);

        launch(context, params);
    }

    /**
     * 分享本地图片
     *
     * @param flag          分享标志，取值见 QqFlags
     * @param localImageUrl 本地图片的地址
     */
    public void shareLocalImage(Context context, int flag, String localImageUrl) {
        Bundle params = new Bundle();
        // Only the local path, app name and flag are sent for an image; there is no title or
        // summary.
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", localImageUrl);
        params.putString("appName", "吱声");
        params.putInt("cflag", flag);

        launch(context, params);
    }

}
