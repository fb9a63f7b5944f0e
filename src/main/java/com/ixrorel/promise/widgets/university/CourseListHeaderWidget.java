/*
 * Header above a course list that shows up to three free lessons in its own non-scrolling
 * RecyclerView. fetchFreeLessons builds the lesson request. attachFreeLessons zips that request
 * with a caller's feed request, fills the adapter and head layout from the lesson result, and
 * passes the feed result on unchanged. setAdapter must run before the zipped Observable emits,
 * because the combiner uses adapter. hasMore records whether more than three lessons came back and
 * drives the "more" button.
 */
package com.ixrorel.promise.widgets.university;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.course.player.UniversityCourseAdapter;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedBean;

import app.http.CourseGroupListRequest;
import app.params.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.http2.HttpResult;
import app.http2.HttpTool;
import app.dimen.CollectionUtils;

import io.reactivex.rxjava3.core.Observable;

import user.UserManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class CourseListHeaderWidget extends ConstraintLayout {

    public RecyclerView listView;
    public View headLayout;
    public UniversityCourseAdapter adapter;
    public boolean hasMore;

    public CourseListHeaderWidget(Context context) {
        this(context, null, 0);
    }

    public CourseListHeaderWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseListHeaderWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.widget_course_list_header, this);

        listView = findViewById(R.id.list_free_lesson);
        headLayout = findViewById(R.id.layout_head);

        listView.setLayoutManager(new LinearLayoutManager(context));
        // Nested scrolling is off, so the inner list does not scroll separately inside the outer
        // scrolling list.
        listView.setNestedScrollingEnabled(false);
    }

    public void setAdapter(UniversityCourseAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
        // If the adapter already holds lessons, the head is shown again. The more button is also
        // shown when an earlier load set hasMore.
        if (this.adapter.getDataCount() > 0) {
            findViewById(R.id.layout_head).setVisibility(VISIBLE);
            this.adapter.notifyDataSetChanged();
            if (hasMore)
                findViewById(R.id.btn_more_free_lesson).setVisibility(VISIBLE);
        }
    }

    public RecyclerView getListView() {
        return listView;
    }


    /**
     * Observable.zip emits only after both sources have emitted. If either source errors, the
     * zipped stream errors, so a failed lesson request also fails the feed result.
     */
    public Observable<HttpResult<ResponseBean<ResponseDataBean<UniversityFeedBean>>>> attachFreeLessons(Observable<HttpResult<ResponseBean<ResponseDataBean<UniversityFeedBean>>>> source, String tab) {
        // Fills the header with at most three free lessons and passes the source result on
        return Observable.zip(source, fetchFreeLessons(tab), (sourceResult, lessonResult) -> {
            // Reset for each result so that a more button from an earlier load does not linger.
            hasMore = false;
            findViewById(R.id.btn_more_free_lesson).setVisibility(View.GONE);
            if (lessonResult.getData().getResultCode() == 1 && CollectionUtils.sizeOf(lessonResult.getData().getData().getList()) > 0) {
                adapter.clearItems();
                // Example: 5 lessons add items 0 to 2 and, because 5 > 3, set hasMore and show the
                // button; 2 lessons add both and leave the button hidden.
                for (int i = 0; i < 3 && i < lessonResult.getData().getData().getList().size(); i++) {
                    adapter.addItem(lessonResult.getData().getData().getList().get(i));
                }
                adapter.setNoMore(false);
                adapter.setLoading(false);
                adapter.notifyDataSetChanged();
                if (adapter.getDataCount() > 0 && headLayout.getVisibility() != VISIBLE)
                    headLayout.setVisibility(VISIBLE);
                if (lessonResult.getData().getData().getList().size() > 3) {
                    hasMore = true;
                    findViewById(R.id.btn_more_free_lesson).setVisibility(View.VISIBLE);
                }
            } else {
                // A failed or empty lesson result clears the old lessons and hides the head.
                adapter.clearItems();
                adapter.notifyDataSetChanged();
                if (headLayout.getVisibility() == VISIBLE)
                    headLayout.setVisibility(View.GONE);
            }
            // The feed result is returned untouched; the lessons only affect this header.
            return sourceResult;
        });
    }


    public final Observable<HttpResult<ResponseBean<ResponseDataBean<UniversityFeedBean>>>> fetchFreeLessons(String tab) {
        BaseRequest request = new CourseGroupListRequest(true);
        request.addParam("courseTag", tab);
        request.addParam("courseType", "2");
        if (UserManager.getInstance().getCurrentChild() != null)
            request.addParam("childId", UserManager.getInstance().getCurrentChild().getChildId());
        request.addParam("cursor", "0");
        // Lesson responses are delivered on the Android main thread.
        return HttpTool.requestDefault(request).observeOn(AndroidSchedulers.mainThread());
    }

    public void setTagsVisible(boolean isVisible) {
        findViewById(R.id.list_tags).setVisibility(isVisible ? VISIBLE : GONE);
    }

}
