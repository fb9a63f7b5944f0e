/*
 * Shows pending content uploads, each with a cover, a name and either a progress bar or an error
 * state with restart and delete buttons. Each draft's summary is JSON that Gson parses into a task
 * or a shop item, chosen by the draft's code; that choice sets the name prefix and the cover
 * source. Upload state comes from progressByPosition, which setProgress fills: -1 means failed,
 * and any other value is a percentage. Delete and restart clicks both report type 0 with the
 * button's view, so the listener tells them apart by view.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShopBean;
import com.ixrorel.promise.beans.task.TaskBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.bean.ContentDraft;
import app.json.GsonProvider;
import app.view.ViewInflater;

public class VideoUploadAdapter extends LoadMoreAdapter<ContentDraft, VideoUploadAdapter.UploadViewHolder> {

    /**
     * Keyed by outer position. A missing entry leaves the row's progress and error views as they
     * were.
     */
    public Map<Integer, Integer> progressByPosition = new HashMap<>();

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new UploadViewHolder(ViewInflater.inflate(parent, R.layout.item_video_upload, parent, false));
    }

    @Override
    public void bindItem(@NonNull UploadViewHolder holder, int innerPosition, int outerPosition, @NonNull List<Object> payloads) {
        ContentDraft upload = getItem(outerPosition);
        Type type;
        // Code 1 parses the summary as a TaskBean and code 2 as a ShopBean; any other code leaves
        // the name and cover untouched.
        if (upload.getCode() == 1) {
            // The anonymous TypeToken subclass captures the full Type for Gson; for these
            // non-generic classes it matches the class itself.
            type = new TypeToken<TaskBean>() {
            }.getType();
            // GsonProvider.createGson is called again on every bind.
            final TaskBean taskBean = GsonProvider.createGson().fromJson(upload.getSummary(), type);

            holder.getNameText().setText(String.format(Locale.CHINA, "任务：%s", taskBean.getName()));
            // Covers are optional; without them the cover view keeps whatever it showed before.
            if (taskBean.getCovers() != null)
                holder.getCoverImage().setImageURI(taskBean.getCovers().getUrl());

        } else if (upload.getCode() == 2) {
            type = new TypeToken<ShopBean>() {
            }.getType();
            ShopBean shop = GsonProvider.createGson().fromJson(upload.getSummary(), type);

            holder.getNameText().setText(String.format(Locale.CHINA, "兑换：%s", shop.getName()));
            if (shop.getCoverData() != null)
                holder.getCoverImage().setImageURI(shop.getCoverData().getUrl());
        }

        // Any non-null value other than -1 is the progress, so 40 fills the bar to 40 and shows
        // "40%". The doubled % in the format prints one literal percent sign.
        if (progressByPosition.get(outerPosition) != null
                && progressByPosition.get(outerPosition) != -1) {
            holder.getProgressBar().setProgress(progressByPosition.get(outerPosition));
            holder.getProgressText().setText(String.format(Locale.CHINA, "%d%%", progressByPosition.get(outerPosition)));

            holder.getProgressBar().setVisibility(View.VISIBLE);
            holder.getProgressText().setVisibility(View.VISIBLE);
            // While uploading, the error text and both buttons are hidden, so only the progress
            // shows.
            holder.getErrorText().setVisibility(View.GONE);
            holder.getRestartButton().setVisibility(View.GONE);
            holder.getDeleteButton().setVisibility(View.GONE);
        } else if (progressByPosition.get(outerPosition) != null
                && progressByPosition.get(outerPosition) == -1) {
            // A value of -1 switches the row to the failed state: progress hidden, error text and
            // both actions shown.
            holder.getProgressBar().setVisibility(View.GONE);
            holder.getProgressText().setVisibility(View.GONE);
            holder.getErrorText().setVisibility(View.VISIBLE);
            holder.getRestartButton().setVisibility(View.VISIBLE);
            holder.getDeleteButton().setVisibility(View.VISIBLE);
        }
    }

    public class UploadViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;

        public SimpleDraweeView coverImage;

        public TextView progressText;

        public TextView errorText;

        public ProgressBar progressBar;

        public ImageButton deleteButton;

        public ImageButton restartButton;

        public UploadViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            nameText = itemView.findViewById(R.id.tv_name);
            progressText = itemView.findViewById(R.id.tv_progress);
            progressBar = itemView.findViewById(R.id.progress_bar);
            errorText = itemView.findViewById(R.id.tv_error);
            restartButton = itemView.findViewById(R.id.ib_restart);
            deleteButton = itemView.findViewById(R.id.ib_delete);

            deleteButton.setOnClickListener(this::onDeleteClick);
            restartButton.setOnClickListener(this::onRestartClick);
        }

        private void onDeleteClick(View view) {
            onItemClick(0, UploadViewHolder.this, deleteButton);
        }

        private void onRestartClick(View view) {
            onItemClick(0, UploadViewHolder.this, restartButton);
        }

        public TextView getNameText() {
            return nameText;
        }

        public SimpleDraweeView getCoverImage() {
            return coverImage;
        }

        public ProgressBar getProgressBar() {
            return progressBar;
        }

        public TextView getProgressText() {
            return progressText;
        }

        public TextView getErrorText() {
            return errorText;
        }

        public ImageButton getRestartButton() {
            return restartButton;
        }

        public ImageButton getDeleteButton() {
            return deleteButton;
        }
    }

    public void setProgress(int position, int progress) {
        // Only records the value. The row shows it once it is rebound, for example through
        // notifyItemChanged(position).
        progressByPosition.put(position, progress);
    }
}
