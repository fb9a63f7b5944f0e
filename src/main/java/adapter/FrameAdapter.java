package adapter;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dimen.DensityUtils;

/**
 * The strip of video frames under the trim bar: one 30 dp wide picture per frame, in the order
 * they were added. Frames are decoded on a background thread and added on the main thread, each
 * with its notifyItemInserted.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameHolder> {

    public final List<Bitmap> frames = Collections.synchronizedList(new ArrayList<>());

    public void addFrame(Bitmap frame) {
        frames.add(frame);
    }

    public Bitmap getFrame(int position) {
        return frames.get(position);
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @NonNull
    @Override
    public FrameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new RecyclerView.LayoutParams(DensityUtils.dpToPxInt(parent.getContext(), 30),
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new FrameHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FrameHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(getFrame(position));
    }

    public static class FrameHolder extends RecyclerView.ViewHolder {
        public FrameHolder(@NonNull ImageView itemView) {
            super(itemView);
        }
    }
}
