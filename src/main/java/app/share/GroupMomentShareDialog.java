/*
 * A share dialog for a group moment that adds a second row of action items. The items depend on
 * whether the logged-in user wrote the moment and on isOpen. bindData stores the moment and group
 * id, builds actionAdapter and routes clicks to handleAction. handleAction dispatches on the
 * clicked item's label to a clipboard copy, a visibility callback, an essence or top toggle
 * request, a delete request or a report toast. The request methods read moment, groupId and
 * actionAdapter, so bindData must run before any click. On success they update the item and the
 * bean and then dismiss. On failure nothing changes and the dialog stays open.
 */
package app.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;

import app.adapter.ShareAdapter;
import app.bean.TextRangeBean;
import app.dimen.DensityUtils;
import app.group.request.MomentEssenceRequest;
import app.group.request.MomentTopRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.request3.DeleteMomentRequest;

import java.util.Objects;

import toast.ToastUtil;
import user.UserManager;

public class GroupMomentShareDialog extends TypedShareDialog {

    /**
     * Null until bindData runs.
     */
    public GroupNewsBean moment;
    public String groupId;
    /**
     * Only ever set to true, in bindData.
     */
    public boolean isAuthor = false;
    /**
     * May be null; handleAction checks it before use. Of its methods, only onVisibilityChanged is
     * called in this class.
     */
    public OnMomentActionListener momentActionListener;

    public ShareAdapter actionAdapter;

    public GroupMomentShareDialog(Context context, int theme, ShareDefaultBean shareData, String shareType) {
        super(context, theme, shareData, shareType);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void setContentLayout() {
        super.setContentLayout();
    }

    private void handleAction(int itemType, View itemView, int position) {
        // Dispatch is by label text, so each case must match the labels set in bindData and in the
        // success handlers exactly. requireNonNull throws if an item has no text, and a label with
        // no matching case does nothing.
        switch (Objects.requireNonNull(actionAdapter.getItem(position).getText())) {
            // The three visibility labels send no request; they only notify the listener and close
            // the dialog.
            case "亲友团":
            case "私密":
            case "公开":
                if (momentActionListener != null) {
                    momentActionListener.onVisibilityChanged();
                }
                dismiss();
                break;
            case "设为精华":
                setEssence(1, position);
                break;
            case "设为置顶":
                setTop(1, position);
                break;
            case "复制链接":
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is labelled "url" and holds the share URL from shareData.
                ClipData clip = ClipData.newPlainText("url", shareData.getShareUrl());
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(clip);
                }
                ToastUtil.show(getContext(), "复制成功");
                dismiss();
                break;
            case "取消置顶":
                setTop(0, position);
                break;
            case "取消精华":
                setEssence(0, position);
                break;
            case "删除":
                // Delete sends only momentId. Remove also sends groupId, when one is set.
                removeMoment(false);
                break;
            case "移除":
                removeMoment(true);
                break;
            case "举报":
                ToastUtil.show(getContext(), "举报成功");
                dismiss();
                break;
        }
    }

