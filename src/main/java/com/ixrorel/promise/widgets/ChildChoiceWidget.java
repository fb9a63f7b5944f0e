/*
 * Shows a horizontal list of children, each as a round avatar plus a name, inside a RecyclerView
 * that this widget creates itself. ChildAdapter keeps one selected index and marks that row
 * selected, which switches the selector background and text colour. A row click travels from
 * ItemHolder through dispatchItemClick to the listener installed in the constructor. That listener
 * moves the selection and reports the new position and child to OnChildChangedListener.
 * selectChild can replay that path for a visible row or move the highlight silently, and getChild
 * reads the current selection back.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildBean;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import app.recycler.DataAdapter;
import app.recycler.OnItemClickListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import java.util.List;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;

/**
 * 宝贝选择器，水平列表
 */
public class ChildChoiceWidget extends FrameLayout {


    public RecyclerView recyclerView;
    public ChildAdapter adapter;
    public OnChildChangedListener changeListener;
    /**
     * Kept so selectChild can find a row's view on screen; it is assigned inside the
     * setLayoutManager call below.
     */
    public LinearLayoutManager layoutManager;

    public ChildChoiceWidget(@NonNull Context context) {
        this(context, null, 0);
    }

    public ChildChoiceWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChildChoiceWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 初始化RecyclerView
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adapter = new ChildAdapter();
        LinearLayoutManager layoutManager = new com.ixrorel.basic.recycler.LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(this.layoutManager = layoutManager);
        recyclerView.setAdapter(adapter);
        // Stops this list from taking part in nested scrolling with its parents.
        recyclerView.setNestedScrollingEnabled(false);
        // Runs for every row click. Positions not yet bound arrive as NO_POSITION and are ignored;
        // otherwise the highlight moves before the change listener is told.
        adapter.setOnItemClickListener(recyclerView, (action, v, position) -> {
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            adapter.setSelectedPosition(position);
            if (changeListener != null) {
                changeListener.onChildChanged(position, adapter.getItem(position));
            }
        });
    }

    /**
     * With dispatch true, the click is replayed on the row view so the change listener fires too,
     * but only if that row is laid out; an off-screen position changes nothing. With dispatch
     * false, the highlight moves with no callback.
     */
    public void selectChild(int position, boolean dispatch) {
        if (dispatch) {
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                view.callOnClick();
            }
        } else {
            adapter.setSelectedPosition(position);
        }
    }

    /**
     * Replaces all items, and null gives an empty list. The selected index is kept, so after
     * shrinking from three children with index 2 selected to two, getChild returns null until
     * something is selected again.
     */
    public <T extends ChildBean> void setChildren(List<T> children) {
        adapter.clearItems();
        if (children != null) {
            adapter.addAllItems(children);
        }
        adapter.notifyDataSetChanged();
    }

    public void addDecoration(@NonNull RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public @Nullable
    ChildBean getChild() {
        return adapter.getSelectedChild();
    }

    public void setChangedListener(OnChildChangedListener changedListener) {
        this.changeListener = changedListener;
    }

    public static class ChildAdapter extends DataAdapter<ChildBean, ChildAdapter.ItemHolder> {

        // 当前选中用户位置
        public int selectedPosition;

        /**
         * Selection starts at the first row, so getChild returns the first child as soon as one is
         * loaded.
         */
        public ChildAdapter() {
            this.selectedPosition = 0;
        }

        /**
         * Builds each row in code; ItemHolder finds its views through the ids set here. The
         * background and the text colour are both selector resources, so setSelected on the row
         * restyles it.
         */
        public final LinearLayout createItemView(Context context) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setBackgroundResource(R.drawable.selector_btn_create_interest_permission_bg);
            // 头像
            SimpleDraweeView imageView = new SimpleDraweeView(context);
            imageView.setId(R.id.iv_avatar);
            // Circle-cropped avatar with a plain colour placeholder, shown while the image loads
            // or when no URL is set.
            imageView.setHierarchy(GenericDraweeHierarchyBuilder.newInstance(context.getResources()).setPlaceholderImage(context.getResources().getDrawable(R.color.color_black_10)).setRoundingParams(RoundingParams.asCircle()).build());
            int avatarSize = DensityUtils.dpToPxInt(context, 30);
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(avatarSize, avatarSize);
            imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            int avatarMargin = DensityUtils.dpToPxInt(context, 4);
            // The chained assignment gives the avatar the same 4 dp margin on top, bottom and
            // left; the name's left margin supplies the gap on its right.
            imageLayoutParams.bottomMargin = imageLayoutParams.topMargin = imageLayoutParams.leftMargin = avatarMargin;
            linearLayout.addView(imageView, imageLayoutParams);
            // 宝贝姓名
            TextView textView = new TextView(context);
            textView.setId(R.id.tv_name);
            textView.setTextColor(context.getResources().getColorStateList(R.color.selector_btn_create_interest_permission));
            textView.setTextSize(13);
            LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            nameLayoutParams.leftMargin = DensityUtils.dpToPxInt(context, 8);
            nameLayoutParams.rightMargin = DensityUtils.dpToPxInt(context, 12);
            linearLayout.addView(textView, nameLayoutParams);
            return linearLayout;
        }

        /**
         * 获取当前选中的宝贝
         */
        public @Nullable
        ChildBean getSelectedChild() {
            // Returns null when no items are loaded or when the stored index falls outside the
            // current list.
            if (CollectionUtils.isValidIndex(selectedPosition, getItems())) {
                return getItem(selectedPosition);
            }
            return null;
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View holder = createItemView(parent.getContext());
            // Rows wrap their content width and fill the list's height.
            holder.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ItemHolder(holder);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            ChildBean child = getItem(position);
            // A null item returns before binding and leaves the holder's previous content.
            if (child == null) {
                return;
            }
            if (child.getAvatars() != null) {
                holder.avatar.setImageURI(child.getAvatars().getUrl());
            } else {
                // Clearing the URI when there is no avatar keeps a recycled row from showing
                // another child's picture.
                holder.avatar.setImageURI((String) null);
            }
            holder.name.setText(child.getName());
            // Only the row at selectedPosition is marked selected; setSelected on the LinearLayout
            // also reaches its avatar and name.
            holder.itemView.setSelected(position == selectedPosition);
        }

        // 将条目点击转发给列表的点击监听
        public final void dispatchItemClick(RecyclerView.ViewHolder holder, View view) {
            // recyclerView and onItemClickListener are inherited fields; if either is null, the
            // click is dropped. The position is read at click time, so it follows inserts and
            // moves, and the action argument is always 0.
            RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) {
                OnItemClickListener listener = onItemClickListener;
                if (listener != null) {
                    listener.onItemClick(0, view, recyclerView.getChildAdapterPosition(holder.itemView));
                }
            }
        }

        @Override
        public int getItemCount() {
            return getDataCount();
        }

        /**
         * 设置选中位置
         *
         * @param position 位置
         */
        public void setSelectedPosition(int position) {
            // Selecting the current row does nothing. Otherwise the old and new rows are both
            // rebound: moving from 0 to 2 refreshes rows 0 and 2, so only row 2 shows as selected.
            if (position == selectedPosition) {
                return;
            }
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        }

        public class ItemHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView avatar;
            public TextView name;

            public ItemHolder(@NonNull View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.iv_avatar);
                name = itemView.findViewById(R.id.tv_name);
                // Every row forwards its click together with this holder, so dispatchItemClick can
                // resolve the position.
                itemView.setOnClickListener(v -> dispatchItemClick(ItemHolder.this, v));
            }
        }
    }


    public interface OnChildChangedListener {
        /**
         * Called after the adapter's selection has already moved to position.
         */
        void onChildChanged(int position, ChildBean child);
    }
}
