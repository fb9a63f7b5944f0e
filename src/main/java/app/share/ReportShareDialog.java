/*
 * A typed share dialog whose second row holds one report item. setContentLayout shows the row,
 * creates a new actionAdapter with a single report entry and attaches it. initData then wires
 * clicks to handleAction. A click shows a success toast and closes the dialog, without sending any
 * request.
 */
package app.share;

import android.content.Context;
import android.view.View;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShareDefaultBean;

import app.adapter.ShareAdapter;
import app.bean.TextRangeBean;
import app.dimen.DensityUtils;
import app.recycler.EdgeSpacingDecoration;

import toast.ToastUtil;

public class ReportShareDialog extends TypedShareDialog {

    public ShareAdapter actionAdapter;

    public ReportShareDialog(Context context, int theme, ShareDefaultBean shareData, String shareType) {
        super(context, theme, shareData, shareType);
    }

    @Override
    public void initData() {
        super.initData();
        // actionAdapter is created in setContentLayout, so that must have run before this, or this line
        // throws.
        actionAdapter.setOnItemClickListener(secondRecyclerView, this::handleAction);
    }

    @Override
    public void setContentLayout() {
        super.setContentLayout();
        // The second row is shown and laid out horizontally, with 10 dp edge spacing from the
        // decoration.
        secondRecyclerView.setVisibility(View.VISIBLE);
        secondRecyclerView.setLayoutManager(new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false));

        actionAdapter = new ShareAdapter();
        secondRecyclerView.addItemDecoration(new EdgeSpacingDecoration(
                0,
                DensityUtils.dpToPxInt(getContext(), 10),
                DensityUtils.dpToPxInt(getContext(), 10)));
        secondRecyclerView.setAdapter(actionAdapter);
        TextRangeBean reportItem = new TextRangeBean("举报", R.drawable.iv_big_share_report);
        actionAdapter.addItem(reportItem);
        actionAdapter.notifyDataSetChanged();
    }

    private void handleAction(int itemType, View itemView, int position) {
        // Ignores the position, so any item in the row reports; only one item is ever added.
        ToastUtil.show(getContext(), "举报成功");
        dismiss();
    }
}
