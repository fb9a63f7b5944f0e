/*
 * Shows a horizontal strip of recommended teachers: a 92 dp-high RecyclerView centred vertically
 * over a 1 dp bottom divider, with each item a 65 dp circular avatar above a name. setData fills
 * the adapter, and tapping an item opens AdultActivity with that teacher's display id. The adapter
 * is removed on detach and put back on attach. As an OffsetListener the whole strip is shifted
 * vertically by the reported scroll offset.
 */
package com.ixrorel.promise.widgets.university;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dimen.DensityUtils;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;

import com.facebook.drawee.drawable.ScalingUtils;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AdultActivity;
import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import app.recycler.LoadMoreAdapter;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import ui.scroll.OffsetListener;

public class RecommendedTeacherWidget extends FrameLayout implements OffsetListener {

    public RecyclerView recyclerView;

    public TeacherAdapter adapter = new TeacherAdapter();

    /**
     * Disposed when the view detaches from the window.
     */
    public Disposable disposable;

    public RecommendedTeacherWidget(@NonNull Context context) {
        this(context, null, 0);
    }

    public RecommendedTeacherWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendedTeacherWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The list is a fixed 92 dp high, filling the width.
        LayoutParams recyclerLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPxInt(context, 92)
        );
        recyclerLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(recyclerView = new RecyclerView(context), recyclerLayoutParams);
        LayoutParams dividerLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPxInt(context, 1)
        );
        dividerLayoutParams.gravity = Gravity.BOTTOM;
        View divider = new View(context);
        divider.setBackgroundResource(R.drawable.shape_divider_1a334054);
        addView(divider, dividerLayoutParams);
        int dp16 = DensityUtils.dpToPxInt(context, 16);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Item spacing comes from two decorations, one using 22 dp and one using 16 dp.
        recyclerView.addItemDecoration(new StartSpacingDecoration(0, DensityUtils.dpToPxInt(context, 22)));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(0, dp16, dp16));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(recyclerView, this::onItemClick);
    }

    // handle item bean
    private void onItemClick(int position, View view, int itemId) {
        UniversityAuthorBean teacherBean = adapter.getItem(itemId);
        // A null bean at that index leaves the click without effect.
        if (teacherBean != null) {
            Intent intent = new Intent(getContext(), AdultActivity.class);
            intent.putExtra("userId", teacherBean.getDisplayId());
            getContext().startActivity(intent);
        }
    }

    public void setData(List<UniversityAuthorBean> teacherBeanList) {
        // A null list leaves the adapter as it is; notifyDataSetChanged then redraws every row.
        if (teacherBeanList == null)
            return;
        adapter.addAllItems(teacherBeanList);
        adapter
                .notifyDataSetChanged();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Puts back the adapter removed in onDetachedFromWindow so items show again after
        // reattach.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (disposable != null) {
            disposable.dispose();
        }
        // Clearing the adapter makes the RecyclerView remove and recycle its item views while
        // detached.
        recyclerView.setAdapter(null);
        super.onDetachedFromWindow();
    }

    public class TeacherAdapter extends LoadMoreAdapter<UniversityAuthorBean, TeacherAdapter.TeacherViewHolder> {

        @Override
        public void bindItem(@NonNull TeacherViewHolder holder, int itemViewType, int position, @NonNull List<Object> payloads) {
            UniversityAuthorBean teacherBean = getItem(position);
            // Rows without a bean are left unbound.
            if (teacherBean == null) {
                return;
            }
            // The image is loaded only when the avatar and its URL holder are present.
            if (teacherBean.getAvatar() != null) {
                holder.avatarView.setImageURI(teacherBean.getAvatar().getUrl());
            }

            // The label prefers the authorInfo description and falls back to the display name.
            if (teacherBean.getAuthorInfo() != null) {
                holder.nameView.setText(teacherBean.getAuthorInfo().getDescription());
            } else {
                holder.nameView.setText(teacherBean.getDisplayName());
            }
        }

        @Override
        public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
            // Only the empty vertical root is built here; TeacherViewHolder adds the avatar and
            // name.
            LinearLayout layoutItem = new LinearLayout(viewGroup.getContext());
            layoutItem.setOrientation(LinearLayout.VERTICAL);

            return new TeacherViewHolder(layoutItem);
        }

        public class TeacherViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView avatarView;
            public TextView nameView;

            public TeacherViewHolder(@NonNull LinearLayout layoutItem) {
                super(layoutItem);
                int wp = DensityUtils.dpToPxInt(layoutItem.getContext(), 65);
                LinearLayout.LayoutParams avatarLayoutParams = new LinearLayout.LayoutParams(wp, wp);
                // Avatars are cropped to fill, drawn as circles and show a colour placeholder
                // until loaded.
                GenericDraweeHierarchy accountLevelHierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                        .setPlaceholderImage(R.color.color_black_05)
                        .setRoundingParams(RoundingParams.asCircle())
                        .build();
                avatarView = new SimpleDraweeView(layoutItem.getContext());
                avatarView.setHierarchy(accountLevelHierarchy);

                layoutItem.addView(avatarView, avatarLayoutParams);

                // The name is as wide as the avatar, so long text wraps under it, 10 dp below.
                LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(wp, LinearLayout.LayoutParams.WRAP_CONTENT);
                nameLayoutParams.topMargin = DensityUtils.dpToPxInt(layoutItem.getContext(), 10);
                nameView = new TextView(layoutItem.getContext());
                nameView.setId(R.id.tv_name);
                nameView.setTextColor(0xB3334054);
                nameView.setTextSize(13);
                nameView.setGravity(Gravity.CENTER_HORIZONTAL);
                layoutItem.addView(nameView, nameLayoutParams);

                layoutItem.setOnClickListener(v -> onItemClick(0, this, layoutItem));
            }
        }
    }

    @Override
    public void onOffsetChanged(int offset) {
        // A positive offset moves the strip up by that many pixels.
        setTranslationY(-offset);
    }

    @Override
    public void onOffsetReset(int offset) {
        setTranslationY(offset);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }
}
