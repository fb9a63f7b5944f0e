/*
 * Checks AppStore, UserStore and UserManager on top of ShadowMMKV. Before each test the shared map
 * is emptied and the UserManager singleton dropped, so nothing carries over from another test.
 * Setting UserManager.instance to null in the middle of a test makes the next getInstance build a
 * fresh manager, so any value that survives must have come through the store.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import user.UserManager;

/** The key-value stores and the user data kept in them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class StoreTest {

    @Before
    public void reset() {
        // VALUES is static and would otherwise carry data from one test into the next.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
    }

    @Test
    public void appAndUserStoresKeepTheirKeysApart() {
        // Both stores get the same key, server, yet each reads back its own value.
        AppStore.getInstance().putString("server", "app");
        UserStore.getInstance().putString("server", "user");
        AppStore.getInstance().putInt("log_level", 5);

        assertEquals("app", AppStore.getInstance().getString("server", ""));
        assertEquals("user", UserStore.getInstance().getString("server", ""));
        assertEquals(5, AppStore.getInstance().getInt("log_level", 3));
        // log_level is only in AppStore, so UserStore returns the default 3.
        assertEquals(3, UserStore.getInstance().getInt("log_level", 3));
        assertTrue(AppStore.getInstance().containsKey("server"));
        assertFalse(AppStore.getInstance().containsKey("other"));
    }

    @Test
    public void userAndChildrenSurviveARestartAndClearForgetsThem() {
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        member.setUserId("u1");
        UserManager.getInstance().setUser(member);
        UserManager.getInstance().setChildren(Arrays.asList(child("a"), child("b")));
        // The current child is picked by id from the list just set.
        UserManager.getInstance().setCurrentChild(UserManager.getInstance().getChild("b"));

        UserManager.instance = null; // a new process reads the store again
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("u1", UserManager.getInstance().getUser().getUserId());
        assertEquals(2, UserManager.getInstance().getChildren().size());
        assertEquals("b", UserManager.getInstance().getCurrentChild().getChildId());

        // After clear, a fresh instance finds no user, no children and no current child, so clear
        // reaches the store and not only memory.
        UserManager.getInstance().clear();
        UserManager.instance = null;
        assertNull(UserManager.getInstance().getUser());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(UserManager.getInstance().getChildren().isEmpty());
        assertNull(UserManager.getInstance().getCurrentChild());
    }

    @Test
    public void currentChildFallsBackToTheFirstWhenItLeaves() {
        UserManager.getInstance().setChildren(Arrays.asList(child("a"), child("b")));
        UserManager.getInstance().setCurrentChild(UserManager.getInstance().getChild("b"));
        // The new list has no b, so the current child falls back to the first one, a.
        UserManager.getInstance().setChildren(Arrays.asList(child("a"), child("c")));
        assertEquals("a", UserManager.getInstance().getCurrentChild().getChildId());

        ChildDetailBean renamed = child("c");
        renamed.setName("new");
        // updateChild replaces the child with the same id in place: the count stays 2 and c now
        // has the new name.
        UserManager.getInstance().updateChild(renamed);
        assertEquals(2, UserManager.getInstance().getChildren().size());
        assertEquals("new", UserManager.getInstance().getChild("c").getName());
    }

    /**
     * Builds a child with only its id set.
     */
    static ChildDetailBean child(String id) {
        ChildDetailBean child = new ChildDetailBean();
        child.setChildId(id);
        return child;
    }
}
