/*
 * Row holder for a selected task. It shows a fixed done-task background, hands the item and
 * subtitle to the upload progress widget, sets the title and finish text, gives the member widget
 * the item's finish children, and dispatches taps with index 2.
 */
package app.ranking;

import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyTaskBean;
import com.ixrorel.promise.widgets.ScoreUploadProgressWidget;
import com.ixrorel.promise.widgets.hobby.detail.PunchCardMemberWidget;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import com.facebook.common.util.UriUtil;

public class TaskDownViewHolder extends HobbyTaskViewHolder {

    public SimpleDraweeView backgroundImage;
    public TextView titleView;
    public TextView descriptionView;
    public PunchCardMemberWidget memberWidget;
    public ScoreUploadProgressWidget uploadProgress;

    public TaskDownViewHolder(@NonNull View contentView) {
        super(contentView);
        backgroundImage = contentView.findViewById(R.id.iv_background);
        uploadProgress = contentView.findViewById(R.id.widget_score_upload_progress);
        titleView = contentView.findViewById(R.id.tv_title);
        descriptionView = contentView.findViewById(R.id.tv_description);
        memberWidget = contentView.findViewById(R.id.widget_punch_card_member);
        memberWidget.setVisibility(View.VISIBLE);

        View.OnClickListener clickListener = v -> onViewClicked(v);
        // One listener serves both the member widget and the row, so either tap dispatches index 2
        // along with the view that was tapped.
        memberWidget.setOnClickListener(clickListener);
        contentView.setOnClickListener(clickListener);
    }

    @Override
    public void bind(@NonNull HobbyTaskBean item, @Nullable String subtitle, int index, @NonNull List<Object> payloadList) {
        // UriUtil turns the drawable id into a resource URI Fresco can load, so every row gets the
        // same background whatever the item.
        backgroundImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.bg_index_done_task));
        uploadProgress.bindTask(item, subtitle);
        titleView.setText(item.getName());
        descriptionView.setText(item.getFinishContent());
        memberWidget.setChildren(item.getFinishChildren());
    }

    private void onViewClicked(View view) {
        dispatchClick(2, TaskDownViewHolder.this, view);
    }
}
