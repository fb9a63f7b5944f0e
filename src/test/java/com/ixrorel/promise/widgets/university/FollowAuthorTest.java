/*
 * Puts an ItemFollowButton showing author author-9 into a bare Activity, with a signed-in member
 * and ApiConstants pointing at a local backend started in setUp and stopped in tearDown. The first
 * tap sends a follow request and the second an unFollow, each carrying the author's display id,
 * and the test waits for the button's selected state before checking the bean's follow flag and
 * the text.
 */
package com.ixrorel.promise.widgets.university;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import com.ixrorel.promise.library.bean.MemberBean;

import com.ixrorel.promise.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import user.UserManager;

/**
 * Follow the author from a feed row: the button follows the author it shows, then a second
 * tap unfollows, each time through the server, and its text follows the answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class FollowAuthorTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void followThenUnfollowTheAuthor() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ItemFollowButton button = new ItemFollowButton(activity);
        activity.setContentView(button);
        UniversityAuthorBean author = new UniversityAuthorBean();
        author.setDisplayId("author-9");
        button.setUser(author);
        assertEquals("关注", button.getText().toString());
        // Idling lets work posted while the button is attached settle before the first tap.
        shadowOf(Looper.getMainLooper()).idle();

        Screens.tap(button);
        assertEquals("author-9", server.awaitCall("/user/relation/follow", 5000).field("displayFollowId"));
        // The selected state changes only after the server answers, so this awaits it.
        Screens.await(button::isSelected);
        assertTrue(author.isHasFlow());
        assertEquals("已关注", button.getText().toString());

        Thread.sleep(600); // the button drops a second tap within 500 ms (DebouncedClickListener)
        Screens.tap(button);
        assertEquals("author-9", server.awaitCall("/user/relation/unFollow", 5000).field("displayFollowId"));
        // Unfollowing clears the selection, the author's flag and the 已关注 text.
        Screens.await(() -> !button.isSelected());
        assertFalse(author.isHasFlow());
        assertEquals("关注", button.getText().toString());
    }
}
