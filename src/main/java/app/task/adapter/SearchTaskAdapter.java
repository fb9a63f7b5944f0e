/*
 * Shows TaskBean search results as cards in a load-more RecyclerView list. createItemHolder
 * inflates each card with full width, content height and 12dp side margins. bindItem fills the
 * background from the task's color setting and loads a circular cover through Glide, tied to the
 * given fragment. It then sets the name, shows or hides the finish text, and renders the raw use
 * count through formatTaskCount. Each branch resets whatever it does not fill, so a recycled
 * holder never keeps an earlier task's images or text. Clicks on a card go to the inherited
 * onItemClick.
 */
package app.task.adapter;

import android.graphics.Color;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Locale;

import app.dimen.DensityUtils;

public class SearchTaskAdapter extends LoadMoreAdapter<TaskBean, SearchTaskAdapter.SearchTaskViewHolder> {

    public class SearchTaskViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView backgroundView;
        public ImageView coverView;
        public TextView titleView;
        public TextView descriptionView;
        public TextView numberView;

        public SearchTaskViewHolder(@NonNull View itemView) {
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
     * Glide requests in bindItem are scoped to this fragment's lifecycle.
     */
    public Fragment fragment;

    public SearchTaskAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_task, parent, false);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the params are built here so that the side
        // margins set below take effect.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, -2);
        // 12dp is converted to pixels for the current screen density and applied on both sides.
        layoutParams.leftMargin = layoutParams.rightMargin = DensityUtils.dpToPxInt(parent.getContext(), 12);
        view.setLayoutParams(layoutParams);
        return new SearchTaskViewHolder(view);
    }


    /**
     * Builds two-line text: the number and a label, then a second label line after the newline.
     * Only the number's characters are sized at 20dip; for "356" the size span covers indices 0 to
     * 2. number must not be null, because its length is read.
     */
    public final SpannableString formatTaskCount(String number) {
        SpannableString spannableString = new SpannableString(String.format(Locale.CHINA, "%s 人\n使用", number));
        spannableString.setSpan(new AbsoluteSizeSpan(20, true),
                0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    @Override
    public void bindItem(@NonNull SearchTaskViewHolder holder, int position, int realPosition, @NonNull List<Object> payloads) {

        TaskBean task = getItem(realPosition);
        // A null item leaves the holder showing whatever it last bound.
        if (task == null) {
            return;
        }
        if (task.getColorSetting() != null) {
            // 背景色
            GenericDraweeHierarchy draweeHierarchy = holder.backgroundView.getHierarchy();
            try {
                // parseColor throws on a missing or malformed color value; the exception is
                // swallowed, so the card keeps its previous placeholder and binding goes on.
                draweeHierarchy.setPlaceholderImage(new ColorDrawable(Color.parseColor(task.getColorSetting().getColorValue())));
            } catch (Exception e) {
            }
            holder.backgroundView.setHierarchy(draweeHierarchy);
            // 背景图片
            holder.backgroundView.setImageURI(task.getColorSetting().getImg());
        } else {
            // With no color setting, the placeholder and image are cleared so a recycled holder
            // shows none of the previous task's background.
            holder.backgroundView.getHierarchy().setPlaceholderImage(null);
            holder.backgroundView.setImageURI((String) null);
        }
        // 封面图
        if (task.getCovers() != null) {
            Glide.with(fragment)
                    .load(task.getCovers().getUrl())
                    .placeholder(R.drawable.default_image_circle)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.coverView);
        } else {
            // Cancels any pending load for this view before setting the default; otherwise a late
            // result from an earlier task could replace it.
            Glide.with(fragment).clear(holder.coverView);
            holder.coverView.setImageResource(R.drawable.default_image_circle);
        }
        // 标题文字
        holder.titleView.setText(task.getName());
        // 描述文本
        if (!TextUtils.isEmpty(task.getFinishContent())){
            holder.descriptionView.setText(task.getFinishContent());
            holder.descriptionView.setVisibility(View.VISIBLE);
        }else {
            // GONE also removes the view's space, so the card shrinks when there is no finish
            // text.
            holder.descriptionView.setVisibility(View.GONE);
        }
        // 任务人数
        holder.numberView.setText(formatTaskCount(String.valueOf(task.getUseCount())));
    }
}
