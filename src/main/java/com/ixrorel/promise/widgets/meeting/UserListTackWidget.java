/*
 * Keeps a LinearLayout of MeetingUserItem rows, one per meeting participant, in step with RTC
 * engine events and chat messages. Every source writes into userItems, keyed by display id, and
 * then calls refreshUserViews. That method either adds rows for new keys, removes the row of a
 * user who left, or rebinds existing rows to their current beans. Speaker and flower state come
 * from the LiveBean passed to setBeginMessage and are then changed by messages of types 10708,
 * 10701 and 10702. Each row is tagged with its user's key so it can be found again, and register
 * must be called for engine events to arrive.
 */
package com.ixrorel.promise.widgets.meeting;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.widgets.course.MeetingUserItem;
import com.google.gson.JsonElement;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.QNTrackKind;

import app.analysis.bean.LiveBean;
import app.analysis.bean.MeetingUserBean;
import app.analysis.bean.MeetingUserDetailBean;
import app.chat.ChatClient;
import app.chat.ChatListener;
import app.json.GsonProvider;
import app.meeting.RtcEventAdapter;
import app.meeting.EngineEventHub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserListTackWidget extends FrameLayout implements LifecycleObserver {

    /**
     * Passed to each row on bind. It may still be null if rows are built before setEngine.
     */
    public QNRTCEngine engine;
    public LinearLayout contentLayout;

    /**
     * Live state supplying the speaker and flower counts. While it is null, every joining user is
     * marked as not speaking.
     */
    public LiveBean beginMessage;
    public RtcEventAdapter listener;
    public ChatListener userSelectHandler;
    /**
     * Participant beans keyed by display id, with row views tagged by the same key. On leave, the
     * engine's userId is used as that key.
     */
    public Map<String, MeetingUserDetailBean> userItems = new HashMap<>();
    public CompositeDisposable disposables = new CompositeDisposable();

    public ChatListener userUpdateHandler;
    public ChatListener userMuteHandler;

    /**
     * Local child's data, used to build its own row when local tracks publish and passed to every
     * row on bind.
     */
    public ChildBean childBean;

    /**
     * This constructor inflates no layout and registers no listeners, so contentLayout stays null.
     */
    public UserListTackWidget(@NonNull Context context) {
        super(context);
    }

    public UserListTackWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_child_list_track, this);
        setRecyclerView(context);
        listener = new RtcEventAdapter() {

            @Override
            public void onJoinResult(String userId, MeetingUserBean meetingUserBean) {
                // Speaker rule: if the live info names a speaker, only that display id speaks. If
                // it names none, users with identity 2 speak. Without live info, nobody does. For
                // example, an empty speaker and identity 2 give true.
                MeetingUserDetailBean detailBean = new MeetingUserDetailBean(meetingUserBean);
                if (beginMessage != null && beginMessage.getLiveInfo() != null) {
                    if (!TextUtils.isEmpty(beginMessage.getLiveInfo().getSpeaker())) {
                        if (beginMessage.getLiveInfo().getSpeaker().equals(detailBean.getDisplayId())) {
                            detailBean.setSpeaker(true);
                        } else {
                            detailBean.setSpeaker(false);
                        }
                    } else if (detailBean.getIdentity() == 2) {
                        detailBean.setSpeaker(true);
                    } else {
                        detailBean.setSpeaker(false);
                    }
                } else {
                    detailBean.setSpeaker(false);
                }
                addUser(detailBean);
            }

            @Override
            public void onLocalPublished(List<QNTrackInfo> trackInfoList) {
                // The local child is added only after setChildBean. Its row is built from the
                // child's fields, not from a join bean, and starts as not speaking.
                if (childBean != null) {
                    MeetingUserDetailBean detailBean = new MeetingUserDetailBean(
                            childBean.getChildId(),
                            childBean.getName(),
                            childBean.getAvatars(),
                            childBean.getSex()
                    );
                    detailBean.setTracks(trackInfoList);
                    detailBean.setSpeaker(false);
                    addUser(detailBean);
                }
            }

            @Override
            public void onRemotePublished(String userId, List<QNTrackInfo> trackInfoList) {
                setUserTracks(userId, trackInfoList);
            }

            @Override
            public void onRemoteUserMuted(String userId, List<QNTrackInfo> trackInfoList) {
                updateUserTracks(userId, trackInfoList);
            }

            @Override
            public void onRemoteUserLeft(String userId) {
                // The bean is removed first so that refreshUserViews(1) can find the row whose tag
                // no longer maps to a bean.
                userItems.remove(userId);
                refreshUserViews(1);
            }
        };

        userSelectHandler = (int type, JsonElement jsonElement) -> handleUserSelected(type, jsonElement);

        userUpdateHandler = (int type, JsonElement jsonElement) -> handleUserUpdate(type, jsonElement);

        userMuteHandler = (int type, JsonElement jsonElement) -> handleUserMute(type, jsonElement);

        // Each handler is unregistered in onDestroy with the same instance and type.
        ChatClient.getInstance().getDispatcher().register(10708, userSelectHandler);
        ChatClient.getInstance().getDispatcher().register(10701, userUpdateHandler);
        ChatClient.getInstance().getDispatcher().register(10702, userMuteHandler);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(@NonNull LifecycleOwner owner) {
        disposables.dispose();
        ChatClient.getInstance().getDispatcher().unregister(10708, userSelectHandler);
        ChatClient.getInstance().getDispatcher().unregister(10701, userUpdateHandler);
        ChatClient.getInstance().getDispatcher().unregister(10702, userMuteHandler);
    }

    public void setEngine(QNRTCEngine engine) {
        this.engine = engine;
    }

    /**
     * Applies flower counts and the named speaker to users already known, then rebinds the rows.
     * If the live info names no speaker, existing speaker flags stay as they are. Users who join
     * later get flowers in refreshUserViews(0) and speaker state in onJoinResult.
     */
    public void setBeginMessage(LiveBean liveBean) {
        this.beginMessage = liveBean;
        for (Map.Entry<String, MeetingUserDetailBean> entry : userItems.entrySet()) {
            if (liveBean.getFlowers() != null) {
                Integer flowerCount = liveBean.getFlowers().get(entry.getKey());
                if (flowerCount != null) {
                    entry.getValue().setFlowerCount(flowerCount);
                }
            }
            if (liveBean.getLiveInfo() != null && !TextUtils.isEmpty(liveBean.getLiveInfo().getSpeaker())) {
                if (liveBean.getLiveInfo().getSpeaker().equals(entry.getValue().getDisplayId())) {
                    entry.getValue().setSpeaker(true);
                } else {
                    entry.getValue().setSpeaker(false);
                }
            }
        }
        refreshUserViews(2);
    }

    private void setRecyclerView(@NonNull Context context) {
        contentLayout = findViewById(R.id.content_layout);
    }

    public void register(EngineEventHub registry) {
        registry.addListener(listener);
    }

    public void setChildBean(ChildBean childBean) {
        this.childBean = childBean;
    }

    /**
     * An existing key keeps its first bean, so a duplicate join does not replace its tracks or
     * flags. The refresh still runs but adds rows only for keys that have no view.
     */
    public final void addUser(MeetingUserDetailBean user) {
        if (userItems.get(user.getDisplayId()) == null) {
            userItems.put(user.getDisplayId(), user);
        }
        refreshUserViews(0);
    }

    /**
     * Tracks published before the user's bean exists are dropped, because only known users are
     * updated. The rebind runs either way.
     */
    public final void setUserTracks(String user, List<QNTrackInfo> tracks) {
        if (userItems.get(user) != null) {
            userItems.get(user).setTracks(tracks);
        }
        refreshUserViews(2);
    }

    /**
     * Replaces the first stored track whose kind matches the first incoming track, and ignores any
     * further incoming tracks. For example, stored [audio, video] with a video update swaps index
     * 1. An empty list makes tracks.get(0) throw when the user has stored tracks.
     */
    public final void updateUserTracks(String user, List<QNTrackInfo> tracks) {
        if (userItems.get(user) != null && userItems.get(user).getTracks() != null) {
            QNTrackKind kind = tracks.get(0).getTrackKind();
            for (int i = 0; i < userItems.get(user).getTracks().size(); i++) {
                if (userItems.get(user).getTracks().get(i).getTrackKind().equals(kind)) {
                    userItems.get(user).getTracks().set(i, tracks.get(0));
                    break;
                }
            }
        }
        refreshUserViews(2);
    }

    // action 0 adds views for new users, 1 removes the view of a user who left, 2 rebinds the existing views
    public final synchronized void refreshUserViews(int action) {
        switch (action) {
            case 0:
                // Only keys without a tagged row get a new item. Flower counts from beginMessage
                // are copied onto the bean before it is bound.
                for (Map.Entry<String, MeetingUserDetailBean> entry : userItems.entrySet()) {
                    if (contentLayout.findViewWithTag(entry.getKey()) == null) {
                        if (beginMessage != null && beginMessage.getFlowers() != null) {
                            if (beginMessage.getFlowers().get(entry.getKey()) != null) {
                                Integer flowerCount = beginMessage.getFlowers().get(entry.getKey());
                                entry.getValue().setFlowerCount(flowerCount);
                            }
                        }
                        MeetingUserItem meetingUserItem = new MeetingUserItem(getContext());
                        meetingUserItem.bind(entry.getValue(), engine, childBean);
                        meetingUserItem.setTag(entry.getKey());
                        // Placement: identity 2 goes to index 0. Identity 3 goes just before the
                        // current last row, or at the end if there are no rows. Others go before
                        // the last row when any identity-3 bean exists and there are at least two
                        // rows, at index 0 when there are fewer, and at the end otherwise. For
                        // example, three rows, identity 1 and an identity-3 bean give index 2.
                        if (entry.getValue().getIdentity() == 2) {
                            contentLayout.addView(meetingUserItem, 0);
                        } else if (entry.getValue().getIdentity() == 3) {
                            if (contentLayout.getChildCount() > 0) {
                                contentLayout.addView(meetingUserItem, contentLayout.getChildCount() - 1);
                            } else {
                                contentLayout.addView(meetingUserItem);
                            }
                        } else {
                            boolean hasService = false;
                            // Checks every bean in userItems, including beans whose rows are not
                            // laid out yet.
                            for (Map.Entry<String, MeetingUserDetailBean> i : userItems.entrySet()) {
                                if (i.getValue().getIdentity() == 3) {
                                    hasService = true;
                                    break;
                                }
                            }
                            if (hasService && contentLayout.getChildCount() > 1) {
                                contentLayout.addView(meetingUserItem, contentLayout.getChildCount() - 1);
                            } else if (hasService) {
                                contentLayout.addView(meetingUserItem, 0);
                            } else {
                                contentLayout.addView(meetingUserItem);
                            }
                        }
                    }
                }
                break;
            case 1:
                // Scans all rows and keeps the last one whose tag has no bean, so at most one row
                // is removed per call. For example, with rows A, B, C and B gone, index 1 is
                // removed.
                int removeIndex = -1;
                for (int i = 0; i < contentLayout.getChildCount(); i++) {
                    if (userItems.get(contentLayout.getChildAt(i).getTag()) == null) {
                        removeIndex = i;
                    }
                }
                if (removeIndex > -1 && removeIndex < contentLayout.getChildCount()) {
                    contentLayout.removeViewAt(removeIndex);
                }
                break;
            case 2:
                // Rebinds each row that has a bean. Beans without a row stay unbound until a
                // case-0 refresh.
                for (Map.Entry<String, MeetingUserDetailBean> entry : userItems.entrySet()) {
                    if (contentLayout.findViewWithTag(entry.getKey()) != null) {
                        ((MeetingUserItem) contentLayout.findViewWithTag(entry.getKey())).bind(entry.getValue(), engine, childBean);
                    }
                }
                break;
        }
    }

    /**
     * Stores the selected display id as speaker in beginMessage so that later joins see it, then
     * marks only matching beans as speakers.
     */
    private void handleUserSelected(int type, JsonElement jsonElement) {
        MeetingUserBean meetingUserBean = GsonProvider.createGson().fromJson(jsonElement, MeetingUserBean.class);
        if (beginMessage != null && beginMessage.getLiveInfo() != null) {
            beginMessage.getLiveInfo().setSpeaker(meetingUserBean.getDisplayId());
        }
        for (Map.Entry<String, MeetingUserDetailBean> entry : userItems.entrySet()) {
            MeetingUserDetailBean meetingUserDetailBean = entry.getValue();
            if (meetingUserDetailBean.getDisplayId().equals(meetingUserBean.getDisplayId())) {
                meetingUserDetailBean.setSpeaker(true);
            } else {
                meetingUserDetailBean.setSpeaker(false);
            }
        }
        refreshUserViews(2);
    }

    /**
     * Copies only the flower count from the payload to a known user. Unknown ids are ignored and
     * no refresh happens.
     */
    private void handleUserUpdate(int type, JsonElement jsonElement) {
        MeetingUserDetailBean meetingUserDetailBean = GsonProvider.createGson().fromJson(jsonElement, MeetingUserDetailBean.class);
        if (userItems.get(meetingUserDetailBean.getDisplayId()) != null) {
            userItems.get(meetingUserDetailBean.getDisplayId()).setFlowerCount(meetingUserDetailBean.getFlowerCount());
            refreshUserViews(2);
        }
    }

    /**
     * Sets the hand-up flag on a known user. Nothing in this class clears it again.
     */
    private void handleUserMute(int type, JsonElement jsonElement) {
        MeetingUserDetailBean meetingUserDetailBean = GsonProvider.createGson().fromJson(jsonElement, MeetingUserDetailBean.class);

        if (userItems.get(meetingUserDetailBean.getDisplayId()) != null) {
            userItems.get(meetingUserDetailBean.getDisplayId()).setHandUp(true);
            refreshUserViews(2);
        }
    }
}
