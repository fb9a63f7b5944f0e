package hobby;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.bean.MemberBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import user.UserManager;

/**
 * A group page (HobbyDetailActivity) opened and laid out as on a device, where the page draws its
 * first frame, and so makes its home tab, before the backend answers: the stand-in answers at once,
 * so here the answers reach the main thread 100 ms (of the looper's clock) later. A parent (u1) is
 * logged in. {@link #close()} undoes both.
 */
final class GroupPage {

    static HobbyDetailActivity open(Intent intent) {
        MemberBean parent = new MemberBean();
        parent.setUserId("u1");
        parent.setAccessToken("token");
        UserManager.getInstance().setUser(parent);
        RxAndroidPlugins.setMainThreadSchedulerHandler(main ->
                Schedulers.from(task -> new Handler(Looper.getMainLooper()).postDelayed(task, 100)));
        HobbyDetailActivity page = Robolectric.buildActivity(HobbyDetailActivity.class, intent).setup().get();
        layOut(page.getWindow().getDecorView(), 1920);
        return page;
    }

    /** The page of group g1 as its owner opens it from the groups of the Me tab. */
    static HobbyDetailActivity openAsOwner() {
        HobbyBean hobby = new HobbyBean();
        hobby.setGroupId("g1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HobbyDetailActivity.class);
        intent.putExtra("interest", hobby);
        intent.putExtra("owner", true);
        return open(intent);
    }

    static void close() {
        RxAndroidPlugins.reset();
        UserManager.instance = null;
    }

    static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
