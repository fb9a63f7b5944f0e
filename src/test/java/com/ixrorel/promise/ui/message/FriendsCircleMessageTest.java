package com.ixrorel.promise.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ui.message.MessagesTabTest.pull;
import static ui.message.MessagesTabTest.until;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.ui.group.details.GroupNewsDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import deeplink.DeepLinkRouter;
import standin.backend.RecordedCall;

/** The message centre (deep link /c/x) lists the likes and comments on the user's moments from the backend. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsCircleMessageTest extends BackendScreenTest {

    @Test
    public void theMessageCentreListsTheNotifications() throws Exception {
        signIn();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The router starts its intent from a bare activity, and the shadow hands that intent to
        // buildActivity, so the page gets the same extras a link gives.
        new DeepLinkRouter(from).routeUri(Uri.parse("ixrorel-promise://app/c/x"));
        Intent open = shadowOf(from).getNextStartedActivity();
        FriendsCircleMessageActivity page = Robolectric.buildActivity(FriendsCircleMessageActivity.class, open).setup().get();
        RecordedCall call = server.awaitCall("/message/v2/message/getMessageListByMsgTypes", 5000);
        assertNotNull(call);
        assertEquals("3,4", call.field("msgTypes"));
        assertEquals("1", call.field("page"));
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // A holder at position 1 means both notifications are laid out; until lets the looper run
        // meanwhile.
        assertTrue(until(() -> list.findViewHolderForAdapterPosition(1) != null));
        Screens.draw(list, "friends-circle");

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        // The second row has no comment text, so its title stands in the text's place.
        Screens.assertOnScreen(first.findViewById(R.id.iv_avatar), findByText(first, "小明妈妈"), findByText(first, "写得真好"),
                findByText(second, "小红爸爸"), findByText(second, "赞了你的动态")); // a notification without text shows its title
        // a comment opens the moment it was made on
        Screens.tap(first);
        // The moment is fetched by its id before the details page starts, hence the wait for the
        // started intent after this.
        assertEquals("moment-1", server.awaitCall("/promise/moment/get", 5000).field("momentId"));
        assertTrue(waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));
        assertEquals(GroupNewsDetailsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // a pull down the list asks for the first page again
        pull(list);
        // Two calls in all: the first load and the refresh.
        assertTrue(until(() -> server.calls("/message/v2/message/getMessageListByMsgTypes").size() == 2));
        Screens.tap(page.findViewById(R.id.btn_back));
        assertTrue(page.isFinishing());
    }
}
