/*
 * Tile for one participant in an RTC meeting. bind stores the participant bean, the QNRTCEngine
 * and the local child, then refresh fills in the name, flower count, avatar, mic icon and
 * raised-hand icon. refresh also attaches matching video tracks to the tile's QNSurfaceView and
 * sets the bean's camera and mic flags from the track states. While it is attached, only the local
 * user's tile (display id equal to the child id) listens on EventBus for StateHolder updates; on
 * detach the tile unregisters and destroys the tracks it rendered.
 */
package com.ixrorel.promise.widgets.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTrackInfo;

import app.analysis.bean.MeetingUserDetailBean;

import app.display.NumberFormatter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.event.StateHolder;

import org.greenrobot.eventbus.ThreadMode;
import org.webrtc.RendererCommon;

import java.util.Locale;

public class MeetingUserItem extends FrameLayout {
    public ImageView defaultAvatar;
    public SimpleDraweeView userAvatar;
    public QNSurfaceView surfaceView;

    public TextView nameText;
    public ImageView micIcon;
    public ImageView handIcon;
    public TextView flowerText;

    public MeetingUserDetailBean bean;

    public QNRTCEngine engine;
    public ChildBean child;
    public MeetingUserItem(@NonNull Context context) {
        this(context, null);
    }

    public MeetingUserItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_meeting_user, this,true);
        initViews();
    }

    public final void initViews(){
        defaultAvatar = findViewById(R.id.iv_default_avatar);
        userAvatar = findViewById(R.id.user_avatar_iv);
        surfaceView = findViewById(R.id.qn_surface_view);

        nameText = findViewById(R.id.tv_name);
        micIcon = findViewById(R.id.iv_mic);
        handIcon = findViewById(R.id.iv_hand);
        flowerText = findViewById(R.id.tv_flower);

    }

    /**
     * engine and child may be null; with a null bean nothing is drawn, and refresh must not be
     * called until a bean is bound.
     */
    public void bind(MeetingUserDetailBean bean,QNRTCEngine engine,ChildBean child){
        this.bean = bean;
        this.engine = engine;
        this.child = child;
        if(null != bean)
            refresh();
    }

    public final void refresh(){

        nameText.setText(bean.getDisplayName());

        // 举手动画
        handIcon.setVisibility(View.GONE);

        // 鲜花
        if(bean.getFlowerCount() > 0){
            flowerText.setVisibility(View.VISIBLE);
            flowerText.setText(String.format(Locale.CHINA,"x%s",NumberFormatter.formatCompact(bean.getFlowerCount())));
        }else{
            flowerText.setVisibility(View.GONE);
        }

        // 头像
        if(bean.getAvatar() != null){
            userAvatar.setVisibility(View.VISIBLE);
            userAvatar.setImageURI(bean.getAvatar().getUrl());
        }else {
            userAvatar.setVisibility(View.GONE);
        }

        // The tag is set only once, so a later bean with another name leaves the first display
        // name on the surface.
        if (surfaceView.getTag() == null) {
            surfaceView.setTag(bean.getDisplayName());
        }

        // The camera flag starts off on each refresh and is turned on only by an unmuted matching
        // video track, so a bean without tracks shows the avatar.
        bean.setCamera(false);
        // 视频
        if(bean.getTracks() != null && engine != null ){
            for(QNTrackInfo info : bean.getTracks()){
                // A track is rendered when identity is not 2 and the member is not the speaker, or
                // when identity is 2 and the track is a non-master track tagged "video"; render
                // errors are printed and the loop continues.
                if( ( bean.getIdentity() != 2 && !bean.isSpeaker() ) || ( bean.getIdentity() == 2 && info.getTag().equals("video") && !info.isMaster() ) || ( bean.getIdentity() == 2 && !bean.isSpeaker() && info.getTag().equals("video") && !info.isMaster() ) ){
                    try {
                        engine.setRenderWindow(info,surfaceView);
                        surfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(info.isVideo())
                        bean.setCamera(!info.isMuted());
                }
                // Audio tracks set the mic flag whether or not they matched the test above; with
                // no audio track, the flag keeps its earlier value.
                if(info.isAudio()){
                    bean.setOpenMic(!info.isMuted());
                }
            }
        }

        // Exactly one of the video surface and the avatar is shown, chosen by the camera flag;
        // this replaces the avatar visibility set earlier.
        surfaceView.setVisibility(bean.isCamera()?View.VISIBLE:View.GONE);
        userAvatar.setVisibility(bean.isCamera()?View.GONE:View.VISIBLE);

        // 麦克风
        micIcon.setImageResource(bean.isOpenMic()?R.drawable.iv_meeting_mic_open:R.drawable.iv_meeting_mic_close);

        // 默认头像
        defaultAvatar.setImageResource(bean.getSex() == 1 ? R.drawable.iv_meeting_boy_online : R.drawable.iv_meeting_girl_online);

        // 举手
        if(bean.isHandUp()){
            // Clearing the flag uses up the raised hand, so the next refresh doesn't show it
            // again; the icon hides after 5000 ms.
            bean.setHandUp(false);
            handIcon.setVisibility(View.VISIBLE);
            handIcon.postDelayed(this::hideHand,5000);
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 当前用户是自己才注册
        if(bean == null || child == null || !bean.getDisplayId().equals(child.getChildId()))
            return;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // Tracks are destroyed using the same test refresh used to render them, and the surface is
        // released once for each such track.
        if(bean == null || bean.getTracks() == null || engine == null)
            return;
        // 销毁轨道
        for(QNTrackInfo info : bean.getTracks()){
            if( ( bean.getIdentity() != 2 && !bean.isSpeaker() ) || ( bean.getIdentity() == 2 && info.getTag().equals("video") && !info.isMaster() ) || ( bean.getIdentity() == 2 && !bean.isSpeaker() && info.getTag().equals("video") && !info.isMaster() ) ) {
                engine.destroyTrack(info);
                surfaceView.release();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalFunctionEvent(StateHolder holder){
        // 麦克风/摄像
        if(holder.getState() == 2){
            bean.setCamera(!holder.isEnabled());
            surfaceView.setVisibility(bean.isCamera()?View.VISIBLE:View.GONE);
            userAvatar.setVisibility(bean.isCamera()?View.GONE:View.VISIBLE);
        }else{
            bean.setOpenMic(!holder.isEnabled());
            micIcon.setImageResource(bean.isOpenMic()?R.drawable.iv_meeting_mic_open:R.drawable.iv_meeting_mic_close);
        }
    }

    private void hideHand(){
        handIcon.setVisibility(View.GONE);
    }

    public MeetingUserDetailBean getBean() {
        return bean;
    }
}
