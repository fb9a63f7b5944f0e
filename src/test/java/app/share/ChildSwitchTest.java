package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.IndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import index.IndexFragment;
import user.UserManager;

/** Job 12: with two children, the To-do tab's switch button flips between them; the choice is kept and outlives the app. */
public class ChildSwitchTest extends P12ScreenTest {

    /** A tap on the switch, half a second after the last one (the button ignores quicker taps). */
    static void tap(View bar) throws InterruptedException {
        Thread.sleep(500);
        bar.findViewById(R.id.btn_switch).performClick();
    }

    @Test
    public void theSwitchFlipsToTheOtherChildAndBackAndTheChoiceIsKept() throws Exception {
        signIn();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ((IndexFragment) index.fragment).bottomNavigation.items.get(1).performClick();
        assertTrue(waitFor(() -> index.findViewById(R.id.widgets_top_bar) != null));
        View bar = index.findViewById(R.id.widgets_top_bar);
        TextView name = bar.findViewById(R.id.tv_name);
        assertTrue(waitFor(() -> "乐乐".contentEquals(name.getText())));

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
