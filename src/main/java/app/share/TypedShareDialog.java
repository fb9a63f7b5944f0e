/*
 * Handles taps on the platform row of the bottom share sheet, sending the ShareDefaultBean's
 * content to the matching social app. After a share it logs an analytics event and reports the
 * share to the server with the stored share type. Platforms are chosen by the item's label text.
 * An item whose app the checker reports as missing returns before any share, event or report.
 */
package app.share;

import app.install.AppInstallChecker;

import android.content.Context;
import android.text.TextUtils;

import com.ixrorel.promise.beans.ShareDefaultBean;
import com.umeng.analytics.MobclickAgent;

import app.bean.TextRangeBean;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.request.TypedShareReportRequest;
import toast.ToastUtil;

import app.social.SocialShare;
import app.share2.DingTalkShare;

/**
 * @func share to others.
 */
public class TypedShareDialog extends BottomShareDialog {

    /**
     * Share type (TypedShareReportRequest.ShareType) reported by recordShare after each share.
     */
    public String shareType;
    /**
     * Supplies content for every platform and is read at tap time, so it must be non-null before
     * an item is tapped. ShareMoreDialog also reads its share URL for copying.
     */
    public ShareDefaultBean shareData;

    public TypedShareDialog(
            Context context,
            int themeResId,
            ShareDefaultBean shareData,
            String shareType
    ) {
        super(context, themeResId);
        this.shareData = shareData;
        this.shareType = shareType;
    }

    @Override
    public void handleShareItem(TextRangeBean item) {
        // The check is keyed on the same label text as the switch. Returning here also skips the
        // analytics event and the server report.
        if (!AppInstallChecker.INSTANCE.isInstalled(context, item.getText())) {
            return;
        }

        switch (item.getText()) {
            case "朋友圈":
                new SocialShare().shareToMoments(
                        getContext(),
                        shareData.getCover(),
                        shareData.getShareUrl(),
                        shareData.getWxCircleTitle(),
                        shareData.getWxCircleDesc()
                );
                break;
            case "微信":
                // A mini program share needs both a wx id and a path. If either is empty, it falls
                // back to a plain link share with the same title and description.
                if (!TextUtils.isEmpty(shareData.getWxId()) && !TextUtils.isEmpty(shareData.getPath())) {
                    new SocialShare().shareMiniProgram(
                            getContext(),
                            shareData.getCover(),
                            shareData.getWxTitle(),
                            shareData.getWxDesc(),
                            shareData.getWxId(),
                            shareData.getPath());
                } else {
                    new SocialShare().shareToWeChat(
                            getContext(),
                            shareData.getCover(),
                            shareData.getShareUrl(),
                            shareData.getWxTitle(),
                            shareData.getWxDesc());
                }
                break;
            case "QQ":
                new SocialShare().shareToQq(
                        getContext(),
                        shareData.getCover(),
                        shareData.getShareUrl(),
                        shareData.getQqTitle(),
                        shareData.getQqDesc()
                );
                break;
            case "QQ空间":
                new SocialShare().shareToQzone(
                        getContext(), shareData.getCover(),
                        shareData.getShareUrl(),
                        shareData.getQqZoneTitle(),
                        shareData.getQqZoneDesc()
                );
                break;
            case "微博":
                new SocialShare().shareToWeibo(
                        getContext(),
                        shareData.getCover(),
                        shareData.getShareUrl(),
                        shareData.getWeiboShareSummary(),
                        shareData.getWeiboDesc()
                );
                break;
            case "钉钉":
                new DingTalkShare(getContext()).shareWebpage(
                        shareData.getCover(),
                        null,
                        shareData.getShareUrl(),
                        shareData.getDingDingTitle(),
                        shareData.getDingDingDesc()
                );
                break;
        }
        // This runs after the switch even for a label that matched no case, since only the install
        // check returns early.
        MobclickAgent.onEvent(getContext(), "diary-share", item.getText());

        recordShare();
    }

    /**
     * All callbacks are empty, so a failed report is neither shown nor allowed to affect the
     * dialog.
     */
    public final void recordShare() {
        HttpTool.requestWithCallback(new TypedShareReportRequest(shareType), new ResponseCallback<Object>() {

            @Override
            public void onStart(int type) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Puts the app name into a toast that asks the user to install that app before sharing.
     */
    public final void showNotInstalled(String appName) {
        ToastUtil.show(context, "您的设备没有安装" + appName + "，请安装后进行分享");
    }
}
