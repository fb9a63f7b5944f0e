package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.Screens;
import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.IndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import index.IndexFragment;
import user.UserManager;

/** With two children, the To-do tab's 切换孩子 flips between them; the choice is kept and outlives the app. */
public class ChildSwitchTest extends BackendScreenTest {

    /** A tap on the switch, half a second after the last one (the button ignores quicker taps). */
    static void tap(View button) throws InterruptedException {
        Thread.sleep(500);
        Screens.tap(button);
    }

    @Test
    public void theSwitchFlipsToTheOtherChildAndBackAndTheChoiceIsKept() throws Exception {
        signIn();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Screens.tap(((IndexFragment) index.fragment).bottomNavigation.items.get(1));
        // the nameplate's 切换孩子 (the top bar's switch only fades in once the header is scrolled away)
        assertTrue(waitFor(() -> index.findViewById(R.id.iv_switch_child) != null));
        View bar = index.findViewById(R.id.iv_switch_child);
        TextView name = ((View) bar.getParent()).findViewById(R.id.tv_name);
        assertTrue(waitFor(() -> "乐乐".contentEquals(name.getText())));
        Screens.assertOnScreen(name);

        tap(bar);
        assertTrue(waitFor(() -> "果果".contentEquals(name.getText())));
        assertEquals("20002", UserManager.getInstance().getCurrentChild().getChildId());
        tap(bar);
        assertTrue(waitFor(() -> "乐乐".contentEquals(name.getText())));
        assertEquals("20001", UserManager.getInstance().getCurrentChild().getChildId());
        tap(bar);

        // the choice outlives the app: read back from storage
        UserManager.instance = null;
        assertEquals("20002", UserManager.getInstance().getCurrentChild().getChildId());
    }
}
