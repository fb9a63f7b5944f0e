/*
 * Shows up to three member avatars in a layout inflated once in the constructor; setChildren binds
 * each of the first three list entries to its own image view and hides any slot it cannot fill.
 */
package com.ixrorel.promise.widgets.hobby.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding.ChildBinder;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class PunchCardMemberWidget extends ConstraintLayout {

    public SimpleDraweeView thirdChildView, secondChildView, firstChildView;

    public PunchCardMemberWidget(@NonNull Context context) {
        this(context, null);
    }

    public PunchCardMemberWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PunchCardMemberWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_punch_card_member, this);
        // The fields are crossed over: list index 0 goes to the view from iv_3, index 1 to iv_2
        // and index 2 to iv_1, so the first member lands in the iv_3 slot.
        thirdChildView = findViewById(R.id.iv_1);
        secondChildView = findViewById(R.id.iv_2);
        firstChildView = findViewById(R.id.iv_3);
    }


    /**
     * Each slot is decided on its own: it shows only if the list has an entry at that index whose
     * avatars are non-null, and otherwise becomes INVISIBLE, which keeps its layout space. A null
     * or empty list hides all three, and entries past the third are ignored. For example, in a
     * two-item list whose second item has null avatars, only the first slot shows.
     */
    public void setChildren(List<ChildDetailBean> list) {
        if (list != null && list.size() > 0 && list.get(0).getAvatars() != null) {
            ChildBinder.bindAvatar(list.get(0), firstChildView);
            firstChildView.setVisibility(VISIBLE);
        } else {
            firstChildView.setVisibility(INVISIBLE);
        }
        if (list != null && list.size() > 1 && list.get(1).getAvatars() != null) {
            ChildBinder.bindAvatar(list.get(1), secondChildView);
            secondChildView.setVisibility(VISIBLE);
        } else {
            secondChildView.setVisibility(INVISIBLE);
        }
        if (list != null && list.size() > 2 && list.get(2).getAvatars() != null) {
            ChildBinder.bindAvatar(list.get(2), thirdChildView);
            thirdChildView.setVisibility(VISIBLE);
        } else {
            thirdChildView.setVisibility(INVISIBLE);
        }
    }
}
