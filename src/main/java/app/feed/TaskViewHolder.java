/*
 * Shows a recommended task as a feed card laid out like the hobby card: a user-count label and an
 * auto-paging banner of the task's moments. bind creates a GroupNewsAdapter for each bind, with a
 * TaskBannerProvider over the same bean, and unbind detaches it. A tap on the card or on its
 * button reaches the listener, with the button as the view in both cases.
 */
package app.feed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.FeedRecommendTaskBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.to.aboomy.pager2banner.Banner;

import app.display.NumberFormatter;
import app.hobby.adapter.GroupNewsAdapter;
import app.recycler.DataAdapter;
import app.bean.OptionItem;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

public class TaskViewHolder extends BaseViewHolder{

    public final TextView tvNumber;
    public final Banner banner;

    public TaskViewHolder(@NonNull View itemView) {
        super(itemView);
        banner = itemView.findViewById(R.id.list_icons);
        tvNumber = itemView.findViewById(R.id.tv_number);

        TextView btnSee = itemView.findViewById(R.id.btn_see);
        btnSee.setText("查看任务");
        itemView.setOnClickListener(v -> onSeeClick(btnSee, v));

        btnSee.setOnClickListener(this::onItemClick);
        banner.setAutoPlay(true);
        banner.setAutoTurningTime(3000);
    }

    private void onSeeClick(TextView textView,View view) {
        if (listener != null) {
            listener.onItemChildClick(0,this,textView);
        }
    }

    private void onItemClick(View view) {
        if (listener != null) {
            listener.onItemChildClick(0,this,view);
        }
    }

    @Override
    public void bind(OptionItem option, int position, @NonNull List<Object> payloads) {
        // Null data returns before any view is updated. Non-null data must be a
        // FeedRecommendTaskBean, or the cast fails.
        FeedRecommendTaskBean item = (FeedRecommendTaskBean) option.getData();
        if (item == null) {
            return;
        }

        tvNumber.setText(String.format(Locale.CHINA, "%s人使用", NumberFormatter.formatCompact(item.getTaskMemberCount())));

        DataAdapter adapter = new GroupNewsAdapter(new TaskBannerProvider(item));
        adapter.items = item.getMoments();
        banner.setAdapter(adapter);
        // Swiping is disabled, so pages move only through the auto-play set up in the constructor.
        banner.getViewPager2().setUserInputEnabled(false);

    }

    @Override
    public void unbind() {
        banner.setAdapter(null);
    }

    public static class TaskBannerProvider implements GroupNewsAdapter.GroupNewsListener {

        public final FeedRecommendTaskBean bean;

        public TaskBannerProvider(FeedRecommendTaskBean bean) {
            this.bean = bean;
        }

        @Override
        public void onTitleBound(TextView textView) {
            textView.setText(bean.getName());
        }

        @Override
        public void onCoverBound(TextView textView, SimpleDraweeView coverView, SimpleDraweeView blurView) {
            textView.setText(bean.getName());

            // Without covers, the method stops after the title and leaves the cover and background
            // views unchanged.
            if (bean.getCovers() == null) {
                return;
            }

            coverView.setImageURI(bean.getCovers().getUrl());

            // The background view uses the color setting rather than a blur: the parsed color
            // becomes the placeholder while the setting's image loads. A color string that fails
            // to parse is ignored, and the image still loads.
            if (bean.getColorSetting() != null) {
                com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = blurView.getHierarchy();
                try {
                    hierarchy.setPlaceholderImage(new ColorDrawable(Color.parseColor(bean.getColorSetting().getColorValue())));
                } catch (Exception ignored) {
                }
                blurView.setHierarchy(hierarchy);
                blurView.setImageURI(bean.getColorSetting().getImg());
            }
        }
    }
}
