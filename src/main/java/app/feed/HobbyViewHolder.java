/*
 * Shows a recommended hobby group as a feed card: a member-count label and a banner that pages by
 * itself through the group's moments. bind formats the count and builds a new GroupNewsAdapter for
 * each bind, whose HobbyBannerProvider fills every page's title and cover from the same bean.
 * unbind detaches that adapter. A tap on the card or on its button reaches the shared listener,
 * with the button as the view in both cases.
 */
package app.feed;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.FeedRecommendHobbyBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.to.aboomy.pager2banner.Banner;

import app.display.NumberFormatter;
import app.hobby.adapter.GroupNewsAdapter;
import app.recycler.DataAdapter;
import app.bean.OptionItem;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Locale;

public class HobbyViewHolder extends BaseViewHolder{

    public final TextView tvNumber;
    public final Banner banner;

    public HobbyViewHolder(@NonNull View itemView) {
        super(itemView);
        banner = itemView.findViewById(R.id.list_icons);
        tvNumber = itemView.findViewById(R.id.tv_number);

        // The button label is set once here because bind never changes it. A tap on the whole card
        // goes through onSeeClick with this button, so the listener gets the same view whichever
        // one was tapped.
        TextView btnSee = itemView.findViewById(R.id.btn_see);
        btnSee.setText("进入兴趣组");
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
        // The cast requires this holder to be bound only to items whose data is a
        // FeedRecommendHobbyBean. Null data returns before any view is touched, so the views keep
        // what an earlier bind left.
        FeedRecommendHobbyBean item = (FeedRecommendHobbyBean) option.getData();
        if (item == null) {
            return;
        }

        tvNumber.setText(String.format(Locale.CHINA, "%s名成员", NumberFormatter.formatCompact(item.getMemberCount())));

        DataAdapter adapter = new GroupNewsAdapter(new HobbyBannerProvider(item));
        // The moments are assigned before the adapter is attached, so the list is already in place
        // when the banner takes the adapter.
        adapter.items = item.getMoments();
        banner.setAdapter(adapter);
        // Swiping is turned off, so pages move only through the auto-play set up in the
        // constructor.
        banner.getViewPager2().setUserInputEnabled(false);

    }

    @Override
    public void unbind() {
        banner.setAdapter(null);
    }

    public static class HobbyBannerProvider implements GroupNewsAdapter.GroupNewsListener {

        public final FeedRecommendHobbyBean bean;

        public HobbyBannerProvider(FeedRecommendHobbyBean bean) {
            this.bean = bean;
        }

        @Override
        public void onTitleBound(TextView textView) {
            textView.setText(bean.getGroupName());
        }

        @Override
        public void onCoverBound(TextView textView, SimpleDraweeView coverView, SimpleDraweeView blurView) {
            textView.setText(bean.getGroupName());

            // When the bean has no covers, the method returns after setting the title and leaves
            // both image views as they were. Otherwise the blur view gets an overlay from a color
            // resource and a box-blurred request for the same cover URL.
            if (bean.getCovers() == null) {
                return;
            }
            coverView.setImageURI(bean.getCovers().getUrl());
            Uri uri = Uri.parse(bean.getCovers().getUrl());
            com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = blurView.getHierarchy();
            hierarchy.setOverlayImage(coverView.getResources().getDrawable(R.color.color_black_20, null));
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setPostprocessor(new com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor(3, 10)).build();

            blurView.setImageRequest(request);

        }
    }
}