    public final void removeMoment(boolean isRemoveGroup) {
        BaseRequest request = new DeleteMomentRequest(true);
        request.addHeader("momentId", moment.getMomentId());
        // TextUtils.isEmpty treats null as empty, so a null groupId is never sent.
        if (isRemoveGroup && !TextUtils.isEmpty(groupId))
            request.addHeader("groupId", groupId);
        HttpTool.requestWithCallback(request, new ResponseCallback<Boolean>() {
            @Override
            public void onStart(int type) {

            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(Boolean data) {
                // The Boolean result is not inspected; reaching onSuccess is enough to close the
                // dialog.
                dismiss();
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * Call once per dialog. Each call adds another spacing decoration and replaces actionAdapter, which
     * handleAction and the request callbacks read.
     */
    public void bindData(GroupNewsBean newsBean, String groupId, boolean isOpen) {
        moment = newsBean;
        this.groupId = groupId;
        // The moment's author id is compared with the logged-in user's id; equal ids mark this
        // user as the author.
        if (newsBean.getUserId().equals(UserManager.getInstance().getUser().getUserId())) {
            isAuthor = true;
        }


        secondRecyclerView.setVisibility(View.VISIBLE);
        secondRecyclerView.setLayoutManager(new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false));

        actionAdapter = new ShareAdapter();
        secondRecyclerView.addItemDecoration(new EdgeSpacingDecoration(
                0,
                DensityUtils.dpToPxInt(getContext(), 10),
                DensityUtils.dpToPxInt(getContext(), 10)
        ));
        secondRecyclerView.setAdapter(actionAdapter);

        TextRangeBean copyItem = new TextRangeBean("复制链接", R.drawable.iv_big_share_copy);

        // 设为精华
        TextRangeBean essenceItem = new TextRangeBean(
                newsBean.isEssence() ? "取消精华" : "设为精华",
                R.drawable.iv_big_share_essenc,
                R.drawable.iv_big_share_cancel_essenc,
                newsBean.isEssence()
        );
        // 设为置顶
        TextRangeBean topItem = new TextRangeBean(
                newsBean.isTop() ? "取消置顶" : "设为置顶",
                R.drawable.iv_big_share_top,
                R.drawable.iv_big_share_cancel_top,
                newsBean.isTop()
        );
        // 删除
        TextRangeBean deleteItem = new TextRangeBean("删除", R.drawable.iv_big_share_delete);
        //移除
        TextRangeBean removeItem = new TextRangeBean(
                "移除", R.drawable.iv_big_share_delete
        );
        // 可见性
        String value = "公开";
        // A status of 1 gives 亲友团 and 2 gives 私密. Any other status keeps 公开, while the boolean
        // below is true for any non-zero status.
        if (newsBean.getStatus() == 1) {
            value = "亲友团";
        } else if (newsBean.getStatus() == 2) {
            value = "私密";
        }
        TextRangeBean visibilityItem = new TextRangeBean(
                value,
                R.drawable.iv_big_share_power_open,
                R.drawable.iv_big_share_power_close,
                newsBean.getStatus() != 0
        );
        // 举报
        TextRangeBean reportItem = new TextRangeBean("举报", R.drawable.iv_big_share_report);

        // Four layouts. Closed and author gives copy, visibility, delete. Closed and not author
        // gives copy, report. Open and author gives copy, essence, top, visibility, delete. Open
        // and not author gives copy, essence, top, remove, report.
        if (!isOpen && isAuthor) {
            actionAdapter.addItem(copyItem);
            actionAdapter.addItem(visibilityItem);
            actionAdapter.addItem(deleteItem);
        } else if (!isOpen && !isAuthor) {
            actionAdapter.addItem(copyItem);
            actionAdapter.addItem(reportItem);
        } else if (isOpen && isAuthor) {
            actionAdapter.addItem(copyItem);
            actionAdapter.addItem(essenceItem);
            actionAdapter.addItem(topItem);
            actionAdapter.addItem(visibilityItem);
            actionAdapter.addItem(deleteItem);
        } else {
            actionAdapter.addItem(copyItem);
            actionAdapter.addItem(essenceItem);
            actionAdapter.addItem(topItem);
            actionAdapter.addItem(removeItem);
            actionAdapter.addItem(reportItem);
        }
        actionAdapter.notifyDataSetChanged();
        // Positions passed to handleAction index this list as built above.
        actionAdapter.setOnItemClickListener(secondRecyclerView, this::handleAction);
    }

    /**
     * 设为或取消精华
     */
    public final void setEssence(int written, final int itemPosition) {
        BaseRequest request = new MomentEssenceRequest();
        request.addHeader("essence", String.valueOf(written));
        request.addHeader("groupId", groupId);
        request.addHeader("momentId", moment.getMomentId());
        request.addHeader("groupMomentId", moment.getGroupMomentId());
        HttpTool.requestWithCallback(request, new ResponseCallback<Object>() {
            @Override
            public void onStart(int type) {

            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(Object data) {
                // Example: after a successful set (written 1), the item reads 取消精华, so the next
                // click sends 0.
                if (written == 1) {
                    actionAdapter.getItem(itemPosition).setText("取消精华");
                    actionAdapter.getItem(itemPosition).setEnabled(true);
                } else {
                    actionAdapter.getItem(itemPosition).setText("设为精华");
                    actionAdapter.getItem(itemPosition).setEnabled(false);
                }
                actionAdapter.notifyItemChanged(itemPosition);
                // The bean's flag is toggled, not set from written. It stays correct because the
                // clicked label was derived from that same flag.
                moment.setEssence(!moment.isEssence());
                dismiss();
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * 设为或取消置顶
     */
    public final void setTop(int written, final int itemPosition) {
        // Mirrors setEssence, using the top header and the top labels and flag.
        BaseRequest request = new MomentTopRequest();
        request.addHeader("top", String.valueOf(written));
        request.addHeader("groupId", groupId);
        request.addHeader("momentId", moment.getMomentId());
        request.addHeader("groupMomentId", moment.getGroupMomentId());
        HttpTool.requestWithCallback(request, new ResponseCallback<Object>() {
            @Override
            public void onStart(int type) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Object data) {
                if (written == 1) {
                    actionAdapter.getItem(itemPosition).setText("取消置顶");
                    actionAdapter.getItem(itemPosition).setEnabled(true);
                } else {
                    actionAdapter.getItem(itemPosition).setText("设为置顶");
                    actionAdapter.getItem(itemPosition).setEnabled(false);
                }
                actionAdapter.notifyItemChanged(itemPosition);
                moment.setTop(!moment.isTop());
                dismiss();
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * Of these methods, only onVisibilityChanged is invoked in this class.
     */
    public interface OnMomentActionListener {

        void onDeleted(int position);

        void onUpdated(GroupNewsBean moment, int position);

        void onVisibilityChanged();

    }

    public void setActionListener(OnMomentActionListener listener) {
        this.momentActionListener = listener;
    }

}
