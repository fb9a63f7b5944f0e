/*
 * Drives the group chat screen under Robolectric against a local backend server that also hosts
 * the chat relay. Each test signs in a fixed member and points the app's API constants and shared
 * chat client at that server. It then scripts answers for the endpoints it cares about and opens
 * the chat the way a user does, from the fourth bottom tab's second row. Assertions read the chat
 * adapter's items, the server's recorded calls and the relay's room membership, and check where
 * views sit in the window; Screens.draw is called at key states. A second ChatClient plays another
 * member, and teardown closes the activity before the clients and the server it talks to.
 */
package com.ixrorel.promise.activities.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonParser;
import com.ixrorel.promise.Application;
import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.ComplexMediaActivity;
import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.stream.Collectors;

import app.chat.ChatClient;
import app.chat.ChatMessage;
import app.chat2.ChatMessageAdapter;
import app.event2.ChatMessageBean;
import app.event2.ServerInfo;
import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import index.IndexFragment;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/**
 * A group's chat room, opened from the Messages tab, loads its history, sends what is typed, shows what another
 * member sends and drops a withdrawn message; its buttons open the picture/video picker and the group's page.
 * A picture of the chat opens full screen among the chat's media, and is saved to the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class ChatScreenTest {

    /**
     * Started fresh in each setup. Its recorded calls and scripted answers are what the tests
     * assert on, and it also serves the relay reached through wsUrl.
     */
    private BackendServer server;
    /**
     * A second chat client acting as another member. Only aRoomSendsAndReceives creates it, so
     * teardown checks it for null.
     */
    private ChatClient other;
    /**
     * Set by openGroupChat so teardown can run the chat activity through pause, stop and destroy.
     */
    private ActivityController<ChatAtActivity> controller;

    @Before
    public void start() throws Exception {
        // Clears the shadowed key-value store and the user singleton so nothing a previous test
        // stored or signed in carries over. The member built next becomes the signed-in user u-1
        // with an access token.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        member.userId = "u-1";
        member.displayId = "u-1";
        UserManager.getInstance().setUser(member);
        // Scheme and host are set before any screen is built, so every request the screens make in
        // these tests reaches this server.
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        // Fresco needs initializing before its drawee views can be created; it is done here, ahead
        // of any screen.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // The app's shared chat client gets the relay address now, so the chat screen can join its
        // room when opened.
        ChatClient.getInstance().setConfig(config());
    }

    @After
    public void stop() {
        // The activity is taken down first, while its chat client and the server are still open.
        // Controller stays null when a test fails before building the chat.
        if (controller != null) controller.pause().stop().destroy();
        if (other != null) other.close();
        // The shared client is closed in every test because start configures it every time.
        ChatClient.getInstance().close();
        server.stop();
    }

    private ServerInfo config() {
        // One relay address and a fixed session id. The app's client and the second member's
        // client both use this, so they meet on the same server.
        ServerInfo info = new ServerInfo();
        info.serverList = Collections.singletonList(server.wsUrl());
        info.sid = "sid";
        return info;
    }

    private long inRoom(String room) {
        // Counts the relay's connected clients whose room is the given one. Writing
        // room.equals(c.room) gives false, not an exception, for a client with no room yet.
        return server.chat.clients().stream().filter(c -> room.equals(c.room)).count();
    }

    /** The Messages tab's second row, the group chat of group-1. */
    ChatAtActivity openGroupChat() throws Exception {
        // The bottom item at index 3 opens the Messages tab. Its list fills later, so the test
        // waits for a holder at position 1 before tapping it.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        IndexFragment tabs = (IndexFragment) index.fragment;
        Screens.tap(tabs.bottomNavigation.items.get(3));
        RecyclerView groups = tabs.messageFragment.getView().findViewById(R.id.recycler_view);
        assertTrue("the groups are listed", Screens.await(() -> groups.findViewHolderForAdapterPosition(1) != null));
        Screens.tap(groups.findViewHolderForAdapterPosition(1).itemView);
        // The tap only records the intent under Robolectric. The chat is then built from that very
        // intent, so whatever extras the row put there reach it.
        Intent open = shadowOf(index).getNextStartedActivity();
        assertEquals(ChatAtActivity.class.getName(), open.getComponent().getClassName());
        controller = Robolectric.buildActivity(ChatAtActivity.class, open).setup();
        return controller.get();
    }

    @Test
    public void aRoomSendsAndReceives() throws Exception {
        // Answers the group lookup with group-1, so the screen has a group id, name and type to
        // work with.
        server.answer("/group/app/getGroup", "{\"groupId\":\"group-1\",\"groupName\":\"书法兴趣组\",\"groupType\":1}");
        ChatAtActivity screen = openGroupChat();
        RecyclerView list = screen.findViewById(R.id.list);
        ChatMessageAdapter adapter = (ChatMessageAdapter) list.getAdapter();
        // The history message 大家好 is expected among the adapter's ChatMessageBean items. getItems
        // may still be null before the first page arrives, hence the null check.
        assertTrue("history shown", Screens.await(() -> adapter.getItems() != null && adapter.getItems().stream().anyMatch(o -> o instanceof ChatMessageBean
                && "大家好".equals(((ChatMessageBean) o).getContent()))));
        // Exactly one client, the app's own, is in group-1 once the screen has joined.
        assertTrue("joined its room", Screens.await(() -> inRoom("group-1") == 1));
        // the group's notice sits above the messages, not over them
        View notice = screen.findViewById(R.id.bulletin_widget);
        assertTrue(Screens.await(() -> "群公告".equals(((TextView) notice.findViewById(R.id.tv_msg)).getText().toString())));
        Screens.assertOnScreen(notice.findViewById(R.id.tv_msg), list);
        int[] noticeAt = new int[2], listAt = new int[2];
        notice.getLocationInWindow(noticeAt);
        list.getLocationInWindow(listAt);
        // These are window y coordinates. With the notice at y 100 and 80 tall, the list must
        // start at y 180 or further down for this to hold.
        assertTrue("the notice ends above the messages", noticeAt[1] + notice.getHeight() <= listAt[1]);
        Screens.draw(list, "chat");
        // a member's message: avatar, name and words side by side in the window
        View said = BackendScreenTest.findByText(list, "大家好"), avatar = list.findContainingItemView(said).findViewById(R.id.iv_avatar);
        Screens.assertOnScreen(avatar, BackendScreenTest.findByText(list.findContainingItemView(said), "小红爸爸"), said);
        // The avatar is square.
        assertEquals(avatar.getWidth(), avatar.getHeight());
        TextView noticeButton = screen.findViewById(R.id.btn_action);
        Screens.assertOnScreen(noticeButton);
        assertEquals("the notice opens on 查看", "查看", noticeButton.getText().toString());

        // an empty input offers no 发送 (图片/视频 stands at its place); what the user types shows it and goes to the room
        EditText input = screen.findViewById(R.id.edit_input);
        View send = screen.findViewById(R.id.btn_send), more = screen.findViewById(R.id.btn_more);
        Screens.assertOnScreen(input, more);
        assertFalse("no 发送 for an empty input", send.isShown());
        assertEquals("说点什么", input.getHint().toString());
        // The picker button's right edge, measured in its parent's coordinates, equals the list's
        // width, so it sits at the far right.
        assertEquals(list.getWidth(), more.getRight());
        input.setText("收到");
        // Runs the main thread's queued work so the input's change has reached the send button
        // before it is drawn and read.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.draw(send, "chat-typed");
        assertEquals("发送", ((TextView) send).getText().toString());
        Screens.tap(send);
        // A tap empties the input at once, before the server answers, and 发送 hides again because
        // the input is empty.
        assertEquals("", input.getText().toString());
        assertFalse("发送 goes with the sent words", send.isShown());
        // The first await only waits for the call to be recorded; awaitCall then returns it, with
        // 1000 as its wait bound.
        assertTrue(Screens.await(() -> !server.calls("/interaction/comment/create").isEmpty()));
        RecordedCall call = server.awaitCall("/interaction/comment/create", 1000);
        // The typed words go out as content, and the group id as contentId.
        assertEquals("收到", call.field("content"));
        assertEquals("group-1", call.field("contentId"));
        // once the server has it, the sent message keeps its row and words on screen
        assertTrue("sent", Screens.await(() -> adapter.getItems().stream().anyMatch(o -> o instanceof ChatMessageBean
                && "收到".equals(((ChatMessageBean) o).getContent()) && ((ChatMessageBean) o).getReplyCount() == 0)));
        // This looks only among the list's rendered views, so null here would mean the row was not
        // laid out.
        View mine = BackendScreenTest.findByText(list, "收到");
        assertNotNull("the sent words are shown", mine);
        Screens.assertOnScreen(mine, list.findContainingItemView(mine));
        Screens.draw(list, "chat-sent");

        // a message the server refuses shows 重发 beside its words; a tap on it sends the message again
        server.answer("/interaction/comment/create", "{");
        input.setText("好的");
        shadowOf(Looper.getMainLooper()).idle();
        Screens.tap(send);
        // The test takes a reply count of 2 as the refused state and 0 as the sent one, matching
        // the earlier 收到 check.
        assertTrue("not sent", Screens.await(() -> adapter.getItems().stream().anyMatch(o -> o instanceof ChatMessageBean
                && "好的".equals(((ChatMessageBean) o).getContent()) && ((ChatMessageBean) o).getReplyCount() == 2)));
        // the row is bound again on the main thread after the item changes: wait for its 重发 to show
        Screens.await(() -> BackendScreenTest.findByText(list, "好的") != null
                && list.findContainingItemView(BackendScreenTest.findByText(list, "好的")).findViewById(R.id.restart).isShown());
        // The resend control is looked up inside the same row as the failed words, and is checked
        // by its content description, not its text.
        View failed = BackendScreenTest.findByText(list, "好的"), resend = list.findContainingItemView(failed).findViewById(R.id.restart);
        Screens.assertOnScreen(resend, failed);
        assertEquals("重发", resend.getContentDescription().toString());
        Screens.draw(list, "chat-failed");
        // The null answer lifts the refusal. The tap on 重发 is then the third create call, after 收到
        // and the refused 好的, and the message's count must return to 0.
        server.answer("/interaction/comment/create", null);
        Screens.tap(resend);
        assertTrue("sent again", Screens.await(() -> server.calls("/interaction/comment/create").size() == 3 && adapter.getItems().stream().anyMatch(o -> o instanceof ChatMessageBean
                && "好的".equals(((ChatMessageBean) o).getContent()) && ((ChatMessageBean) o).getReplyCount() == 0)));

        // another member's message reaches the screen through the relay
        other = new ChatClient();
        // Same relay and session id as the app's client. Sending the group id is expected to put
        // this client in group-1, making two members there.
        other.setConfig(config());
        other.send("group-1");
        assertTrue(Screens.await(() -> inRoom("group-1") == 2));
        String comment = "{\"commentId\":\"c-9\",\"contentId\":\"group-1\",\"content\":\"周六见\",\"createTime\":1765850500000,"
                + "\"author\":{\"userId\":\"u-2\",\"displayId\":\"u-2\",\"displayName\":\"小明妈妈\"},\"ext\":{\"type\":1}}";
        // A raw relay message of type 10300 carrying the whole comment c-9. It reaches the app
        // only through the relay, never through an HTTP answer.
        other.listener.socket.send(new ChatMessage<>(other.listener.generateId(), 10300, "group-1", JsonParser.parseString(comment)).toString());
        assertTrue("member's message shown", Screens.await(() -> adapter.getItems().stream().anyMatch(o -> o instanceof ChatMessageBean
                && "c-9".equals(((ChatMessageBean) o).getCommentId()))));

        // a withdrawn message goes from the room
        other.listener.socket.send(new ChatMessage<>(other.listener.generateId(), 10302, "group-1",
                JsonParser.parseString("{\"commentId\":\"c-9\",\"contentId\":\"group-1\"}")).toString());
        // The 10302 message carries only the comment and group ids, and the test expects it to
        // drop c-9 from the adapter.
        assertTrue("withdrawn message removed", Screens.await(() -> adapter.getItems().stream().noneMatch(o -> o instanceof ChatMessageBean
                && "c-9".equals(((ChatMessageBean) o).getCommentId()))));

        // "图片/视频" opens the picker; "进入小组" the group's page
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Screens.tap(screen.findViewById(R.id.btn_more));
        assertEquals(ChatActivity.REQUEST_CODE_PICK_MEDIA, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        // The enter button is expected to start the group's detail page.
        Screens.tap(screen.findViewById(R.id.ivb_enter));
        Intent group = shadowOf(screen).getNextStartedActivity();
        assertEquals(HobbyDetailActivity.class.getName(), group.getComponent().getClassName());

        // the emoji panel's delete, the voice panel's hold-to-talk and an @'s member list show in the window
        Screens.tap(screen.findViewById(R.id.btn_expression));
        // The emoji panel's delete button must be inside the window once the panel is open.
        Screens.assertOnScreen(screen.expressionWidget.deleteButton);
        Screens.draw(list, "chat-expression");
        // Audio recording is granted before the voice button is tapped, as the picker's
        // permissions were.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Screens.tap(screen.findViewById(R.id.btn_voice));
        Screens.assertOnScreen(screen.voiceWidget.timeText, screen.voiceWidget.recordButton);
        Screens.draw(list, "chat-voice");
        // The member search is answered before the @ is typed, since the test expects typing @ to
        // fill the member dialog from it, with one result.
        server.answer("/group/member/searchGroupMembers", "{\"list\":[{\"userId\":\"u-2\",\"name\":\"小明妈妈\"}],\"hasMore\":false}");
        input.append("@");
        assertTrue(Screens.await(() -> screen.userDialog.userAdapter.getDataCount() == 1));
        View member = BackendScreenTest.findByText(screen.userDialog, "小明妈妈");
        // The member's name and head image are looked up in the dialog's own list, not the chat
        // list.
        Screens.assertOnScreen(member, screen.userDialog.userList.findContainingItemView(member).findViewById(R.id.iv_head));
        Screens.draw(list, "chat-mention");
    }

    @Test
    public void aLongHistoryOpensAtItsLatestMessage() throws Exception {
        // Builds one page of 200 messages, newest first: c-200 down to c-1, with a comma before
        // each entry after the first. createTime rises by a minute per number, so c-200 at
        // 1765840000000 + 200 × 60000 = 1765852000000 is the latest.
        StringBuilder page = new StringBuilder();
        for (int i = 200; i >= 1; i--) {
            page.append(i < 200 ? "," : "").append(String.format("{\"commentId\":\"c-%d\",\"contentId\":\"group-1\",\"content\":\"第%d条\","
                    + "\"createTime\":%d,\"author\":{\"userId\":\"u-2\",\"displayId\":\"u-2\",\"displayName\":\"小明妈妈\"},\"ext\":{\"type\":1}}",
                    i, i, 1765840000000L + i * 60000L));
        }
        // hasMore is true, so a further page could be asked for; the assertions below check that
        // none is.
        server.answer("/interaction/comment/getCommentListByCursor", "{\"list\":[" + page + "],\"cursor\":1,\"preCursor\":2,\"hasMore\":true}");
        ChatAtActivity chat = openGroupChat();
        RecyclerView list = chat.findViewById(R.id.list);
        // Waits for more than 200 data items, which means the whole page of 200 messages is in.
        assertTrue("the history is listed", Screens.await(() -> ((ChatMessageAdapter) list.getAdapter()).getDataCount() > 200));
        // the list is laid out once the whole page is in: no older page is asked for, and the latest message shows
        assertFalse("no older page", Screens.await(() -> server.calls("/interaction/comment/getCommentListByCursor").size() > 1));
        Screens.draw(list, "chat-long");
        // Searched among the rendered rows only, so it is non-null only if the list was left
        // showing its end.
        View latest = BackendScreenTest.findByText(list, "第200条");
        assertNotNull("the latest message is in the list's rows", latest);
        Screens.assertOnScreen(latest);
    }

    @Test
    public void aGroupRowWithoutItsIdClosesTheChat() throws Exception {
        // The row at position 1, where openGroupChat taps, has a businessId and title but no
        // groupId. The chat opened from it is expected to finish itself at once.
        server.answer("/message/v2/message/getGroupList", "{\"list\":[{\"groupId\":\"0\",\"businessId\":1,\"title\":\"系统消息\"},"
                + "{\"businessId\":7,\"title\":\"书法兴趣组\",\"noReadNum\":3}],\"hasMore\":false}");
        assertTrue(openGroupChat().isFinishing());
    }

    @Test
    public void aPictureOfTheChatOpensFullScreenAndIsSaved() throws Exception {
        // Template for one picture message: the first %d is the comment number, the second one
        // digit of createTime, and %3$s the same URL for both the image and its m size.
        String picture = "{\"commentId\":\"c-%d\",\"contentId\":\"group-1\",\"createTime\":176584%d000000,"
                + "\"author\":{\"userId\":\"u-2\",\"displayId\":\"u-2\",\"displayName\":\"小明妈妈\"},"
                + "\"ext\":{\"type\":2,\"images\":[{\"image\":\"%3$s\",\"w\":4,\"h\":3,\"images\":{\"m\":\"%3$s\"}}]}}";
        // the latest message is words without an "ext", after the pictures
        String words = "{\"commentId\":\"c-3\",\"contentId\":\"group-1\",\"content\":\"好看\",\"createTime\":1765848000000,"
                + "\"author\":{\"userId\":\"u-3\",\"displayId\":\"u-3\",\"displayName\":\"小红爸爸\"}},";
        // The order is words c-3, then picture c-2 (createTime 1765847000000), then picture c-1
        // (1765846000000). With c-3 at 1765848000000, the page runs newest first.
        server.answer("/interaction/comment/getCommentListByCursor", "{\"list\":[" + words + String.format(picture, 2, 7, server.baseUrl() + "/files/images/course_cover.png")
                + "," + String.format(picture, 1, 6, server.baseUrl() + "/files/images/avatar_child1.png") + "],\"cursor\":1,\"preCursor\":2,\"hasMore\":false}");
        // Mounted external storage and the storage permissions are set before the screen opens,
        // because the save at the end writes under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ChatAtActivity chat = openGroupChat();
        RecyclerView list = chat.findViewById(R.id.list);
        // iv_1 is the first picture view of a picture row, so finding it means the pictures have
        // been bound.
        assertTrue("the pictures are shown", Screens.await(() -> list.findViewById(R.id.iv_1) != null));
        assertTrue("the words are listed", Screens.await(() -> ((ChatMessageAdapter) list.getAdapter()).getItems().stream().anyMatch(o -> "c-3".equals(o.getCommentId()))));
        View latest = null; // the latest picture, at the foot of the list
        // Each match overwrites the last, so the last rendered child holding a picture wins. It
        // stays null if none is rendered.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.iv_1) != null) latest = list.getChildAt(i).findViewById(R.id.iv_1);
        }
        Screens.tap(latest);
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(ComplexMediaActivity.class.getName(), open.getComponent().getClassName());

        // The full-screen page is built from the started intent. The looper then runs 1100 ms of
        // posted work before its items are read.
        ComplexMediaActivity media = Robolectric.buildActivity(ComplexMediaActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // the stand-in answers the older page with the same two, so the chat may hold them more than once
        assertEquals("the chat's two pictures", new HashSet<>(Arrays.asList(server.baseUrl() + "/files/images/course_cover.png",
                server.baseUrl() + "/files/images/avatar_child1.png")), media.adapter.getItems().stream().map(o -> ((ImageBean) o).getImage()).collect(Collectors.toSet()));
        Screens.assertOnScreen(media.layoutManager.findViewByPosition(media.layoutManager.findFirstVisibleItemPosition()));
        Screens.draw(media.recyclerView, "media");

        Screens.tap(media.findViewById(R.id.btn_down));
        // Saving is expected to show the 保存到相册 toast before the file is checked.
        assertTrue(Screens.await(() -> "保存到相册".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The picture in view is the one at the first visible position, read back from the
        // adapter.
        String shown = ((ImageBean) media.adapter.getItem(media.layoutManager.findFirstVisibleItemPosition())).getImage();
        // The file name is the URL's last path segment: .../files/images/course_cover.png gives
        // course_cover.png, inside a 小约定 folder of external storage.
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "小约定"), shown.substring(shown.lastIndexOf('/') + 1));
        assertTrue(saved.length() > 0);
    }

    @Test
    public void aVideoOfTheChatPlaysFullScreenWithItsLengthAndProgress() throws Exception {
        // Every source handed to the shadowed player reports a 60000 ms duration, which is what
        // the 01:00 total and the progress maximum read.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        String cover = server.baseUrl() + "/files/images/course_cover.png";
        // One type 4 message holding a 16 by 9 video, whose cover and m-size cover share one URL.
        server.answer("/interaction/comment/getCommentListByCursor", "{\"list\":[{\"commentId\":\"c-1\",\"contentId\":\"group-1\","
                + "\"createTime\":1765846800000,\"author\":{\"userId\":\"u-2\",\"displayId\":\"u-2\",\"displayName\":\"小明妈妈\"},"
                + "\"ext\":{\"type\":4,\"videos\":[{\"video\":\"" + server.baseUrl() + "/files/videos/walk.mp4\",\"videoCover\":\"" + cover
                + "\",\"videoCovers\":{\"m\":\"" + cover + "\"},\"w\":16,\"h\":9}]}}],\"cursor\":1,\"preCursor\":2,\"hasMore\":false}");
        ChatAtActivity chat = openGroupChat();
        RecyclerView list = chat.findViewById(R.id.list);
        assertTrue("the video is shown", Screens.await(() -> list.findViewById(R.id.widget_display_video) != null));
        Screens.tap(list.findViewById(R.id.widget_display_video));
        // Built straight from the intent the tap started, with no check of its class.
        ComplexMediaActivity media = Robolectric.buildActivity(ComplexMediaActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue("it plays", Screens.await(() -> media.player.isPlaying()));
        // 3 s into the minute-long video its row shows the length and how far it has played
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // This await is not asserted; the checks that follow read the text directly.
        Screens.await(() -> "00:03".contentEquals(media.currentTimeText.getText()));
        assertEquals("00:03", media.currentTimeText.getText().toString());
        assertEquals("01:00", media.totalTimeText.getText().toString());
        // A tolerance of 100 accepts any progress from 2900 to 3100.
        assertEquals(3000, media.progressBar.getProgress(), 100);
        assertEquals(60000, media.progressBar.getMax());
        Screens.assertOnScreen(media.playButton, media.progressBar, media.totalTimeText);
        Screens.draw(media.recyclerView, "media-video");
    }

    @Test
    public void aVoiceMessageWithoutItsAudioIsListedAndATapIgnoresIt() throws Exception {
        // The newer c-2 is type 3 with an empty audios list, and the older c-1 is plain words, so
        // the list must show both kinds.
        server.answer("/interaction/comment/getCommentListByCursor", "{\"list\":[{\"commentId\":\"c-2\",\"contentId\":\"group-1\","
                + "\"createTime\":1765846800000,\"author\":{\"userId\":\"u-2\",\"displayId\":\"u-2\",\"displayName\":\"小明妈妈\"},"
                + "\"ext\":{\"type\":3,\"audios\":[]}},{\"commentId\":\"c-1\",\"contentId\":\"group-1\",\"content\":\"大家好\","
                + "\"createTime\":1765843200000,\"author\":{\"userId\":\"u-3\",\"displayId\":\"u-3\",\"displayName\":\"小红爸爸\"},"
                + "\"ext\":{\"type\":1}}],\"cursor\":1,\"preCursor\":2,\"hasMore\":false}");
        ChatAtActivity chat = openGroupChat();
        RecyclerView list = chat.findViewById(R.id.list);
        assertTrue("the voice row is listed beside the words", Screens.await(() -> list.findViewById(R.id.tv_during) != null
                && BackendScreenTest.findByText(list, "大家好") != null));
        // tv_during marks the voice row, and the tap goes to that row's layout_content.
        View voice = list.findContainingItemView(list.findViewById(R.id.tv_during)).findViewById(R.id.layout_content);
        Screens.tap(voice);
        // Lets the tap's posted work run before the items are read.
        shadowOf(Looper.getMainLooper()).idle();
        ChatMessageAdapter adapter = (ChatMessageAdapter) list.getAdapter();
        // The assertion reads isLiked across the items, and after the tap none may have it set.
        assertFalse("nothing to play", adapter.getItems().stream().anyMatch(o -> o instanceof ChatMessageBean && ((ChatMessageBean) o).isLiked()));
    }
}
