/*
 * View holder for a finished task row. It binds a progress widget, the title and the finish text,
 * and reports row clicks through dispatchClick. Its constructor adds a thin white divider and a
 * white tag label in code and positions them with a ConstraintSet on the inflated root.
 */
package task.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.widgets.ScoreUploadProgressWidget;

import androidx.annotation.NonNull;

import app.dimen.DensityUtils;

public class DoneTaskViewHolder extends TaskViewHolder {

    public TextView titleView;
    public TextView descriptionView;

    public ScoreUploadProgressWidget progressWidget;

    public DoneTaskViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        descriptionView = itemView.findViewById(R.id.tv_description);
        progressWidget = itemView.findViewById(R.id.widget_score_upload_progress);
        // Every click from this holder reports position 0, with the holder itself and the clicked
        // view.
        itemView.setOnClickListener(this::onItemClicked);

        ConstraintSet constraintSet = new ConstraintSet();
        ConstraintLayout constraintLayout = (ConstraintLayout) itemView;
        // Cloning first copies the inflated children's constraints, so applyTo keeps them and adds
        // only the changes below. The cast above requires a ConstraintLayout root.
        constraintSet.clone(constraintLayout);

        View line = new View(itemView.getContext());
        line.setId(androidx.media.R.id.line1);
        line.setBackgroundColor(0xFFFFFFFF);
        constraintLayout.addView(line);

        TextView tagView = new TextView(itemView.getContext());
        tagView.setId(R.id.tv_tag);
        tagView.setText("已打卡");
        tagView.setTextSize(13);
        tagView.setTextColor(0xFFFFFFFF);
        constraintLayout.addView(tagView);

        // Sides: 3 top, 4 bottom, 6 start, 7 end; id 0 is the parent
        constraintSet.constrainHeight(androidx.media.R.id.line1, DensityUtils.dpToPxInt(itemView.getContext(), 44));
        constraintSet.constrainWidth(androidx.media.R.id.line1, DensityUtils.dpToPxInt(itemView.getContext(), 1));
        // The divider has a fixed 44dp height and both its top and bottom are tied to the parent,
        // so it is centred vertically. Its end sits 87dp in from the parent's end.
        constraintSet.connect(androidx.media.R.id.line1, 3, 0, 3, 0);
        constraintSet.connect(androidx.media.R.id.line1, 7, 0, 7, DensityUtils.dpToPxInt(itemView.getContext(), 87));
        constraintSet.connect(androidx.media.R.id.line1, 4, 0, 4, 0);

        constraintSet.constrainHeight(R.id.tv_tag, ViewGroup.LayoutParams.WRAP_CONTENT);
        constraintSet.constrainWidth(R.id.tv_tag, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The tag runs from the divider's end to the parent's end and from the parent's top to its
        // bottom. This centres it both ways within that 87dp strip.
        constraintSet.connect(R.id.tv_tag, 6, androidx.media.R.id.line1, 7, 0);
        constraintSet.connect(R.id.tv_tag, 3, 0, 3, 0);
        constraintSet.connect(R.id.tv_tag, 7, 0, 7, 0);
        constraintSet.connect(R.id.tv_tag, 4, 0, 4, 0);

        // Re-anchors the title's end to 8dp before the divider's start, replacing the end anchor
        // it had in the layout.
        constraintSet.connect(R.id.tv_title, 7, androidx.media.R.id.line1, 6, DensityUtils.dpToPxInt(itemView.getContext(), 8));
        constraintSet.applyTo(constraintLayout);
    }

    @Override
    public void bind(@NonNull TaskBean taskBean, Activity activity) {
        progressWidget.bindTask(taskBean, taskBean.getChildId());
        titleView.setText(taskBean.getName());
        descriptionView.setText(taskBean.getFinishContent());
    }

    private void onItemClicked(View view) {
        dispatchClick(0, this, view);
    }
}
