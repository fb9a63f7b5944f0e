/*
 * Shows six avatar seats from a layout and routes seat taps two ways. setFamilyMemberBeans puts a
 * member's avatar on the seat for its position and stores the member as that seat's tag. A tap on
 * an untagged seat calls the OnSeatClickListener with the 1-based seat number and the matching
 * relation name. A tap on a tagged seat posts that member to the view model's selected member, so
 * setData must supply the view model first.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.FamilyMemberBean;
import com.ixrorel.promise.fragments.family.FamilyViewModel;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class FamilySeatWidgets extends FrameLayout implements View.OnClickListener {
    /**
     * Relation names in seat order: index 0 belongs to seat iv_avatar_0, which is reported as
     * position 1.
     */
    public static String[] RELATION_NAMES = {"爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆",};

    public interface OnSeatClickListener {
        void onSeatClick(int position, String relationship);
    }

    public List<SimpleDraweeView> seatViews = new ArrayList<>();

    public ChildDetailBean childDetail;

    public FamilyViewModel viewModel;
    public OnSeatClickListener listener;

    public FamilySeatWidgets(@NonNull Context context) {
        super(context);
        initSeats(context);
    }

    public final void initSeats(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_family_seat, this, true);
        // Insertion order sets the seat index used by onClick and setFamilyMemberBeans, so
        // iv_avatar_0 must come first.
        seatViews.add(findViewById(R.id.iv_avatar_0));
        seatViews.add(findViewById(R.id.iv_avatar_1));
        seatViews.add(findViewById(R.id.iv_avatar_2));
        seatViews.add(findViewById(R.id.iv_avatar_3));
        seatViews.add(findViewById(R.id.iv_avatar_4));
        seatViews.add(findViewById(R.id.iv_avatar_5));

        for (SimpleDraweeView seat : seatViews) {
            seat.setOnClickListener(this);
        }
    }

    public void setData(FamilyViewModel viewModel, ChildDetailBean childDetail) {
        this.viewModel = viewModel;
        this.childDetail = childDetail;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() == null) {
            try {
                if (listener != null) {
                    // For the third seat, indexOf gives 2, so the listener receives (3, "爷爷").
                    listener.onSeatClick(seatViews.indexOf(v) + 1, RELATION_NAMES[seatViews.indexOf(v)]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Any exception here, such as one from a view model not yet set, is printed and
                // the tap is dropped.
                FamilyMemberBean member = (FamilyMemberBean) v.getTag();
                viewModel.getSelectedMember().postValue(member);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setFamilyMemberBeans(List<FamilyMemberBean> list) {
        for (FamilyMemberBean member : list) {
            // Only positionId 1 to 6 maps to a seat, so positionId 3 fills seat index 2; other
            // values are skipped. Seats not named in the list keep any earlier image and tag.
            if (member.getPositionId() < 1 || member.getPositionId() >= 7) {
                continue;
            }
            seatViews.get(member.getPositionId() - 1).setImageURI(member.getAvatars().getUrl());
            seatViews.get(member.getPositionId() - 1).setTag(member);
        }
    }

    public FamilySeatWidgets(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initSeats(context);
    }

    public void setListener(OnSeatClickListener listener) {
        this.listener = listener;
    }
}
