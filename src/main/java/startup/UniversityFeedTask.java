/*
 * Startup task that fetches one feed item for the user and, at show time, opens
 * IndexCourseGiftActivity with the item's payload. made stores the delivered item in feedData.
 * needShow is true whenever an item arrived, while show also requires a non-null payload and
 * returns without doing anything when there is none.
 */
package startup;

import com.ixrorel.promise.ui.course.IndexCourseGiftActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.CourseRecommendBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;

import app.api.GroupGiveUserRequest;
import app.http2.ExecuteTransformer;
import app.http2.ResponseCallback;
import app.launch.LaunchTask;
import app.logging.Logger;
import app.params.ResponseConsumer;
import app.cache.CacheOrNetworkMapper;

import io.reactivex.rxjava3.core.Observable;

/**
 * 大学Feed流
 */
public class UniversityFeedTask implements LaunchTask {

    public UniversityFeedBean feedData;

    @Override
    public LaunchTask made(Context context) throws Exception {
        ExecuteTransformer.executeRequest(Observable.just(new GroupGiveUserRequest()))
                .map(new CacheOrNetworkMapper<>(context, false))
                .subscribe(new ResponseConsumer<>(new ResponseCallback<UniversityFeedBean>() {
                    @Override
                    public void onSuccess(UniversityFeedBean universityFeedBean) {
                        // Only the most recently delivered item is kept.
                        feedData = universityFeedBean;
                    }

                    @Override
                    public void onStart(int identifies) {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailure(int identifies, String errorMessage) {

                    }
                }), throwable -> Logger.errorThrowable("HttpTool", (Throwable) throwable));
        return this;
    }

    @Override
    public LaunchTask show(Activity activity) throws Exception {

        if (feedData == null || feedData.getPayload() == null) {
            return this;
        }

        // Precondition: the payload must be a CourseRecommendBean, or this cast throws
        // ClassCastException out of show.
        CourseRecommendBean recommendBean = (CourseRecommendBean) feedData.getPayload();

        Intent intent = new Intent(activity, IndexCourseGiftActivity.class);
        // The bean goes into the intent under the key data. putExtra accepts it only if it is
        // Serializable or Parcelable.
        intent.putExtra("data", recommendBean);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);


        return this;
    }

    @Override
    public boolean needShow() {
        return feedData != null;
    }
}
