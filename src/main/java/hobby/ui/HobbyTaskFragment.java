/*
 * Lists the lessons of the group whose id comes from the arguments, paging by a cursor the server
 * returns. bindEvents creates the adapter, and the adapter's load-more hook calls
 * loadLessons(false). onLoadResult(true) and reload() call loadLessons(true), which starts again
 * from cursor 0. Each response stores the next cursor and adds its rows. A tapped lesson starts
 * LessonDetailActivity for a result. onActivityResult puts the returned lesson back at the row it
 * came from.
 */
package hobby.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.LessonBean;
import com.ixrorel.promise.ui.course.lesson.LessonDetailActivity;

import app.api.CourseContentListRequest;
import app.course.adapter.LessonAdapter;
import app.detail.IdentifiedFragment;
import app.dimen.DensityUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.response.ResponseDataBean;
import user.UserManager;

/**
 * 班级的课程页: the class's lessons, 30 a page by the server's cursor; a lesson opens in
 * LessonDetailActivity, which hands back the lesson with its watch progress.
 */
public class HobbyTaskFragment extends IdentifiedFragment {

    /**
     * Request code that onActivityResult checks to pick out the lesson detail's result.
     */
    public static final int REQUEST_LESSON = 1;

    public RecyclerView recyclerView;
    public LessonAdapter adapter;
    /**
     * Paging cursor returned by the server. 0 requests the first page.
     */
    public long cursor;

    public static HobbyTaskFragment newInstance(String id, boolean isOwner) {
        HobbyTaskFragment fragment = new HobbyTaskFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ID, id);
        bundle.putBoolean(ARG_OWNER, isOwner);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hobby_task;
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        adapter = new LessonAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Both spacings are 10 dp converted to pixels for this screen's density.
        recyclerView.addItemDecoration(new StartSpacingDecoration(1, DensityUtils.dpToPxInt(context, 10)));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(1, DensityUtils.dpToPxInt(context, 10), DensityUtils.dpToPxInt(context, 10)));
        adapter.setLoadMoreListener(() -> loadLessons(false));
        adapter.setOnItemClickListener(recyclerView, this::onLessonClick);
    }

    @Override
    public void bindData(@NonNull View rootView) {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onLoadResult(boolean first) {
        // The first load waits for the adapter set up in bindEvents.
        if (first) {
            loadLessons(true);
        }
    }

    @Override
    public void reload() {
        // A page not shown yet loads once its view is set up.
        if (adapter != null) {
            // A non-null adapter means bindEvents has run, so the list can take rows.
            loadLessons(true);
        }
    }

    public final void loadLessons(boolean clear) {
        if (clear) {
            // Resetting to 0 asks the server for the first page. Without clear, the cursor from
            // the last response asks for the page after it.
            cursor = 0;
        }
        BaseRequest request = new CourseContentListRequest(isVisible());
        request.addHeader("groupId", id);
        // The paging values travel as headers: the cursor as text and a page size of 30.
        request.addHeader("cursor", String.valueOf(cursor));
        request.addHeader("limit", String.valueOf(30));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<LessonBean>>() {
            @Override
            public void onStart(int tag) {
            }

            @Override
            public void onSuccess(ResponseDataBean<LessonBean> data) {
                // The next load-more request continues from this cursor.
                cursor = data.getCursor();
                if (clear) {
                    // The old rows are cleared only when the new page arrives, so they stay on
                    // screen while a reload is in flight.
                    adapter.clearItems();
                }
                // Rows count down from the total, so it is set before they are bound.
                adapter.setTotalCount(data.getTotal());
                adapter.addAllItems(data.getList());
                adapter.setNoMore(data.isHasMore());
                adapter.notifyDataSetChanged();
                // The listener hears back on success and on failure alike, so whoever waits for a
                // load is always answered.
                if (listener != null) {
                    listener.onDataLoaded();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onDataLoaded();
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        }));
    }

    private void onLessonClick(int viewType, View view, int position) {
        LessonBean lesson = adapter.getItem(position);
        // A position for which getItem gives no lesson opens nothing.
        if (lesson == null) {
            return;
        }
        Intent intent = new Intent(context, LessonDetailActivity.class);
        intent.putExtra("bean", lesson);
        intent.putExtra("class_id", id);
        intent.putExtra("child", UserManager.getInstance().getCurrentChild());
        // The position goes out with the lesson so the result can name the row to replace.
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_LESSON);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The lesson comes back with its new progress (or live status): only its badge is redrawn.
        if (requestCode == REQUEST_LESSON && resultCode == Activity.RESULT_OK && data != null) {
            LessonBean lesson = data.getParcelableExtra("bean");
            // -1 stands for a missing position and fails the check below.
            int position = data.getIntExtra("position", -1);
            // The bounds check drops a result whose row no longer exists. For example, position 5
            // is ignored if a reload has left only 3 rows.
            if (lesson != null && position > -1 && position < adapter.getDataCount()) {
                adapter.getItems().set(position, lesson);
                adapter.notifyItemChanged(position, lesson);
            }
        }
    }
}
