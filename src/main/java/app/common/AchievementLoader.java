/*
 * Fetches the achievement list, optionally for one child, 2 seconds after each call, and opens
 * AchievementActivity with a fade-in when the result holds at least one item. If the response
 * carries a positive expire time, a timer of that many milliseconds calls fetchAchievements again.
 * The request chain and that timer share one CompositeDisposable. Each fetch clears it first, so
 * only the newest chain and timer stay live. reset clears them the same way and sets the static
 * flag back to true.
 */
package app.common;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AchievementActivity;
import com.ixrorel.promise.beans.AchievementBean;

import app.params.BaseRequest;
import app.params.ResponseConsumer;
import app.http2.ExecuteTransformer;
import app.http2.HttpResult;
import app.http2.ResponseCallback;
import app.http2.SchedulerTransformer;
import app.request.AchievementListRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 获取勋章
 */

public class AchievementLoader {

    /**
     * The activity is held only weakly; the success handler reads it three times to start the
     * screen and set its transition.
     */
    public final WeakReference<FragmentActivity> activityRef;

    /**
     * Holds the current request chain and any pending expiry timer, so clearing it stops both at
     * once.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Static, so one value is shared by every instance; while true, each request carries action=1.
     */
    public static boolean shouldShow = true;

    public AchievementLoader(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void fetchAchievements(String childId) {
        // Clearing first cancels the previous chain and any refetch timer, so repeated calls never
        // stack requests.
        disposables.clear();
        BaseRequest request = new AchievementListRequest();
        // TextUtils.isEmpty is true for both null and "", so either value sends no childId at all.
        if (!TextUtils.isEmpty(childId)) {
            request.addParam("childId", childId);
        }
        if (shouldShow) {
            request.addParam("action", "1");
        }
        // Order of stages: the request is delayed 2 s on a background scheduler, executed, passed
        // through delayRequest (which may schedule a refetch), and only then moved to the main
        // thread for the callback.
        disposables.add(
                ExecuteTransformer.executeRequest(
                        SchedulerTransformer.subscribeOnBackground(
                                Observable.just(request).delay(2L, TimeUnit.SECONDS)
                        )
                ).map((result) -> this.delayRequest(childId, (HttpResult) result))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseConsumer<ResponseDataBean<AchievementBean>>(new ResponseCallback<ResponseDataBean<AchievementBean>>() {
                            @Override
                            public void onSuccess(ResponseDataBean<AchievementBean> data) {
                                List<AchievementBean> list = data.getList();
                                // A null or empty list shows nothing; the list is passed to the
                                // new screen as parcelables under the key "bean".
                                if (list != null && list.size() != 0) {
                                    Intent intent = new Intent(AchievementLoader.this.activityRef.get(), AchievementActivity.class);
                                    intent.putParcelableArrayListExtra("bean", (ArrayList<? extends Parcelable>) list);
                                    AchievementLoader.this.activityRef.get().startActivity(intent);
                                    // The fade-in animates the incoming screen; 0 means the
                                    // current screen leaves without an exit animation.
                                    AchievementLoader.this.activityRef.get().overridePendingTransition(R.anim.anim_alpha_in, 0);
                                }
                            }

                            @Override
                            public void onStart(int type) {

                            }

                            @Override
                            public void onProgress(int type) {

                            }

                            @Override
                            public void onFailure(int httpCode, String message) {

                            }
                        }), throwable -> ((Throwable) throwable).printStackTrace())
        );
    }

    /**
     * Passes the result through unchanged; its only side effect is the refetch timer. Example:
     * expireTime 60000 starts a 60000 ms timer, and when it fires, onRetry calls
     * fetchAchievements, whose own 2 s delay means the next request goes out about 62 s after this
     * response.
     */
    private HttpResult delayRequest(String childId, HttpResult result) throws Throwable {
        // 有过期时间时，到期后重新请求
        if (((ResponseBean) result.getData()).getExpireTime() > 0) {
            disposables.add(
                    Observable.timer(((ResponseBean) result.getData()).getExpireTime(), TimeUnit.MILLISECONDS)
                            .subscribe(aLong -> onRetry(childId, aLong)));
        }
        return result;
    }

    /**
     * The timer's tick value is ignored. fetchAchievements clears the disposables, and this timer
     * among them, before it builds the next chain.
     */
    private void onRetry(String childId, Long aLong) throws Throwable {
        fetchAchievements(childId);
    }

    /**
     * Cancels any request in flight and any pending refetch, then sets the shared flag back to
     * true for all instances.
     */
    public void reset() {
        disposables.clear();
        shouldShow = true;
    }
}
