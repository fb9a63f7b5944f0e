/*
 * Full-size overlay that offers five share targets for one piece of content. The constructor
 * inflates the layout and registers this widget as the click listener of all five buttons. onClick
 * takes share info from the detail given to setContentNormalDetailBean. It passes the cover, link
 * and that target's own title and description to the matching sharer. Until a detail with share
 * info is set, every button does nothing.
 */
package com.ixrorel.promise.widgets.university;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.share2.DingTalkShare;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.ixrorel.promise.library.view.Button;

import app.social.SocialShare;

public class VideoPlayerEndWidget extends ConstraintLayout implements View.OnClickListener {

    public ContentNormalDetailBean contentDetail;

    public VideoPlayerEndWidget(Context context) {
        this(context, null);
    }

    public VideoPlayerEndWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerEndWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_video_player_end, this);
        Button shareWxButton = findViewById(R.id.btn_share_wx);
        Button shareFriendsButton = findViewById(R.id.btn_share_friends);
        Button shareDdButton = findViewById(R.id.btn_share_dd);
        Button shareQqButton = findViewById(R.id.btn_share_qq);
        Button shareQzoneButton = findViewById(R.id.btn_share_qzone);

        shareWxButton.setOnClickListener(this);
        shareFriendsButton.setOnClickListener(this);
        shareDdButton.setOnClickListener(this);
        shareQqButton.setOnClickListener(this);
        shareQzoneButton.setOnClickListener(this);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch stops taps from reaching views beneath the overlay; child buttons
        // still get their own clicks first.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Without a detail or its share info there is nothing to send, so the tap is ignored.
        if (contentDetail == null || contentDetail.getShareInfo() == null) {
            return;
        }
        ShareDefaultBean shareDefaultBean = contentDetail.getShareInfo();
        // Each case sends the same cover and share URL but the title and description fields kept
        // for that target; an unlisted id falls through and does nothing.
        switch (v.getId()) {
            case R.id.btn_share_wx:
                // 微信
                new SocialShare().shareToWeChat(
                        getContext(),
                        shareDefaultBean.getCover(),
                        shareDefaultBean.getShareUrl(),
                        shareDefaultBean.getWxTitle(),
                        shareDefaultBean.getWxDesc()
                );
                break;
            case R.id.btn_share_friends:
                // 朋友圈
                new SocialShare().shareToMoments(
                        getContext(),
                        shareDefaultBean.getCover(),
                        shareDefaultBean.getShareUrl(),
                        shareDefaultBean.getWxCircleTitle(),
                        shareDefaultBean.getWxCircleDesc()
                );
                break;
            case R.id.btn_share_qq:
                new SocialShare().shareToQq(
                        getContext(),
                        shareDefaultBean.getCover(),
                        shareDefaultBean.getShareUrl(),
                        shareDefaultBean.getQqTitle(),
                        shareDefaultBean.getQqDesc()
                );
                break;
            case R.id.btn_share_qzone:
                new SocialShare().shareToQzone(
                        getContext(),
                        shareDefaultBean.getCover(),
                        shareDefaultBean.getShareUrl(),
                        shareDefaultBean.getQqZoneTitle(),
                        shareDefaultBean.getQqZoneDesc()
                );
                break;
            case R.id.btn_share_dd:
                // A new sharer is built for each tap, and its second argument is passed as null.
                DingTalkShare dingTalkShare = new DingTalkShare(getContext());
                dingTalkShare.shareWebpage(shareDefaultBean.getCover(), null, shareDefaultBean.getShareUrl(), shareDefaultBean.getDingDingTitle(), shareDefaultBean.getDingDingDesc());
                break;
        }
    }

    public void setContentNormalDetailBean(ContentNormalDetailBean contentDetail) {
        this.contentDetail = contentDetail;
    }
}
