/*
 * A photo picker grid that shows up to three images per row, with an optional trailing add tile,
 * and lets the user drag photos to reorder them or drop them on an external message view to delete
 * them. The widget owns the `images` list and hands it to the inner PhotoAdapter, so drag moves,
 * deletions and setters all change that one list and then notify the adapter. Item clicks are
 * debounced in the adapter and routed back through `dispatchItemClick`. These go to the
 * OnEventListener as photo clicks, add clicks, or an empty notice once the last photo is removed.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.ImageBean;
import com.facebook.drawee.view.SimpleDraweeView;

import app.dimen.CollectionUtils;
import app.view.ViewInflater;
import app.recycler.DataAdapter;
import app.util3.FrescoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPhotoWidget extends FrameLayout {

    /**
     * Inner adapter over `images`, reading `maxShowImage` and `editable` from this widget to
     * decide how many tiles to show.
     */
    public PhotoAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Cap on how many photos are shown; -1 means no cap.
     */
    public int maxShowImage = -1;
    /**
     * When true, photos can be dragged and the add tile is shown while fewer than 9 tiles exist.
     */
    public boolean editable = true;
    /**
     * Shared backing list for the adapter; reorders and deletions mutate this instance in place.
     */
    public ArrayList<ImageBean> images = new ArrayList<>();
    public OnEventListener listener;
    public TextView msgTextView;
    /**
     * Distance in pixels from this widget's bottom edge to the top of `msgTextView`, measured on
     * each drag start by `prepareDeleteTv`.
     */
    public float deleteOffset;


    public SelectPhotoWidget(Context context) {
        this(context, null, 0);
    }

    public SelectPhotoWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectPhotoWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The adapter is built from the same list instance that `setImages`, `addImagePaths` and
        // drag handling mutate.
        adapter = new PhotoAdapter(images);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setClipChildren(false);

        // 注册事件
        adapter.setOnItemClickListener(recyclerView, this::dispatchItemClick);
        // Fires `onEmpty` only through item-removal notices, such as a drag-delete. `setImages`
        // with an empty list uses `notifyDataSetChanged` and does not reach this callback.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (adapter.getDataCount() == 0 && listener != null) {
                    listener.onEmpty();
                }
            }
        });

        // Drag handling: only drags are enabled (swipe flags are 0), and a drag that ends with the
        // item past the delete threshold removes the photo.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                        @NonNull RecyclerView.ViewHolder viewHolder) {
                // Dragging is refused when editing is off, when no delete target view was
                // supplied, or for the add tile, whose position equals `images.size()`.
                if (!editable
                        || msgTextView == null
                        || viewHolder.getAdapterPosition() == images.size()) {
                    return makeMovementFlags(0, 0);
                }
                // Each new drag resets the delete state, records the item's start offset, resets
                // the hint text and shows the delete target before the item is scaled up.
                overDelete = false;
                cleared = false;
                recordOffset(viewHolder);
                setDeleteTv(overDelete);
                prepareDeleteTv();
                viewHolder.itemView.setScaleX(1.1F);
                viewHolder.itemView.setScaleY(1.1F);
                return makeMovementFlags(ItemTouchHelper.UP
                        | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT
                        | ItemTouchHelper.RIGHT, 0);
            }

            @Override
            public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
                // Re-measures `startOffset` from the target holder, so the delete threshold is
                // then taken from the slot the item moved into.
                recordOffset(target);
                super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            }

            // Distance from the list's bottom edge to the dragged item's bottom edge when
            // measured; subtracted from `dY` to see how far the item has passed the list bottom.
            public float startOffset;

            public final void recordOffset(@NonNull RecyclerView.ViewHolder viewHolder) {
                Rect parentRect = new Rect();
                recyclerView.getGlobalVisibleRect(parentRect);
                Rect childRect = new Rect();
                viewHolder.itemView.getGlobalVisibleRect(childRect);
                startOffset = parentRect.bottom - childRect.bottom;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                                  @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                // Moves only between holders of the same view type.
                if (viewHolder.getItemViewType() != target.getItemViewType()) {
                    return false;
                }
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // Refuses a drop onto the add tile or any slot past the photos, so the add tile
                // stays last.
                if (toPosition >= images.size()) {
                    return false;
                }
                // Removes the photo and reinserts it at the target index. For example, with from =
                // 0 and to = 2, list [A,B,C] becomes [B,C,A].
                images.add(toPosition, images.remove(fromPosition));
                //刷新
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

            }

            // Set by `clearView` when the drag ends; stops threshold updates and arms the deletion
            // check in `onChildDraw`.
            public boolean cleared;

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Restores scale and alpha and hides the delete target; `cleared` tells the next
                // draw pass that the gesture is over.
                cleared = true;
                viewHolder.itemView.setScaleX(1);
                viewHolder.itemView.setScaleY(1);
                viewHolder.itemView.setAlpha(1.0F);
                hideDeleteTv();
            }

            // Whether the dragged item is currently past the delete threshold; reset at the start
            // of each drag.
            public boolean overDelete;

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                // While dragging, compares the item's travel past the list bottom with the gap to
                // the delete target. For example, with startOffset = 100, deleteOffset = 20 and dY
                // = 130, 130 - 100 = 30 > 20, so the item is over the delete zone.
                if (listener != null && !cleared) {
                    boolean flag = dY - startOffset > deleteOffset;
                    // Updates the hint text only when the over-delete state flips, not on every
                    // frame.
                    if (overDelete != flag) {
                        setDeleteTv(flag);
                    }
                    overDelete = flag;
                }
                // A draw pass after the drag ended while over the delete zone hides the item and
                // removes its photo from the list and the adapter.
                if (cleared && overDelete) {
                    viewHolder.itemView.setAlpha(0);
                    images.remove(viewHolder.getAdapterPosition());
                    adapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                }
            }

            @Override
            public long getAnimationDuration(@NonNull RecyclerView recyclerView,
                                             int animationType,
                                             float animateDx,
                                             float animateDy) {
                // A zero duration when over the delete zone skips the animation that would move
                // the item back to its slot before it is removed.
                if (overDelete) {
                    return 0;
                }
                return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
            }

        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void setDeleteTv(boolean flag) {
        // The selected state records which hint is showing, so text is only set on a change. The
        // two texts say "release to delete" and "drag here to delete".
        if (msgTextView.isSelected() == flag) {
            return;
        }
        msgTextView.setText(flag ? "松手即可删除" : "拖动到此处删除");
        msgTextView.setSelected(flag);
    }

    private void dispatchItemClick(int viewType, View v, int position) {
        if (listener == null) {
            return;
        }
        // Any position inside `images` is a photo; anything else is the add tile, reported with
        // `images.size()` as the index where a new photo would go.
        if (CollectionUtils.isValidIndex(position, images)) {
            listener.onPhotoClick(v, position);
        } else {
            listener.onAddClick(v, images.size());
        }
    }

    /**
     * Appends one ImageBean per path to the existing photos; a null list just triggers a rebind.
     */
    public void addImagePaths(List<String> images) {
        if (images != null) {
            for (String image : images) {
                this.images.add(new ImageBean(image));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the contents while keeping the same list instance that the adapter was given.
     */
    public void setImages(List<ImageBean> images) {
        this.images.clear();
        if (images != null) {
            this.images.addAll(images);
        }
        adapter.notifyDataSetChanged();
    }

    public void getDataCount() {

    }

    public void setMaxShowImage(int maxShowImage) {
        this.maxShowImage = maxShowImage;
    }

    /**
     * Toggling editability changes the item count, because the add tile depends on it, so the
     * whole adapter is refreshed. An unchanged value returns early.
     */
    public void setEditable(boolean editable) {
        if (this.editable == editable) {
            return;
        }
        this.editable = editable;
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the RecyclerView's child index among currently laid-out views, which is not necessarily
     * the adapter position.
     */
    public View getChildView(int position) {
        return recyclerView.getChildAt(position);
    }

    /**
     * 获取显示的 List
     *
     * @return List
     */
    public ArrayList<ImageBean> getImages() {
        // Returns the live backing list, not a copy; callers that change it must notify the
        // adapter themselves.
        return images;
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    public final void prepareDeleteTv() {
        // The target is made visible before its bounds are read. For example, if the target's top
        // is 1800 and this widget's bottom is 1500, `deleteOffset` becomes 300.
        msgTextView.setVisibility(VISIBLE);
        Rect rootRect = new Rect();
        getGlobalVisibleRect(rootRect);
        Rect deleteRect = new Rect();
        msgTextView.getGlobalVisibleRect(deleteRect);
        this.deleteOffset = deleteRect.top - rootRect.bottom;
    }

    public final void hideDeleteTv() {
        msgTextView.setVisibility(INVISIBLE);
    }

    public void setMsgTextView(TextView msgTextView) {
        this.msgTextView = msgTextView;
    }

    public class PhotoAdapter extends DataAdapter<ImageBean, PhotoAdapter.PhotoViewHolder> {

        /**
         * Time of the last accepted click, used by the 500 ms debounce.
         */
        public long lastClickTime = 0;

        public PhotoAdapter(ArrayList<ImageBean> images) {
            setItems(images);
        }

        @Override
        public int getItemCount() {
            // Count is the (optionally capped) number of photos plus one add tile when editable
            // and under 9. For example, 4 photos with editing on gives 5; 9 photos gives 9; a cap
            // of 3 with 5 photos and editing off gives 3.
            int dataCount;
            if (maxShowImage != -1) {
                dataCount = Math.min(maxShowImage, getDataCount());
            } else {
                dataCount = getDataCount();
            }
            if (editable && dataCount < 9) {
                dataCount += 1;
            }
            return dataCount;
        }

        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = ViewInflater.inflate(parent, R.layout.item_select_photo, parent, false);
            return new PhotoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
            // Photo positions load in this order: the cover URL if present, then the image string
            // if it starts with "http", otherwise the image string as a local file path. Positions
            // past the data show the add icon.
            if (CollectionUtils.isValidIndex(position, getItems())) {
                if (getItem(position).getCover() != null && getItem(position).getCover().getUrl() != null) {
                    holder.imageView.setImageURI(getItem(position).getCover().getUrl());
                } else if (getItem(position).getImage() != null && getItem(position).getImage().startsWith("http")) {
                    holder.imageView.setImageURI(getItem(position).getImage());
                } else {
                    holder.imageView.setImageURI(FrescoUtils.getFileUri(new File(getItem(position).getImage())));
                }
            } else {
                holder.imageView.setImageURI(FrescoUtils.getResourceUri(R.drawable.icon_page_review_add_photo));
            }
        }

        public final void debounceItemClick(RecyclerView.ViewHolder viewHolder, View v) {
            long currentTimeMillis = System.currentTimeMillis();
            // Clicks within 500 ms of the last accepted one are dropped; the view type is always
            // reported as 0.
            if (currentTimeMillis - lastClickTime < 500) {
                return;
            }
            lastClickTime = currentTimeMillis;
            if (recyclerView != null) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(0, v, recyclerView.getChildAdapterPosition(viewHolder.itemView));
                }
            }
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView imageView;

            public PhotoViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_cover);
                imageView.setOnClickListener(v -> debounceItemClick(PhotoViewHolder.this, v));
            }
        }
    }

    public interface OnEventListener {

        /**
         * 点击图片
         *
         * @param view     对应View
         * @param position 对应位置
         */
        void onPhotoClick(View view, int position);

        /**
         * 添加图片按钮被点击
         *
         * @param view  对应View
         * @param index 可添加的位置
         */
        void onAddClick(View view, int index);

        /**
         * 所有图片被清空
         */
        void onEmpty();

    }

}
