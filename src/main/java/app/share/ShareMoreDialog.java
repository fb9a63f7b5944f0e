/*
 * Extends the typed share sheet with a second row of actions: copy link, exit group and report.
 * bindItems must be called with the group and child ids before those actions are used; it fills
 * the row and stores the ids that exitGroup sends as headers. Taps are routed by the label text of
 * the tapped item, so the labels in bindItems and the cases in onItemClick must match exactly. The
 * ExitListener is called only after the server reports success.
 */
package app.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShareDefaultBean;

import app.adapter.ShareAdapter;
import app.bean.TextRangeBean;
import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.group.request.GroupOutputRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;

import toast.ToastUtil;
import user.UserManager;

/**
 * @func share to others.
 */
public class ShareMoreDialog extends TypedShareDialog {
    public ExitListener exitListener;
    public ShareAdapter actionAdapter;
    public String groupId;
    public String childId;

    public interface ExitListener {
        void onExit();
    }

    public ShareMoreDialog(
            Context context,
            int themeResId,
            ShareDefaultBean shareData,
            String shareType
    ) {
        super(context, themeResId, shareData, shareType);
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void setContentLayout() {
        super.setContentLayout();
    }

    private void onItemClick(int position, View itemView, int index) {
        // An unmatched label does nothing. Copy and report close the dialog at once, while exit
        // closes it only from exitGroup's success callback. Report only shows a toast and sends no
        // request.
        switch (actionAdapter.getItem(index).getText()) {
            case "复制链接":
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("url", shareData.getShareUrl());
                // When no clipboard service is returned the copy is skipped, yet the toast and
                // dismiss still run.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clipData);
                }
                ToastUtil.show(getContext(), "复制成功");
                dismiss();
                break;
            case "退出":
                exitGroup();
                break;
            case "举报":
                ToastUtil.show(getContext(), "举报成功");
                dismiss();
                break;
        }
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public final void exitGroup() {

        // groupId and childId are null until bindItems has stored them.
        BaseRequest request = new GroupOutputRequest(true);
        request.addHeader("groupId", groupId);
        request.addHeader("childId", childId);

        HttpTool.requestWithCallback(request, new ResponseCallback<Boolean>() {

            @Override
            public void onStart(int type) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Boolean data) {
                if (exitListener != null) {
                    exitListener.onExit();
                }
                dismiss();
            }

            // On failure the message is shown and the dialog stays open.
            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(getContext(), msg);
            }
        });
    }

    /**
     * Each call adds a further spacing decoration to secondRecyclerView and replaces its adapter
     * with a new one.
     */
    public void bindItems(
            String groupId,
            String childId
    ) {
        this.groupId = groupId;
        this.childId = childId;
        secondRecyclerView.setVisibility(View.VISIBLE);
        secondRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        actionAdapter = new ShareAdapter();
        secondRecyclerView.addItemDecoration(
                new EdgeSpacingDecoration(
                        0,
                        DensityUtils.dpToPxInt(getContext(), 10),
                        DensityUtils.dpToPxInt(getContext(), 10)
                )
        );
        secondRecyclerView.setAdapter(actionAdapter);

        TextRangeBean copyBean = new TextRangeBean("复制链接", R.drawable.iv_big_share_copy);
        TextRangeBean exitBean = new TextRangeBean("退出", R.drawable.iv_big_share_exit);
        TextRangeBean reportBean = new TextRangeBean("举报", R.drawable.iv_big_share_report);
        actionAdapter.addItem(copyBean);
        // Exit is offered only when the account has exactly one child, so the row holds either
        // two or three items.
        if (CollectionUtils.sizeOf(UserManager.getInstance().getChildren()) == 1) {
            actionAdapter.addItem(exitBean);
        }
        actionAdapter.addItem(reportBean);

        actionAdapter.notifyDataSetChanged();
        // The listener is attached after the items are added. onItemClick uses its third argument
        // as the adapter index.
        actionAdapter.setOnItemClickListener(secondRecyclerView, this::onItemClick);
    }
}
