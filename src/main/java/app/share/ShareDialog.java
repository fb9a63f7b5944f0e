/*
 * Bottom-sheet dialog with two horizontal rows: six share targets, and two actions for downloading
 * a PDF and saving to the album. When built with a child id and diary id it seeds a
 * ShareDefaultBean and fetches share content over HTTP, replacing the bean on success. A target
 * tap first checks that the matching app is installed. With an OnShareActionListener set, it then
 * passes a numeric code to the listener and stops; otherwise it shares directly from the bean's
 * per-target fields, logs an analytics event and dismisses.
 */
package app.share;

import app.install.AppInstallChecker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.ShareAdapter;
import app.bean.TextRangeBean;
import app.core.BaseDialog;
import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.util.GsonUtils;
import app.recycler.EdgeSpacingDecoration;
import app.request.ChildShareRequest;
import app.share2.DingTalkShare;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.umeng.analytics.MobclickAgent;

import app.social.SocialShare;

import java.util.Objects;

public class ShareDialog extends BaseDialog {

    public RecyclerView shareList, actionList;
    public TextView cancelView;
    public ShareAdapter shareAdapter;
    public ShareAdapter actionAdapter;
    /**
     * When set, share taps are delegated to it instead of handled here.
     */
    public OnShareActionListener listener;

    /**
     * Content for direct shares; replaced by the server's bean when the request succeeds.
     */
    public ShareDefaultBean shareBean;

    /**
     * The request starts in the constructor, before the dialog is shown; until onSuccess arrives,
     * taps use the bean built from childId and diaryId alone.
     */
    public ShareDialog(@NonNull Context context, int themeResId, String childId, long diaryId) {
        super(context, themeResId);
        shareBean = new ShareDefaultBean(childId, diaryId);

        requestShareInfo(childId, diaryId);
    }

