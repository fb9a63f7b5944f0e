/*
 * Shows search results as cards in a load-more RecyclerView list, where each SearchTaskBean wraps
 * a TaskBean. createItemHolder inflates each card with full width, content height and 12dp side
 * margins. bindItem takes the background, cover, name and finish text from the wrapped task. The
 * use count comes from the wrapper itself, is passed through NumberFormatter.formatWanInt and is
 * styled by formatTaskCount. The activity handed to the constructor serves two roles: it supplies
 * the assets for the DIN typeface loaded once there, and it scopes every Glide request. Clicks on
 * a card go to the inherited onItemClick.
 */
package app.task.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import app.util.TypefaceSpan;
import app.dimen.DensityUtils;
import app.display.NumberFormatter;
import app.task.SearchTaskBean;

import java.util.List;
import java.util.Locale;

public class SearchTaskWrapperAdapter extends LoadMoreAdapter<SearchTaskBean, SearchTaskWrapperAdapter.SearchTaskWrapperViewHolder> {

    public class SearchTaskWrapperViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView backgroundView;
        public ImageView coverView;
        public TextView titleView;
        public TextView descriptionView;
        public TextView numberView;

        public SearchTaskWrapperViewHolder(@NonNull View itemView) {
            super(itemView);
            backgroundView = itemView.findViewById(R.id.iv_background);
            coverView = itemView.findViewById(R.id.iv_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            descriptionView = itemView.findViewById(R.id.tv_description);
            numberView = itemView.findViewById(R.id.tv_number);


            // The whole card is the click target, so the view passed on is the card itself.
            itemView.setOnClickListener(view -> onClicked(view));
        }

        private void onClicked(View itemView) {
            // Forwards to the inherited onItemClick with 0 as the first argument, along with this
            // holder and the card view.
            onItemClick(0, this, itemView);
        }
    }

    /**
     * Supplies the assets for the font and the lifecycle for Glide loads.
     */
    public Activity activity;
    /**
     * Stays null when the font could not be loaded; formatTaskCount checks for that.
     */
    public Typeface typeface;

    public SearchTaskWrapperAdapter(Activity activity) {
        this.activity = activity;
        try {
            // Loaded once per adapter rather than once per bind; if reading the asset fails, the
            // exception is printed and cards fall back to the default font.
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/DIN-Bold.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_task, parent, false);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the params are built here so that the side
        // margins set below take effect.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, -2);
        layoutParams.leftMargin = layoutParams.rightMargin = DensityUtils.dpToPxInt(parent.getContext(), 12);
        view.setLayoutParams(layoutParams);
        return new SearchTaskWrapperViewHolder(view);
    }


    /**
     * Builds two-line text: the number and a label, then a second label line after the newline.
     * The number's characters get 20dip size and, when loaded, the bold typeface; for "12" both
     * spans cover indices 0 and 1. number must not be null, because its length is read.
     */
    public final SpannableString formatTaskCount(String number) {
        SpannableString spannableString = new SpannableString(String.format(Locale.CHINA, "%s 人\n使用", number));
        spannableString.setSpan(new AbsoluteSizeSpan(20, true),
                0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (typeface != null) {
            // EXCLUSIVE_INCLUSIVE would also give the typeface to text inserted right after the
            // number. With no insertions, it covers the same characters as the size span.
            spannableString.setSpan(new TypefaceSpan(typeface), 0, number.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }


    @Override
    public void bindItem(@NonNull SearchTaskWrapperViewHolder holder, int position, int realPosition, @NonNull List<Object> payloads) {

        // The count shown later is read from this wrapper, not from the wrapped task.
        SearchTaskBean searchTask = getItem(realPosition);
        if (searchTask == null) {
            return;
        }
        TaskBean task = getItem(realPosition).getTask();
        // A wrapper without a task draws nothing and leaves the holder's previous content.
        if (task == null) {
            return;
        }
        if (task.getColorSetting() != null) {
            // 背景色
            GenericDraweeHierarchy draweeHierarchy = holder.backgroundView.getHierarchy();
            try {
                // parseColor throws on a missing or malformed color value; the exception is
                // swallowed, so the placeholder stays as it was and binding goes on.
                draweeHierarchy.setPlaceholderImage(new ColorDrawable(Color.parseColor(task.getColorSetting().getColorValue())));
            } catch (Exception e) {
            }
            holder.backgroundView.setHierarchy(draweeHierarchy);
            // 背景图片
            holder.backgroundView.setImageURI(task.getColorSetting().getImg());
        }
        // 封面图
        if (task.getCovers() != null) {
            Glide.with(activity)
                    .load(task.getCovers().getUrl())
                    .placeholder(R.drawable.default_image_circle)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.coverView);
        }
        // 标题文字
        holder.titleView.setText(task.getName());
        // 描述文本
        if (!TextUtils.isEmpty(task.getFinishContent())) {
            holder.descriptionView.setText(task.getFinishContent());
            holder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the view's space, so the card shrinks when there is no finish
            // text.
            holder.descriptionView.setVisibility(View.GONE);
        }
        // 任务人数
        holder.numberView.setText(formatTaskCount(NumberFormatter.formatWanInt(searchTask.getUseCount())));
    }
}
