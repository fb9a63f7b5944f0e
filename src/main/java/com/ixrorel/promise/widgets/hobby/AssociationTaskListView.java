/*
 * Shows a vertical list of task cards, one CreateHobbyTaskItemWidget for each entry in tasks, with
 * child i built from tasks.get(i). addTask and addTasks change the list and then rebuild every
 * card through refreshViews. removeTask and updateTask change a single card in place instead. Each
 * card gets the listener held at the time it is built, so setEventListener has to be called before
 * the cards are built for them to report taps.
 */
package com.ixrorel.promise.widgets.hobby;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.ixrorel.promise.beans.task.DefaultTaskBean;

import app.dimen.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class AssociationTaskListView extends LinearLayout {

    public ArrayList<DefaultTaskBean> tasks = new ArrayList<>();
    public CreateHobbyTaskItemWidget.ItemActionListener eventListener;

    public AssociationTaskListView(Context context) {
        this(context, null);
    }

    public AssociationTaskListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssociationTaskListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // The 30dp bottom padding leaves space under the last card.
        setPadding(0, 0, 0, DensityUtils.dpToPxInt(context, 30));
    }

    public ArrayList<DefaultTaskBean> getTasks() {
        return tasks;
    }

    public void addTask(DefaultTaskBean task) {
        if (task == null)
            return;
        tasks.add(task);
        refreshViews();
    }

    public void addTasks(List<DefaultTaskBean> taskBeans) {
        if (taskBeans == null)
            return;
        // New tasks go to the front: with tasks [A] and input [B, C], the list becomes [B, C, A].
        tasks.addAll(0, taskBeans);
        refreshViews();
    }

    public final void refreshViews() {
        // Rebuilding every card from scratch keeps each card's position equal to its index in
        // tasks.
        removeAllViews();
        int topMargin = DensityUtils.dpToPxInt(getContext(), 10);
        for (int i = 0; i < tasks.size(); i++) {
            CreateHobbyTaskItemWidget createHobbyTaskItemWidget = new CreateHobbyTaskItemWidget(getContext());
            createHobbyTaskItemWidget.setTask(tasks.get(i));
            createHobbyTaskItemWidget.setPosition(i);
            createHobbyTaskItemWidget.setEventListener(eventListener);
            LayoutParams createHobbyTaskItemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            createHobbyTaskItemParams.topMargin = topMargin;
            addView(createHobbyTaskItemWidget, createHobbyTaskItemParams);
        }
    }

    public void removeTask(int position) {
        tasks.size();
        tasks.remove(position);
        removeViewAt(position);
        // Cards after the removed one move up by one index, so their stored positions are
        // renumbered. Removing index 1 of four cards makes the old cards 2 and 3 report 1 and 2.
        for (int i = position; i < tasks.size(); i++) {
            ((CreateHobbyTaskItemWidget) getChildAt(i)).setPosition(i);
        }
    }

    public void updateTask(int position, DefaultTaskBean task) {
        tasks.set(position, task);
        // Only the card at position is redrawn; its position and listener stay as they were.
        CreateHobbyTaskItemWidget createHobbyTaskItemWidget = (CreateHobbyTaskItemWidget) getChildAt(position);
        createHobbyTaskItemWidget.setTask(task);
    }

    public void setEventListener(CreateHobbyTaskItemWidget.ItemActionListener eventListener) {
        this.eventListener = eventListener;
    }
}