    /**
     * This form builds no share bean and makes no request, so shareBean stays null.
     */
    public ShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void initView() {
        // 第一行操作
        TextRangeBean weChat = new TextRangeBean("微信", R.drawable.iv_big_share_wechat);
        TextRangeBean friendCircle = new TextRangeBean("朋友圈", R.drawable.iv_big_share_friendcircl);
        TextRangeBean dingDing = new TextRangeBean("钉钉", R.drawable.iv_big_share_ding);
        TextRangeBean webBar = new TextRangeBean("微博", R.drawable.iv_big_share_weibo);
        TextRangeBean QQ_zone = new TextRangeBean("QQ空间", R.drawable.iv_big_share_qqzone);
        TextRangeBean QQ = new TextRangeBean("QQ", R.drawable.iv_big_share_qq);
        shareAdapter.addItem(weChat);
        shareAdapter.addItem(friendCircle);
        shareAdapter.addItem(dingDing);
        shareAdapter.addItem(webBar);
        shareAdapter.addItem(QQ_zone);
        shareAdapter.addItem(QQ);
        shareAdapter.notifyDataSetChanged();

        // 第二行
        TextRangeBean pdf = new TextRangeBean("下载PDF", R.drawable.iv_big_down);
        TextRangeBean album = new TextRangeBean("保存相册", R.drawable.iv_big_save);
        actionAdapter.addItem(pdf);
        actionAdapter.addItem(album);
        // Label texts in both rows also serve as switch keys in the click handlers and as the name
        // given to AppInstallChecker, so renaming one means changing every place it is matched.
        actionAdapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
        cancelView.setOnClickListener(this);
        shareAdapter.setOnItemClickListener(shareList, this::onShareItemClicked);
        // Registered against actionList, the second row.
        actionAdapter.setOnItemClickListener(actionList, this::onActionItemClicked);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.dialog_bottom_function);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogBottom);
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = 0;
            params.width = DeviceUtils.getDisplayMetrics(getContext()).widthPixels;
            window.setGravity(Gravity.CENTER | Gravity.BOTTOM);
            window.setAttributes(params);
        }

        shareList = findViewById(R.id.recyclerview1);
        actionList = findViewById(R.id.recyclerview2);
        shareList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        actionList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The two rows get identical setups: horizontal layout managers, separate ShareAdapter
        // instances and 10dp spacing.
        shareAdapter = new ShareAdapter();
        actionAdapter = new ShareAdapter();
        shareList.addItemDecoration(new EdgeSpacingDecoration(0,
                DensityUtils.dpToPxInt(getContext(), 10),
                DensityUtils.dpToPxInt(getContext(), 10)
        ));
        actionList.addItemDecoration(new EdgeSpacingDecoration(0,
                DensityUtils.dpToPxInt(getContext(), 10),
                DensityUtils.dpToPxInt(getContext(), 10)
        ));
        shareList.setAdapter(shareAdapter);
        actionList.setAdapter(actionAdapter);

        cancelView = findViewById(R.id.tv_cancel);
        // 刷新UI时可避免icon闪烁
        ((SimpleItemAnimator) Objects.requireNonNull(shareList.getItemAnimator())).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) Objects.requireNonNull(actionList.getItemAnimator())).setSupportsChangeAnimations(false);
    }

    /**
     * Example: tapping "QQ" with a listener set calls onAction(3) and returns at once, so no
     * analytics event is sent and the dialog stays open; without a listener it calls shareToQq
     * with the bean's QQ fields, records "diary-share" with label "QQ", then dismisses.
     */
    private void onShareItemClicked(int position, View view, int index) {
        TextRangeBean shareItem = shareAdapter.getItem(index);
        // If the target app is not reported as installed, the tap is dropped: no share, no event
        // and no dismissal.
        if (!AppInstallChecker.INSTANCE.isInstalled(context, shareItem.getText())) {
            return;
        }
        // A label matched by no case falls out of the switch and still logs and dismisses.
        switch (shareItem.getText()) {
            case "微信":
                // Codes sent to the listener (1 to 6) follow the mapping noted on
                // OnShareActionListener.
                if (listener != null) {
                    listener.onAction(1);
                    return;
                } else {
                    SocialShare socialShare = new SocialShare();
                    socialShare.shareToWeChat(getContext(), shareBean.getCover(), shareBean.getShareUrl(),
                            shareBean.getWxTitle(), shareBean.getWxDesc());
                }
                break;
            case "朋友圈":
                if (listener != null) {
                    listener.onAction(2);
                    return;
                } else {
                    SocialShare socialShare = new SocialShare();
                    socialShare.shareToMoments(getContext(), shareBean.getCover(), shareBean.getShareUrl(),
                            shareBean.getWxCircleTitle(), shareBean.getWxCircleDesc());
                }
                break;
            case "钉钉":
                if (listener != null) {
                    listener.onAction(6);
                    return;
                } else {
                    // This branch uses DingTalkShare, built with the context, instead of
                    // SocialShare, and passes null as the second argument.
                    DingTalkShare socialShare = new DingTalkShare(getContext());
                    socialShare.shareWebpage(shareBean.getCover(), null, shareBean.getShareUrl(),
                            shareBean.getDingDingTitle(), shareBean.getDingDingDesc());
                }
                break;
            case "QQ":
                if (listener != null) {
                    listener.onAction(3);
                    return;
                } else {
                    SocialShare socialShare = new SocialShare();
                    socialShare.shareToQq(getContext(), shareBean.getCover(), shareBean.getShareUrl(),
                            shareBean.getQqTitle(), shareBean.getQqDesc());
                }
                break;
            case "QQ空间":
                if (listener != null) {
                    listener.onAction(4);
                    return;
                } else {
                    SocialShare socialShare = new SocialShare();
                    socialShare.shareToQzone(getContext(), shareBean.getCover(), shareBean.getShareUrl(),
                            shareBean.getQqZoneTitle(), shareBean.getQqZoneDesc());
                }
                break;
            case "微博":

                if (listener != null) {
                    listener.onAction(5);
                    return;
                } else {
                    SocialShare socialShare = new SocialShare();
                    // Weibo passes the summary getter where the other targets pass a title getter.
                    socialShare.shareToWeibo(getContext(), shareBean.getCover(), shareBean.getShareUrl(),
                            shareBean.getWeiboShareSummary(), shareBean.getWeiboDesc());
                }
                break;
        }

        // Reached only on the direct-share path, since every listener branch returns before this.
        MobclickAgent.onEvent(getContext(), "diary-share",shareItem.getText());
        dismiss();
    }

    /**
     * Action taps never dismiss or log analytics, and with no listener they do nothing; "保存相册" is
     * reported as onAction(-1).
     */
    private void onActionItemClicked(int position, View view, int index) {
        TextRangeBean actionItem = actionAdapter.getItem(index);
        switch (actionItem.getText()){
            case "下载PDF":
                if (listener != null) {
                    listener.onPdfDownload();
                }
                break;
            case "保存相册":
                if (listener != null) {
                    listener.onAction(-1);
                }
        }
    }

    /**
     * Only cancelView is registered with this dialog here, so a click simply closes it.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * childId is sent as given and diaryId as its decimal text in the time header, e.g. 1700
     * becomes "1700".
     */
    public final void requestShareInfo(String childId, long diaryId) {
        ChildShareRequest request = new ChildShareRequest(true);
        request.addHeader("childId", childId);
        request.addHeader("time", String.valueOf(diaryId));

        // The returned handle is kept in disposables alongside the dialog's other pending work.
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ShareDefaultBean>() {
            @Override
            public void onStart(int total) {

            }

            @Override
            public void onSuccess(ShareDefaultBean data) {
                // A null payload keeps the current bean instead of clearing it.
                if (data != null) {
                    shareBean = data;
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            // Failures are ignored, leaving the earlier bean in place, so shares fall back to the
            // constructor's values.
            @Override
            public void onFailure(int code, String msg) {

            }
        }));
    }

    /**
     * Before setContentLayout has run, actionList is null; only the listener is stored, and the
     * row's visibility is left to the layout.
     */
    public void setShareListener(OnShareActionListener listener) {
        if (actionList != null) {
            actionList.setVisibility(View.VISIBLE);
        }
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Implementers receive share codes and action requests in place of the dialog's own sharing;
     * onPdfDownload is called only for the PDF action.
     */
    public interface OnShareActionListener {
        // 分享 -1 保存相册，1-微信，2-朋友圈，3-QQ，4-QQ空间，5-微博，6-钉钉。
        void onAction(int action);

        void onPdfDownload();
    }
}
