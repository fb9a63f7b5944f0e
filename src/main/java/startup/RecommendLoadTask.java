/*
 * Startup task that loads a recommended course list and, at show time, opens
 * IndexRecommendActivity with it. made sends the request, adding the current child's id as a
 * header when a child is selected, and keeps the list delivered to onSuccess. needShow is true
 * only for a non-empty list, and show does nothing for a null or empty one.
 */
package startup;

import com.ixrorel.promise.ui.course.IndexRecommendActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedBean;

import app.api.RecommendCourseListRequest;
import app.dimen.CollectionUtils;
import app.http2.ExecuteTransformer;
import app.http2.ResponseCallback;
import app.launch.LaunchTask;
import app.logging.Logger;
import app.params.BaseRequest;
import app.params.ResponseConsumer;
import app.cache.CacheOrNetworkMapper;
import user.UserManager;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

public class RecommendLoadTask implements LaunchTask {

    public List<UniversityFeedBean> recommendList;

    @Override
    public LaunchTask made(Context context) throws Exception {
        BaseRequest request = new RecommendCourseListRequest();
        // 用户家庭信息
        if (UserManager.getInstance().getCurrentChild() != null) {
            request.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        ExecuteTransformer.executeRequest(Observable.just(request))
                .map(new CacheOrNetworkMapper<>(context, true))
                .subscribe(new ResponseConsumer<>(new ResponseCallback<List<UniversityFeedBean>>() {
                    @Override
                    public void onSuccess(List<UniversityFeedBean> feedList) {
                        // Kept as delivered. If the request fails, the list stays null and neither
                        // show nor needShow acts on it.
                        recommendList = feedList;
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

        if (CollectionUtils.isEmpty(recommendList)) {
            return this;
        }

        // Copied into an ArrayList because putExtra needs a Serializable type, and the List
        // interface is not one. The copy also keeps the intent independent of recommendList.
        ArrayList<UniversityFeedBean> list = new ArrayList<>(recommendList);

        Intent intent = new Intent(activity, IndexRecommendActivity.class);
        intent.putExtra("list", list);
        activity.startActivity(intent);
        // Replaces the default activity transition with the fade-in and fade-out animations.
        activity.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);

        return this;
    }

    @Override
    public boolean needShow() {
        return !CollectionUtils.isEmpty(recommendList);
    }
}
