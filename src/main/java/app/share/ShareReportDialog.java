/*
 * Extends the typed share sheet with a second row holding a single report item. setContentLayout
 * builds the base layout first and then this row, because the row uses secondRecyclerView from the
 * base layout. Tapping the item only shows a confirmation toast and closes the dialog; no request
 * is sent.
 */
package app.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShareDefaultBean;

import app.adapter.ShareAdapter;
import app.bean.TextRangeBean;
import app.dimen.DensityUtils;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.OnItemClickListener;

import toast.ToastUtil;

/**
 * @func share to others.
 */
public class ShareReportDialog extends TypedShareDialog {

    public ShareReportDialog(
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
        // Must follow super.setContentLayout, which provides secondRecyclerView.
        initReportList();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void initReportList() {
        secondRecyclerView.setVisibility(View.VISIBLE);
        secondRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ShareAdapter adapter2 = new ShareAdapter();
        secondRecyclerView.addItemDecoration(
                new EdgeSpacingDecoration(
                        0,
                        DensityUtils.dpToPxInt(getContext(), 10),
                        DensityUtils.dpToPxInt(getContext(), 10)
                )
        );
        secondRecyclerView.setAdapter(adapter2);
        adapter2.addItem(new TextRangeBean("举报", R.drawable.iv_big_share_report));
        adapter2.notifyDataSetChanged();
        // Attach the item click handling directly to the adapter
        RecyclerView recyclerView = secondRecyclerView;
        OnItemClickListener listener = this::onReportClick;
        // The adapter receives the recycler view and the listener through its public fields.
        // onReportClick ignores all three click arguments.
        adapter2.recyclerView = recyclerView;
        adapter2.onItemClickListener = listener;
    }

    private void onReportClick(
            int position,
            View itemView,
            int index
    ) {
        ToastUtil.show(getContext(), "举报成功");
        dismiss();
    }
}
