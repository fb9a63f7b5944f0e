/*
 * Full-screen dimmed overlay that lists group members to mention. loadUsers searches members by
 * group id and filter text, replaces the adapter's rows and slides the panel in; a failure slides
 * it out. Touches above the list are taken as a drag: the top padding follows the finger, and a
 * release more than 500 px down hides the overlay, while a shorter one animates back to the top
 * inset. A tap on a row is passed to OnUserClickListener as the MentionSpan at that position.
 */
package com.ixrorel.promise.widgets;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.chat.SearchGroupMembersRequest;
import app.chat2.UserMentionAdapter;
import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.recycler.OnItemClickListener;
import app.response.ResponseDataBean;

import com.ixrorel.promise.R;

import mention.MentionSpan;

import org.jetbrains.annotations.NotNull;

public class ChatUserDialogWidget extends FrameLayout implements OnItemClickListener {

    /**
     * Compared with dragOffset in raw pixels, so the dismiss distance does not scale with screen
     * density.
     */
    public static final int DISMISS_THRESHOLD = 500;
    public static final String DEFAULT_FILTER_TEXT = "所有人";

    public LinearLayoutCompat rootLayout;
    public LoadingWidget loadingView;
    public RecyclerView userList;

    public UserMentionAdapter userAdapter;
    /**
     * Base top padding: the status bar height, or 30 dp when that reads as 0 or less; every drag
     * is measured from it.
     */
    public int topInset;
    public int dragOffset;
    public int touchDownY;
    public OnUserClickListener clickListener;

    public ChatUserDialogWidget(@NonNull @NotNull Context context) {
        this(context, null);
    }

    public ChatUserDialogWidget(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatUserDialogWidget(@NonNull @NotNull Context context,
                                @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getY is relative to this view; dragOffset is reset so a new gesture starts from
                // zero.
                touchDownY = (int) event.getY();
                dragOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when dragging down; an upward drag makes it negative and shrinks the
                // padding below topInset.
                dragOffset = (int) (event.getY() - touchDownY);
                setPadding(0, topInset + dragOffset, 0, 0);
                break;
            case MotionEvent.ACTION_UP:
                // Example with topInset 60: a release at dragOffset 520 hides the overlay, while
                // 300 animates the padding from 360 back to 60 over 200 ms.
                if (dragOffset > DISMISS_THRESHOLD) {
                    TransitionManager.beginDelayedTransition(this);
                    rootLayout.setVisibility(GONE);
                    setVisibility(GONE);
                    // Padding is restored so the next show starts at topInset.
                    setPadding(0, topInset, 0, 0);
                } else {
                    ValueAnimator va = ValueAnimator.ofInt(topInset + dragOffset, topInset);
                    va.setInterpolator(new LinearInterpolator());
                    va.setDuration(200);
                    va.addUpdateListener(this::onDragAnimationUpdate);
                    va.start();
                }
                break;
        }
        // Returning true keeps the MOVE and UP events of the gesture coming here and stops touches
        // from reaching views behind the overlay.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int[] location = new int[2];
                userList.getLocationInWindow(location);
                // The list's top is in window coordinates and event.getY() is relative to this
                // view; a DOWN above that top is taken here so onTouchEvent runs the drag, while
                // touches on the list go to it as usual.
                if (location[1] > event.getY()) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    public interface OnUserClickListener {
        void onUserSelected(MentionSpan span);
    }

    public boolean isContentVisible() {
        return rootLayout.getVisibility() == VISIBLE;
    }

    public void setClickListener(OnUserClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void hideImmediately() {
        setVisibility(GONE);
    }

    private void onDragAnimationUpdate(ValueAnimator animation) {
        setPadding(0, (int) (animation.getAnimatedValue()), 0, 0);
    }

    public void hideWithTransition() {
        Transition transition = new Slide();
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(rootLayout, transition);
        rootLayout.setVisibility(GONE);
        // The overlay itself is hidden 210 ms later, after the 200 ms slide has finished.
        postDelayed(this::hideImmediately, 210);
    }

    public void loadUsers(String groupId,
                          CharSequence filterText,
                          io.reactivex.rxjava3.disposables.CompositeDisposable compositeDisposable) {
        SearchGroupMembersRequest request = new SearchGroupMembersRequest();
        // toString is called on filterText, so it must not be null.
        request.putSearchParams(groupId, filterText.toString());
        // Adding the request to the caller's CompositeDisposable lets the caller cancel it by
        // disposing that container.
        compositeDisposable.add(
                HttpTool.requestWithCallback(request,
                        new ResponseCallback<ResponseDataBean<MentionSpan>>() {

                            @Override
                            public void onStart(int requestId) {

                            }

                            @Override
                            public void onSuccess(ResponseDataBean<MentionSpan> data) {
                                // Rows are replaced, not appended, and the panel is shown only
                                // when hidden, so a new search while it is open just refreshes the
                                // list.
                                userAdapter.clearItems();
                                userAdapter.addAllItems(data.getList());
                                userAdapter.notifyDataSetChanged();
                                if (!isContentVisible()) {
                                    show();
                                }
                            }

                            @Override
                            public void onProgress(int requestId) {
                                // Only request id 0 hides the loading view.
                                if (requestId == 0) {
                                    if (loadingView.getVisibility() == VISIBLE) {
                                        loadingView.setVisibility(GONE);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int requestId, String errorString) {
                                // The panel is hidden only if it is showing, so a failure while
                                // hidden changes nothing on screen beyond the adapter refresh.
                                if (isContentVisible()) {
                                    hideWithTransition();
                                }
                                userAdapter.setNoMore(false);
                                userAdapter.notifyDataSetChanged();
                            }
                        }));
    }

    public void show() {
        // The overlay is made visible first so the slide of rootLayout runs inside a visible
        // parent.
        setVisibility(VISIBLE);
        Transition transition = new Slide();
        transition.setDuration(200);
        TransitionManager.beginDelayedTransition(rootLayout, transition);
        rootLayout.setVisibility(VISIBLE);
    }

    @Override
    public void onItemClick(int viewType, View itemView, int index) {
        if (clickListener != null) {
            // index is the adapter position, so the span comes straight from the rows loaded by
            // loadUsers.
            clickListener.onUserSelected(userAdapter.getItem(index));
        }
    }

    public final void initView() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_black_50));
        LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_chat_user, this);
        // Read before the padding is set, since every later padding value is based on it.
        topInset = DeviceUtils.getStatusBarHeight(getContext());
        if (topInset <= 0) {
            topInset = (int) DensityUtils.dpToPx(getContext(), 30);
        }
        setPadding(0, topInset, 0, 0);
        rootLayout = findViewById(R.id.root);
        userList = findViewById(R.id.recycler_view);
        loadingView = findViewById(R.id.widget_loading);
        userList.setLayoutManager(new LinearLayoutManager(getContext()));
        userAdapter = new UserMentionAdapter();
        userList.setAdapter(userAdapter);
        // Row taps come back to this widget's onItemClick.
        userAdapter.setOnItemClickListener(userList, this);
    }
}
