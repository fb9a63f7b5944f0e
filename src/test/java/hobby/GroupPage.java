package hobby;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.bean.MemberBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import user.UserManager;

/** A group page (HobbyDetailActivity) opened as on a device, with a parent (u1) logged in; {@link #close()} logs out. */
final class GroupPage {

    private static HobbyDetailActivity open(Intent intent) {
        MemberBean parent = new MemberBean();
        parent.setUserId("u1");
        parent.setAccessToken("token");
        UserManager.getInstance().setUser(parent);
        return Robolectric.buildActivity(HobbyDetailActivity.class, intent).setup().get();
    }

    /** The page of group g1 as its owner opens it from the groups of the Me tab. */
    static HobbyDetailActivity openAsOwner() {
        return open(intent().putExtra("owner", true));
    }

    /** The page of group g1 as any other user opens it. */
    static HobbyDetailActivity openAsMember() {
        return open(intent());
    }

    private static Intent intent() {
        HobbyBean hobby = new HobbyBean();
        hobby.setGroupId("g1");
        return new Intent(RuntimeEnvironment.getApplication(), HobbyDetailActivity.class).putExtra("interest", hobby);
    }

    static void close() {
        UserManager.instance = null;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
