/*
 * Lets the user pick one of three statuses for a group post in a bottom sheet, then sends the
 * choice to the server. setContentLayout builds the full-width bottom window and the list,
 * bindData fills the list and marks the post's current status, and initData wires the cancel text
 * and item taps. A tap submits an UpdateMomentStatusRequest. Only on success is the new status
 * written back to the shared post object and the dialog closed.
 */
package app.share;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.group.GroupNewsBean;

import app.adapter.PrivacyAdapter;
import app.core.BaseDialog;
import app.dimen.DeviceUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.request3.UpdateMomentStatusRequest;
import toast.ToastUtil;

public class PowerSetDialog extends BaseDialog {

    public PrivacyAdapter adapter;
    public RecyclerView recyclerView;
    public TextView cancelText;
    public GroupNewsBean news;
    public String extraText;

    public PowerSetDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setContentLayout() {

        setContentView(R.layout.dialog_power_set);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogBottom);
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = 0;
            // Setting the width to the screen width in pixels makes the sheet span the display. A
            // y of 0 keeps it flush with the bottom edge under the BOTTOM gravity.
            params.width = DeviceUtils.getDisplayMetrics(getContext()).widthPixels;
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setAttributes(params);
        }

        recyclerView = findViewById(R.id.recyclerview1);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new PrivacyAdapter();
        recyclerView.setAdapter(adapter);
        cancelText = findViewById(R.id.tv_cancel);
    }

    @Override
    public void initView() {
    }

    /**
     * Adds three fixed labels and uses the post's status directly as the selected index. A null
     * post leaves the selection unset, and submitStatus needs news, so a post must be bound before
     * any item is tapped.
     */
    public void bindData(GroupNewsBean groupNewsBean, String extraText) {
        this.news = groupNewsBean;
        this.extraText = extraText;
        adapter.addItem("1");
        adapter.addItem("2");
        adapter.addItem("3");
        if (news != null) {
            adapter.setSelectedIndex(news.getStatus());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
        // The dialog itself is the click listener, and its onClick only dismisses, so cancelling
        // sends nothing.
        cancelText.setOnClickListener(this);
        adapter.setOnItemClickListener(recyclerView, this::onItemClick);
    }

    /**
     * The third argument from the adapter is sent unchanged as the new status.
     */
    private void onItemClick(int position, View itemView, int status) {
        submitStatus(status);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public final void submitStatus(final int status) {

        // momentId and status travel as request headers. Because the status field is updated only
        // in onSuccess, a failed request leaves the post unchanged and the dialog open, with the
        // error shown as a toast.
        BaseRequest request = new UpdateMomentStatusRequest(true);
        request.addHeader("momentId", news.getMomentId());
        request.addHeader("status", String.valueOf(status));

        HttpTool.requestWithCallback(request, new ResponseCallback<Object>() {

            @Override
            public void onStart(int type) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Object data) {
                news.setStatus(status);
                dismiss();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(getContext(), msg);
            }
        });
    }
}
