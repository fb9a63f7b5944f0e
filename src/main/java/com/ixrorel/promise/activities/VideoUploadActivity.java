/*
 * Lists upload drafts from two task queues, ReviewResultList and EmptyListAdapter, showing queued
 * drafts first and then failed ones. A tap either deletes a row or re-enqueues a failed draft on
 * the queue its code selects. One callback is registered on each queue; it updates a row's
 * progress, marks it failed with progress -1, or removes it on success. The screen closes when no
 * drafts remain. Both listeners are added in initListeners and removed in onDestroy, so the queues
 * stop calling into this activity once it is destroyed.
 */
package com.ixrorel.promise.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.common.EmptyListAdapter;
import app.common.RequestCallback;
import app.common.ReviewResultList;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.ReviewResultBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.EmptyBean;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.adapter.VideoUploadAdapter;

import app.bean.ContentDraft;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Iterator;

public class VideoUploadActivity extends BaseActivity implements View.OnClickListener {

    public VideoUploadAdapter adapter;
    public RecyclerView recyclerView;

    public RequestCallback<ReviewResultBean> reviewListener;
    public RequestCallback<EmptyBean> emptyListener;

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void initData() {
        adapter = new VideoUploadAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Rows are rebound often through notifyDataSetChanged as progress arrives, and turning off
        // change animations stops each rebind from cross-fading.
        if (recyclerView.getItemAnimator() != null)
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void initListeners() {
        // 队列中的任务
        Iterator<ContentDraft> iterator1 = ReviewResultList.getInstance().queueIterator();
        while (iterator1.hasNext()) {
            adapter.addItem(iterator1.next());
        }

        Iterator<ContentDraft> iterator2 = EmptyListAdapter.getInstance().queueIterator();
        while (iterator2.hasNext()) {
            adapter.addItem(iterator2.next());
        }
        // 失败的任务
        iterator1 = ReviewResultList.instance.failedIterator();
        while (iterator1.hasNext()) {
            adapter.addItem(iterator1.next());
            adapter.setProgress(adapter.getItemCount() - 1, -1);
        }

        iterator2 = EmptyListAdapter.instance.failedIterator();
        while (iterator2.hasNext()) {
            adapter.addItem(iterator2.next());
            adapter.setProgress(adapter.getItemCount() - 1, -1);
        }
        adapter.notifyDataSetChanged();

        // 点击事件
        adapter.setOnItemClickListener(recyclerView, (type, view, position) -> {
            ContentDraft contentDraft = adapter.getItem(position);
            if (view.getId() == R.id.ib_delete) {
                adapter.removeObject(contentDraft);
                adapter.notifyDataSetChanged();
            } else {
                if (contentDraft.getCode() == 1) {
                    ReviewResultList.getInstance().enqueue(contentDraft);
                    ReviewResultList.instance.getFailedTasks().remove(contentDraft);
                } else {
                    EmptyListAdapter.getInstance().enqueue(contentDraft);
                    EmptyListAdapter.instance.getFailedTasks().remove(contentDraft);
                }
            }
        });
        reviewListener = new RequestCallback<ReviewResultBean>() {
            @Override
            public void onSubscribe(Disposable d, ContentDraft contentDraft) {

            }

            @Override
            public void onProgress(ContentDraft contentDraft, float progress) {
                // Adapter changes are posted with runOnUiThread so they happen on the UI thread,
                // whichever thread reports progress.
                runOnUiThread(() -> update(progress, contentDraft));
            }

            @Override
            public void onError(ContentDraft contentDraft, Throwable e) {
                // A failed upload is shown at the top if it is not already listed, then marked
                // with -1.
                runOnUiThread(() -> addDraft(contentDraft));
            }

            @Override
            public void onSuccess(ContentDraft contentDraft, ReviewResultBean reviewResultBean) {
                // The draft is moved to the main thread before removal. The subscription is kept
                // in disposables2 with the activity's other subscriptions.
                disposables2.add(Observable.just(contentDraft)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(draft -> remove(draft), Throwable::printStackTrace));
            }

            private void addDraft(ContentDraft contentDraft) {
                if (!adapter.getItems().contains(contentDraft))
                    adapter.insertItem(0, contentDraft);
                adapter.setProgress(adapter.getItems().indexOf(contentDraft), -1);
                adapter.notifyDataSetChanged();
            }

            private void update(float p, ContentDraft contentDraft) {
                // Progress is truncated to an int and values above 100 are dropped. For example,
                // 99.7 shows as 99, 100.4 as 100, and 101.2 is ignored.
                int progress = (int) p;
                if (progress > 100)
                    return;
                adapter.setProgress(adapter.getItems().indexOf(contentDraft), progress);
                adapter.notifyDataSetChanged();
            }

            // Only drafts still listed are removed. Removing the last one closes the screen
            // through finish().
            private void remove(ContentDraft contentDraft) throws Throwable {
                if (adapter.getItems().contains(contentDraft)) {
                    adapter.removeObject(contentDraft);
                    adapter.notifyDataSetChanged();
                    if (adapter.getDataCount() == 0)
                        finish();
                }
            }
        };
        ReviewResultList.instance.addListener(reviewListener);
        // Mirrors reviewListener for the EmptyListAdapter queue, with EmptyBean results.
        emptyListener = new RequestCallback<EmptyBean>() {
            @Override
            public void onSubscribe(Disposable d, ContentDraft contentDraft) {

            }

            @Override
            public void onProgress(ContentDraft contentDraft, float progress) {
                runOnUiThread(() -> update(progress, contentDraft));
            }

            @Override
            public void onError(ContentDraft contentDraft, Throwable e) {
                runOnUiThread(() -> addDraft(contentDraft));
            }

            @Override
            public void onSuccess(ContentDraft contentDraft, EmptyBean emptyBean) {
                disposables2.add(Observable.just(contentDraft)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(draft -> remove(draft), Throwable::printStackTrace));
            }

            private void addDraft(ContentDraft contentDraft) {
                if (!adapter.getItems().contains(contentDraft))
                    adapter.insertItem(0, contentDraft);
                adapter.setProgress(adapter.getItems().indexOf(contentDraft), -1);
                adapter.notifyDataSetChanged();
            }

            private void update(float p, ContentDraft contentDraft) {
                int progress = (int) p;
                if (progress > 100)
                    return;
                adapter.setProgress(adapter.getItems().indexOf(contentDraft), progress);
                adapter.notifyDataSetChanged();
            }

            private void remove(ContentDraft contentDraft) throws Throwable {
                if (adapter.getItems().contains(contentDraft)) {
                    adapter.removeObject(contentDraft);
                    adapter.notifyDataSetChanged();
                    if (adapter.getDataCount() == 0)
                        finish();
                }
            }
        };
        EmptyListAdapter.instance.addListener(emptyListener);
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Closes with no enter animation for the revealed screen and fades this one out with
        // anim_alpha_out. onClick and the empty-list case both go through here.
        overridePendingTransition(0, R.anim.anim_alpha_out);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_upload;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the singleton queues from updating the adapter or calling
        // finish on a destroyed activity.
        ReviewResultList.getInstance().removeListener(reviewListener);
        EmptyListAdapter.getInstance().removeListener(emptyListener);
    }
}
