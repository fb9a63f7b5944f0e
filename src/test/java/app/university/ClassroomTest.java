/*
 * Drives the classroom screens end to end under Robolectric against a local BackendServer. Each
 * test sets the JSON the server answers and opens a page, either directly or through
 * DeepLinkRouter. Robolectric only records started activities, so the test builds each started
 * intent's activity itself. It then checks views, playback and the requests the server recorded.
 * setUp resets stored key-value data, the user singleton and the API host before any page is
 * built. tearDown stops the server and releases the shared player and chat client so later tests
 * start clean.
 */
package app.university;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.CommentSubmitActivity;
import com.ixrorel.promise.activities.IndexUniversityNavigationActivity;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.activities.NewVideoDetailActivity;
import com.ixrorel.promise.ui.video.NewVideoFragment;
import com.ixrorel.promise.activities.UniversityDetailActivity;
import com.ixrorel.promise.activities.UniversityReplayCommentActivity;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.library.media.OnePlayer;
import com.ixrorel.promise.widgets.university.UniversityVideoPlayerWidget;
import com.ixrorel.promise.widgets.university.VideoPlayerEndWidget;
import com.ixrorel.promise.widgets.university.LivePlayerWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;

import app.http3.ApiConstants;
import app.json.GsonProvider;
import app.store.ShadowMMKV;
import app.chat.ChatClient;
import app.event2.ServerInfo;
import app.university.adapter.LiveItemViewHolder;
import app.university.adapter.UniversityFeedViewHolder;
import app.university.adapter.VideoItemViewHolder;
import app.university.adapter.VideoPlayerViewHolder;
import deeplink.DeepLinkRouter;
import ui.video.VideoCommentFragment;
import ui.video.VideoIntroFragment;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** Classroom content run from their entries against the backend stand-in; video plays on the ExoPlayer stand-in.
 *  The pages and the views tapped lie on the 720x1280 window (pictures in target/screens). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class ClassroomTest {

    /**
     * Feed row with contentType 1 and cellStyle 4, which the list shows as a
     * VideoPlayerViewHolder. The tests expect the played URL to be the server's base URL followed
     * by /files/video/v1.mp4, so the server fills in ${base} with its own base. PICTURE_ROWS
     * starts with a comma so it can be appended straight after this row inside a JSON array.
     */
    static final String VIDEO_ROW = "{\"contentId\":\"v-1\",\"businessId\":0,\"contentType\":1,\"cellStyle\":4,\"viewStyle\":0,"
            + "\"content\":{\"contentId\":\"v-1\",\"title\":\"T\",\"contentType\":1,\"playCount\":5,\"collectionId\":3,"
            + "\"author\":{\"displayId\":\"author-9\",\"displayName\":\"W\"},"
            + "\"videos\":[{\"video\":\"${base}/files/video/v1.mp4\",\"duration\":60000}]}}";

    /** A big picture, three pictures and a live broadcast, each with its cover. */
    static final String PICTURE_ROWS = ",{\"contentId\":\"b-1\",\"contentType\":0,\"cellStyle\":3,\"content\":{\"title\":\"big\",\"covers\":[{\"image\":\"${base}/files/images/course_cover.png\"}]}}"
            + ",{\"contentId\":\"p-3\",\"contentType\":0,\"cellStyle\":2,\"content\":{\"title\":\"three\",\"covers\":[{\"image\":\"${base}/files/images/course_cover.png\"},"
            + "{\"image\":\"${base}/files/images/course_cover.png\"},{\"image\":\"${base}/files/images/course_cover.png\"}]}}"
            + ",{\"contentId\":\"l-1\",\"contentType\":2,\"cellStyle\":3,\"content\":{\"title\":\"live\",\"liveStatus\":1,\"covers\":[{\"image\":\"${base}/files/images/course_cover.png\"}]}}";

    /**
     * Content info for a plain article. contentType 0 with viewStyle 0 opens
     * NormalUniversityDetailFragment. hasFavorite starts false so the first favourite tap sends a
     * dig. The link test swaps viewStyle to 1 and adds a linkUrl to reach the links fragment
     * instead.
     */
    static final String ARTICLE = "{\"contentId\":\"cnt-1\",\"contentType\":0,\"viewStyle\":0,\"title\":\"宝宝睡眠的五个习惯\",\"hasFavorite\":false,"
            + "\"author\":{\"displayId\":\"author-9\",\"displayName\":\"王老师\"}}";

    /** An article's two comments, with no further page. */
    static final String TWO_COMMENTS = "{\"hasMore\":false,\"total\":2,\"list\":[{\"commentId\":\"uc-1\",\"content\":\"很实用\",\"author\":{\"displayId\":\"u-2\",\"displayName\":\"小明妈妈\"}},"
            + "{\"commentId\":\"uc-2\",\"content\":\"收藏了\",\"author\":{\"displayId\":\"u-3\",\"displayName\":\"小红爸爸\"}}]}";

    /**
     * Not final: aRefusedFavouriteKeepsTheStateAndSaysWhy replaces it with a server built on an
     * empty directory, and tearDown stops whichever one is current.
     */
    BackendServer server;

    /**
     * Runs before every test. The order matters: storage and user are reset and the API host is
     * repointed before any activity is built, because pages read them as they start.
     */
    @Before
    public void setUp() throws Exception {
        // Empties the shadowed key-value store so values written by one test never reach the next.
        ShadowMMKV.VALUES.clear();
        // Clears the singleton so getInstance builds a fresh manager. Without it, user fields
        // changed by the live test would carry over.
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        // A signed-in member with an access token, so pages take their logged-in paths.
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        // Port 0 lets the server take any free port. scheme() and host() then report where it
        // actually listens.
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        // Fresco must be initialised before any drawee view inflates, or the cover images in feed
        // and detail layouts would fail.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // Every data source reports a 60000 ms duration, so the shadow media player can prepare
        // and play. The end-of-video test relies on this length when it idles 61 s. The retry test
        // overrides it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        // Stops the server first so no request still in flight is answered by a later test's
        // server.
        server.stop();
        // The player singleton survives across tests, so its media is released here to leave no
        // playing source behind.
        if (OnePlayer.instance != null) {
            OnePlayer.instance.release();
        }
        // The chat client is closed and nulled so the next getInstance opens a new socket with
        // that test's config.
        if (ChatClient.instance != null) {
            ChatClient.instance.close();
            ChatClient.instance = null;
        }
    }

    /**
     * The first visible video row of a feed list, or null while none is attached.
     */
    static VideoPlayerViewHolder videoRow(RecyclerView list) {
        return row(list, VideoPlayerViewHolder.class);
    }

    /**
     * Scans only the children the RecyclerView has attached, so a row scrolled off screen or not
     * yet laid out yields null. Tests poll it inside Screens.await until a row of the wanted
     * holder type appears. With several matches, the topmost attached one wins.
     */
    static <T> T row(RecyclerView list, Class<T> type) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (type.isInstance(holder)) {
                return type.cast(holder);
            }
        }
        return null;
    }

    @Test
    public void channelsShowTheirFeedAndTheVisibleVideoPlays() throws Exception {
        // One video row, the three picture rows and 20 text rows. This makes the list long enough
        // that two 1000 px scrolls on the 1280 px window carry the video row out of view.
        StringBuilder rows = new StringBuilder(VIDEO_ROW + PICTURE_ROWS);
        for (int i = 0; i < 20; i++) {
            rows.append(",{\"contentId\":\"t-").append(i).append("\",\"contentType\":0,\"cellStyle\":0,\"content\":{\"contentId\":\"t-")
                    .append(i).append("\",\"title\":\"text ").append(i).append("\"}}");
        }
        // hasMore false tells the feed there is no further page, so scrolling triggers no extra
        // contentList request.
        server.answer("/cms/app/contentList", "{\"cursor\":9,\"hasMore\":false,\"list\":[" + rows + "]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexUniversityNavigationActivity.class)
                .putExtra(IndexUniversityNavigationActivity.NAVIGATION_INDEX_KEY, 0);
        // setup() runs create, start and resume, so the classroom navigation page is live and
        // starts its own requests.
        IndexUniversityNavigationActivity page = Robolectric.buildActivity(IndexUniversityNavigationActivity.class, intent).setup().get();
        // The channel list must arrive before the sort fragment can build its pager, so the test
        // waits for that request first.
        server.awaitCall("/cms/app/channelListByStyle", 5000);
        UniversitySortFragment sort = (UniversitySortFragment) page.getSupportFragmentManager().getFragments().get(0);
        // The pager fills asynchronously from the channel answer. The await avoids reading a count
        // of zero.
        Screens.await(() -> sort.pagerAdapter.getCount() == 2);
        assertEquals(2, sort.pagerAdapter.getCount());
        SortPageFragment first = sort.pagerAdapter.fragments.get(0);
        // The first channel's page needs both its RecyclerView and a laid-out video row before the
        // row can be inspected.
        Screens.await(() -> first.recyclerView != null && videoRow(first.recyclerView) != null);
        // The feed is requested per channel. This checks that at least one contentList call named
        // ch-1 as its channelId.
        assertTrue(server.calls("/cms/app/contentList").stream().anyMatch(call -> "ch-1".equals(call.field("channelId"))));
        VideoPlayerViewHolder row = videoRow(first.recyclerView);
        assertNotNull(row);
        // the row lying wholly on screen starts playing through the shared player
        Screens.await(() -> sort.player.isPlaying());
        // The shared player must hold exactly the row's video URL, built from the server's base
        // plus the path in VIDEO_ROW.
        assertTrue(sort.player.isUrlCurrent(server.baseUrl() + "/files/video/v1.mp4"));
        // Once playing, the row hides its cover and marks its play button selected. The bottom
        // player stays hidden while the row itself is visible.
        assertEquals(View.GONE, row.playerWidget.coverLayout.getVisibility());
        assertTrue(row.playerWidget.playButton.isSelected());
        assertEquals(View.GONE, sort.bottomPlayer.getVisibility());
        // a tap on the playing video shows its pause and full-screen buttons
        Screens.tap(row.playerWidget);
        // Advances the main looper 500 ms so the controls shown by the tap finish appearing before
        // their screen positions are checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Screens.assertOnScreen(row.playerWidget.playButton, row.playerWidget.findViewById(com.ixrorel.promise.R.id.btn_full_screen));

        // the picture rows below it show their covers, the live one its status on its cover
        Screens.assertOnScreen(row(first.recyclerView, VideoItemViewHolder.class).cover);
        Screens.draw(first.recyclerView, "classroom-channel-big-picture");
        // Scrolls by pixels, not rows. The await then waits for the list to bind the live row into
        // view.
        first.recyclerView.scrollBy(0, 1000);
        Screens.await(() -> row(first.recyclerView, LiveItemViewHolder.class) != null);
        // The first attached feed holder, here the three-picture row, and the live row; each must
        // show all its images.
        UniversityFeedViewHolder three = row(first.recyclerView, UniversityFeedViewHolder.class);
        LiveItemViewHolder live = row(first.recyclerView, LiveItemViewHolder.class);
        Screens.assertOnScreen(three.imageView1, three.imageView2, three.imageView3, live.cover, live.liveStatus);
        Screens.draw(first.recyclerView, "classroom-channel-three-pictures-live");

        // scrolled out of the list, the row lets go and the bottom player goes on with the same video
        first.recyclerView.scrollBy(0, 1000);
        Screens.await(() -> sort.bottomPlayer.getVisibility() == View.VISIBLE);
        Screens.draw(first.recyclerView, "channel-text-rows");
        assertEquals(View.VISIBLE, sort.bottomPlayer.getVisibility());
        Screens.assertOnScreen(sort.bottomPlayer.playButton, sort.bottomPlayer.findViewById(com.ixrorel.promise.R.id.btn_close));
        assertEquals("T", sort.bottomPlayer.titleView.getText().toString());
        // The player now draws into the bottom player's video view, still playing the same URL,
        // with the row's title T copied over.
        assertTrue(sort.player.isViewAttached(sort.bottomPlayer.videoView));
        assertTrue(sort.player.isPlaying());
        assertTrue(sort.player.isUrlCurrent(server.baseUrl() + "/files/video/v1.mp4"));

        // its close stops the video and reports how far it was watched
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // Position is read before the close tap, so the reported progress must be at least this
        // value.
        long watched = sort.player.getPosition();
        assertTrue("watched " + watched, watched > 0);
        Screens.tap(sort.bottomPlayer.findViewById(com.ixrorel.promise.R.id.btn_close));
        assertFalse(sort.player.isPlaying());
        // Closing sends a watch report to addDig with businessId 70010. Its ext field holds a JSON
        // WatchRecord, which is parsed here for watchProgress.
        RecordedCall report = server.awaitCall("/interaction/dig/addDig", 5000);
        assertEquals("70010", report.field("businessId"));
        long reported = GsonProvider.createGson().fromJson(report.field("ext"), app.collect.WatchRecord.class).watchProgress;
        assertTrue("reported " + reported, reported >= watched);
    }

    @Test
    public void theBottomPlayerLetsGoOfTheVideoWhenItsPageIsDestroyedBehindTheVideoDetail() throws Exception {
        // Video row plus 20 text rows, so one 2000 px scroll is enough to move the video into the
        // bottom player.
        StringBuilder rows = new StringBuilder(VIDEO_ROW);
        for (int i = 0; i < 20; i++) {
            rows.append(",{\"contentId\":\"t-").append(i).append("\",\"contentType\":0,\"cellStyle\":0,\"content\":{\"title\":\"text ").append(i).append("\"}}");
        }
        server.answer("/cms/app/contentList", "{\"cursor\":9,\"hasMore\":false,\"list\":[" + rows + "]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexUniversityNavigationActivity.class)
                .putExtra(IndexUniversityNavigationActivity.NAVIGATION_INDEX_KEY, 0);
        // The controller is kept so the test can later drive the page through pause, stop and
        // destroy.
        org.robolectric.android.controller.ActivityController<IndexUniversityNavigationActivity> controller =
                Robolectric.buildActivity(IndexUniversityNavigationActivity.class, intent).setup();
        UniversitySortFragment sort = (UniversitySortFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        // A single await covers the whole chain: pager filled, first page's list created, video
        // row laid out and playback started.
        Screens.await(() -> sort.pagerAdapter.getCount() > 0 && sort.pagerAdapter.fragments.get(0).recyclerView != null
                && videoRow(sort.pagerAdapter.fragments.get(0).recyclerView) != null && sort.player.isPlaying());
        // the video scrolled away goes on in the bottom player, whose tap opens the video's detail
        sort.pagerAdapter.fragments.get(0).recyclerView.scrollBy(0, 2000);
        Screens.await(() -> sort.bottomPlayer.getVisibility() == View.VISIBLE);
        Screens.assertOnScreen(sort.bottomPlayer);
        // A tap on the bottom player starts NewVideoDetailActivity. Robolectric only records that
        // start, so the classroom page stays the one under the controller.
        Screens.tap(sort.bottomPlayer);
        assertEquals(NewVideoDetailActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());

        // the classroom page behind it is destroyed: the player keeps none of its views
        controller.pause().stop().destroy();
        assertFalse(sort.player.isViewAttached(sort.bottomPlayer.videoView));
    }

    /**
     * Waits until the shadow activity has recorded a started intent, then takes it.
     * getNextStartedActivity removes the intent it returns, unlike peek. So successive calls on
     * the same activity see successive starts, and each start can be checked only once.
     */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        Screens.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void anArticleLinkOpensTheArticleWithItsCommentsAndTheFavouriteToggles() throws Exception {
        // Both the content info and the comment list are answered before the link is routed,
        // because the router and then the page request them at once.
        server.answer("/cms/app/contentInfo", ARTICLE);
        server.answer("/interaction/comment/getCommentList", TWO_COMMENTS);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The router fetches the content named by cid from contentInfo first. Only then does it
        // start the detail activity, which nextStarted picks up.
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/s/u/d?cid=cnt-1"));
        assertEquals("cnt-1", server.awaitCall("/cms/app/contentInfo", 5000).field("contentId"));
        Intent open = nextStarted(host);
        assertEquals(UniversityDetailActivity.class.getName(), open.getComponent().getClassName());

        // The recorded intent is built into a real activity here, since Robolectric never launches
        // started activities by itself.
        UniversityDetailActivity detail = Robolectric.buildActivity(UniversityDetailActivity.class, open).setup().get();
        // An article with viewStyle 0 is shown by NormalUniversityDetailFragment in
        // layout_container. The header takes its title from the content info.
        NormalUniversityDetailFragment page = (NormalUniversityDetailFragment) detail.getSupportFragmentManager().findFragmentById(com.ixrorel.promise.R.id.layout_container);
        assertEquals("宝宝睡眠的五个习惯", page.headerWidget.titleText.getText().toString());
        assertEquals("cnt-1", server.awaitCall("/interaction/comment/getCommentList", 5000).field("contentId"));
        // Comments and the detail bean arrive from separate requests. Both must be in before the
        // favourite or layout checks.
        Screens.await(() -> page.commentAdapter.getDataCount() == 2 && page.detailBean != null);
        assertEquals(2, page.commentAdapter.getDataCount());
        // the comments above the bar at the foot: 写评论…, favourite, 评论 and 分享 in one row
        View write = detail.findViewById(com.ixrorel.promise.R.id.btn_comment), share = detail.findViewById(com.ixrorel.promise.R.id.btn_share);
        // Child 1 of the list is used: the second row must also fit above the foot bar. The bar's
        // four controls must share one parent, and that row of the list must end at or above the
        // bar's top.
        Screens.assertOnScreen(page.recyclerView.getChildAt(1), write, page.favoriteButton, detail.findViewById(com.ixrorel.promise.R.id.btn_go_comment), share);
        assertTrue("one row", write.getParent() == share.getParent() && page.favoriteButton.getParent() == share.getParent());
        assertTrue("the list above the bar", page.recyclerView.getChildAt(1).getBottom() <= ((View) share.getParent()).getTop());
        Screens.draw(write, "article");
        // The go-to-comments button scrolls the page so the comment header and the first list row
        // are both on screen.
        Screens.tap(detail.findViewById(com.ixrorel.promise.R.id.btn_go_comment));
        Screens.assertOnScreen(page.commentInfo, page.recyclerView.getChildAt(0));

        // favourite: sent for this content and its author, the state flips once the server agrees
        Screens.tap(page.favoriteButton);
        // The favourite request names the content, its author's displayId as toUserId, and
        // businessId 70007.
        RecordedCall favourite = server.awaitCall("/interaction/dig/dig", 5000);
        assertEquals("cnt-1", favourite.field("contentId"));
        assertEquals("author-9", favourite.field("toUserId"));
        assertEquals("70007", favourite.field("businessId"));
        // The bean flips only after the server's answer. The button stays disabled until then,
        // hence the second await.
        Screens.await(() -> page.detailBean.isHasFavorite());
        assertTrue(page.detailBean.isHasFavorite());
        Screens.await(() -> page.favoriteButton.isEnabled());
        Screens.draw(page.favoriteButton, "article-favourite"); // the red heart
        Thread.sleep(600); // the button drops a second tap within 500 ms
        Screens.tap(page.favoriteButton);
        // With the state now favourite, the second tap sends unDig instead of dig, and the bean
        // flips back once it returns.
        server.awaitCall("/interaction/dig/unDig", 5000);
        Screens.await(() -> !page.detailBean.isHasFavorite());
        assertFalse(page.detailBean.isHasFavorite());

        // the comment button opens the comment form for this content
        assertEquals("写评论…", ((android.widget.TextView) write).getText().toString());
        // The write button starts CommentSubmitActivity. The content id travels in the contact_id
        // extra.
        Screens.tap(write);
        Intent form = nextStarted(detail);
        assertEquals(CommentSubmitActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("cnt-1", form.getStringExtra("contact_id"));
    }

    @Test
    public void aLinkArticleShowsItsCoverAboveItsCommentsAndTheCoverOpensTheLink() throws Exception {
        // viewStyle 1 with a linkUrl makes the detail page use UniversityDetailLinksFragment,
        // whose header shows a cover for the link.
        server.answer("/cms/app/contentInfo", ARTICLE.replace("\"viewStyle\":0", "\"viewStyle\":1,\"linkUrl\":\"https://example.com/a\""));
        server.answer("/interaction/comment/getCommentList", TWO_COMMENTS);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/s/u/d?cid=cnt-1"));
        UniversityDetailActivity detail = Robolectric.buildActivity(UniversityDetailActivity.class, nextStarted(host)).setup().get();
        UniversityDetailLinksFragment page = (UniversityDetailLinksFragment) detail.getSupportFragmentManager().findFragmentById(com.ixrorel.promise.R.id.layout_container);
        Screens.await(() -> page.commentAdapter.getDataCount() == 2 && page.detailBean != null);
        View cover = page.headerLinks.findViewById(com.ixrorel.promise.R.id.iv_cover);
        Screens.assertOnScreen(cover, page.recyclerView.getChildAt(0), detail.findViewById(com.ixrorel.promise.R.id.btn_comment), page.favoriteButton,
                detail.findViewById(com.ixrorel.promise.R.id.btn_go_comment), detail.findViewById(com.ixrorel.promise.R.id.btn_share));
        Screens.draw(cover, "article-link");
        // The cover starts an activity whose url extra holds the linkUrl unchanged.
        Screens.tap(cover);
        assertEquals("https://example.com/a", nextStarted(detail).getStringExtra("url"));
        // The back button finishes the detail activity itself rather than popping a fragment.
        Screens.tap(detail.findViewById(com.ixrorel.promise.R.id.btn_back));
        assertTrue("back leaves the article", detail.isFinishing());
    }

    @Test
    public void aVideoContentLinkShowsItsPlayerTitleAndCommentsWhoseRepliesOpenAsASheet() throws Exception {
        // contentType 1 content with one 60 s video, so the detail page uses
        // UniversityDetailVideoFragment with a player above the comments.
        server.answer("/cms/app/contentInfo", "{\"contentId\":\"cv-1\",\"contentType\":1,\"viewStyle\":0,\"title\":\"睡前故事怎么讲\","
                + "\"author\":{\"displayId\":\"author-9\",\"displayName\":\"王老师\"},"
                + "\"videos\":[{\"video\":\"${base}/files/video/v1.mp4\",\"duration\":60000}]}");
        // The single comment has replayCount 1, which makes its row open a replies page when
        // tapped.
        server.answer("/interaction/comment/getCommentList", "{\"total\":1,\"hasMore\":false,\"list\":[{\"commentId\":\"uc-1\","
                + "\"contentId\":\"cv-1\",\"content\":\"很实用\",\"replayCount\":1,\"author\":{\"displayId\":\"u-2\",\"displayName\":\"小明妈妈\"}}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/s/u/d?cid=cv-1"));
        UniversityDetailActivity detail = Robolectric.buildActivity(UniversityDetailActivity.class, nextStarted(host)).setup().get();
        // The video fragment is read from contentFragment, not looked up by container id as for
        // articles.
        UniversityDetailVideoFragment page = (UniversityDetailVideoFragment) detail.contentFragment;
        assertEquals("cv-1", server.awaitCall("/interaction/comment/getCommentList", 5000).field("contentId"));
        Screens.await(() -> page.commentAdapter.getDataCount() == 1 && page.recyclerView.getChildCount() > 0);
        View commentButton = page.getView().findViewById(com.ixrorel.promise.R.id.btn_comment);
        Screens.assertOnScreen(page.videoPlayerWidget, page.headerVideoWidget, page.recyclerView.getChildAt(0), commentButton, page.favoriteButton);
        Screens.draw(commentButton, "classroom-video");

        // a comment opens its replies as a sheet, whose reply bar opens the form for a reply to that comment
        Screens.tap(page.recyclerView.getChildAt(0));
        // Tapping the comment starts UniversityReplayCommentActivity, which is built here from the
        // recorded intent.
        UniversityReplayCommentActivity replies = Robolectric.buildActivity(UniversityReplayCommentActivity.class, nextStarted(detail)).setup().get();
        View replyButton = replies.findViewById(com.ixrorel.promise.R.id.btn_comment);
        Screens.assertOnScreen(replies.titleView, replies.recyclerView.getChildAt(0), replyButton);
        Screens.draw(replyButton, "classroom-replies");
        // The replies page's reply bar starts the comment form. The parent comment id travels in
        // the reply_parent_Id extra.
        Screens.tap(replyButton);
        Intent reply = nextStarted(replies);
        assertEquals(CommentSubmitActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("uc-1", reply.getStringExtra("reply_parent_Id"));
    }

    @Test
    public void aVideoContentPlayedToItsEndOffersOneRestartWhichPlaysItAgainUncoveredAfterLeavingTheScreen() throws Exception {
        // The same 60 s video content, with no comment list answer. This test only looks at the
        // player.
        server.answer("/cms/app/contentInfo", "{\"contentId\":\"cv-1\",\"contentType\":1,\"viewStyle\":0,\"title\":\"睡前故事怎么讲\","
                + "\"author\":{\"displayId\":\"author-9\",\"displayName\":\"王老师\"},"
                + "\"videos\":[{\"video\":\"${base}/files/video/v1.mp4\",\"duration\":60000}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/s/u/d?cid=cv-1"));
        org.robolectric.android.controller.ActivityController<UniversityDetailActivity> controller =
                Robolectric.buildActivity(UniversityDetailActivity.class, nextStarted(host)).setup();
        // The widget's player field is what reports playback, while the widget itself holds the
        // overlays counted by endOverlays.
        UniversityVideoPlayerWidget player = ((UniversityDetailVideoFragment) controller.get().contentFragment).videoPlayerWidget;
        Screens.await(() -> player.player.isPlaying());
        assertTrue(player.player.isPlaying());
        assertEquals("nothing covers the video as it plays", 0, endOverlays(player));

        // the 60 s video ends: one end overlay with its restart covers it; the user leaves the screen and comes back
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertEquals(1, endOverlays(player));
        // A full leave-and-return cycle. Returning must not stack a second end overlay on the
        // first, which the next assertion counts.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("one end overlay after coming back", 1, endOverlays(player));
        Screens.draw(player, "classroom-video-ended");

        // restart plays the video again, with nothing left over it
        Screens.tap(player.findViewById(com.ixrorel.promise.R.id.btn_restart));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(player.player.isPlaying());
        assertEquals("nothing covers the video played again", 0, endOverlays(player));
        Screens.draw(player, "classroom-video-restarted");
    }

    /**
     * Counts direct children of the player that are end widgets; nested ones are not seen. Tests
     * expect 0 while playing and exactly 1 once ended.
     */
    static int endOverlays(android.view.ViewGroup player) {
        int count = 0;
        for (int i = 0; i < player.getChildCount(); i++) {
            if (player.getChildAt(i) instanceof VideoPlayerEndWidget) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aVideoLinkPlaysTheVideoOpensOnItsCommentsAndShowsItsCollectionOnce() throws Exception {
        // Episode template whose three %d fill the content id, the number in the title and
        // collectionNumber, all in collection 3. For example, format(episode, 2, 2, 2) gives v-2,
        // episode 2, collection number 2.
        String episode = "{\"contentId\":\"v-%d\",\"contentType\":1,\"title\":\"第%d集\",\"collectionId\":3,\"collectionName\":\"好习惯\",\"collectionNumber\":%d,"
                + "\"author\":{\"displayId\":\"author-9\",\"displayName\":\"W\"},"
                + "\"videos\":[{\"video\":\"${base}/files/video/v1.mp4\",\"duration\":60000}]}";
        StringBuilder episodes = new StringBuilder(String.format(episode, 1, 1, 1));
        for (int i = 2; i <= 6; i++) { // six: the strip asks for the next page only within five of its end
            episodes.append(',').append(String.format(episode, i, i, i));
        }
        server.answer("/cms/app/contentInfo", String.format(episode, 1, 1, 1));
        // The collection list returns all six episodes with hasMore false, so the strip must hold
        // six items with no repeats.
        server.answer("/cms/collection/getCollectionContentList", "{\"total\":6,\"hasMore\":false,\"list\":[" + episodes + "]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The /c form of the link with comId opens NewVideoDetailActivity rather than the
        // classroom detail. The comment id travels in the commentId extra.
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/s/u/d/c?cid=v-1&comId=uc-1"));
        assertEquals("v-1", server.awaitCall("/cms/app/contentInfo", 5000).field("contentId"));
        Intent open = nextStarted(host);
        assertEquals(NewVideoDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("uc-1", open.getStringExtra("commentId"));

        NewVideoDetailActivity page = Robolectric.buildActivity(NewVideoDetailActivity.class, open).setup().get();
        // The video detail plays through the shared player singleton, so the await checks
        // OnePlayer.instance for the episode's URL.
        Screens.await(() -> OnePlayer.instance != null && OnePlayer.instance.isPlaying());
        assertTrue(OnePlayer.instance.isUrlCurrent(server.baseUrl() + "/files/video/v1.mp4"));
        // a link naming a comment opens on the comment tab, which pages this video's comments; the collection stays closed
        NewVideoFragment content = (NewVideoFragment) page.getSupportFragmentManager().findFragmentById(com.ixrorel.promise.R.id.layout_video_content);
        // Tab 1 is the comment tab. A link naming a comment must open there instead of on the
        // intro.
        assertEquals(1, content.viewPager.getCurrentItem());
        assertEquals("v-1", server.awaitCall("/interaction/comment/getCommentList", 5000).field("contentId"));
        VideoCommentFragment comments = (VideoCommentFragment) content.fragments.get(1);
        // The comment adapter is created lazily by the tab's fragment, so the null check comes
        // before the count.
        Screens.await(() -> comments.commentAdapter != null && comments.commentAdapter.getDataCount() == 2);
        assertFalse(content.collectionWidgets.isShown());
        View commentButton = comments.getView().findViewById(com.ixrorel.promise.R.id.btn_comment);
        Screens.assertOnScreen(comments.recyclerView.getChildAt(0), commentButton);
        Screens.draw(commentButton, "video-comments");
        // the comment form is told the author it answers
        Screens.tap(commentButton);
        // The form started from the video's comment tab carries the video author's displayId in
        // contact_uid.
        Intent form = nextStarted(page);
        assertEquals(CommentSubmitActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("author-9", form.getStringExtra("contact_uid"));

        // the intro tab's collection strip shows each episode once; its count opens the collection, whose close shuts it
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the tabs take no tap within 500 ms of the clock's start
        // The intro tab is found by its label text with a helper from another test class. The 500
        // ms idle lets the pager settle on it.
        Screens.tap(com.ixrorel.promise.BackendScreenTest.findByText(content.getView(), "简介"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        VideoIntroFragment intro = (VideoIntroFragment) content.fragments.get(0);
        // At least six is awaited, then exactly six is asserted. This catches an episode added
        // twice by a repeated page request.
        Screens.await(() -> intro.collectionAdapter.getDataCount() >= 6);
        assertEquals(6, intro.collectionAdapter.getDataCount());
        Screens.draw(intro.moreButton, "video-intro"); // a frame: the pager's scroll to the tab ends as it draws
        Screens.assertOnScreen(intro.collectionRecycler.getChildAt(1), intro.moreButton);
        // The more button opens the collection panel over the video content. Its close button must
        // hide it again.
        Screens.tap(intro.moreButton);
        Screens.await(() -> content.collectionWidgets.recyclerView.getChildCount() > 1);
        Screens.assertOnScreen(content.collectionWidgets.recyclerView.getChildAt(1), content.collectionWidgets.closeButton);
        Screens.draw(intro.moreButton, "video-collection");
        Screens.tap(content.collectionWidgets.closeButton);
        Screens.await(() -> !content.collectionWidgets.isShown());
        assertFalse(content.collectionWidgets.isShown());

        // the controls shown as the video starts hide by themselves 5 s later (a real-time timer); then a tap on the video shows play and full screen; full screen shows play, share, favourite and the lock, which a tap locks
        View controls = page.findViewById(com.ixrorel.promise.R.id.layout_top_top);
        // The hide timer runs on real time, so each poll also idles the main looper 20 ms. This
        // lets the posted hide run once the wall-clock delay has passed.
        Screens.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return controls.getVisibility() != View.VISIBLE;
        });
        Screens.tap(page.findViewById(com.ixrorel.promise.R.id.video_view));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Screens.assertOnScreen(page.findViewById(com.ixrorel.promise.R.id.btn_play_top));
        Screens.draw(page.findViewById(com.ixrorel.promise.R.id.btn_full_screen), "video-controls");
        // Full screen swaps to a second control set with play, share and collection buttons and a
        // lock.
        Screens.tap(page.findViewById(com.ixrorel.promise.R.id.btn_full_screen));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Screens.assertOnScreen(page.findViewById(com.ixrorel.promise.R.id.btn_play), page.findViewById(com.ixrorel.promise.R.id.ivb_share), page.findViewById(com.ixrorel.promise.R.id.ivb_collection));
        Screens.draw(page.findViewById(com.ixrorel.promise.R.id.ivb_lock), "video-full-screen");
        // The lock marks itself selected. While locked, a tap on the video brings back only the
        // lock, which is then checked on screen.
        Screens.tap(page.findViewById(com.ixrorel.promise.R.id.ivb_lock));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(page.findViewById(com.ixrorel.promise.R.id.ivb_lock).isSelected());
        Screens.tap(page.findViewById(com.ixrorel.promise.R.id.video_view)); // locked, a tap brings back only the lock
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Screens.assertOnScreen(page.findViewById(com.ixrorel.promise.R.id.ivb_lock));
        Screens.draw(page.findViewById(com.ixrorel.promise.R.id.ivb_lock), "video-full-screen-locked");
    }

    @Test
    public void aLiveShowsWhoComesInAndTheirCommentsAsTheyArrive() throws Exception {
        // Points the chat client at the server's websocket URL with a session id before the page
        // opens. The live page joins its room through that socket.
        ServerInfo chat = new ServerInfo();
        chat.serverList = Collections.singletonList(server.wsUrl());
        chat.sid = "sid";
        ChatClient.getInstance().setConfig(chat);
        // The current user's display fields are set for the live chat to use.
        UserManager.getInstance().getUser().displayId = "me";
        UserManager.getInstance().getUser().displayName = "小明妈妈";
        // contentType 2 with liveStatus 1 makes the detail page a LiveUniversityDetailFragment.
        // isShowSeat and shareInfo are included for the page's seat list and share button.
        server.answer("/cms/app/contentInfo", "{\"contentId\":\"live-1\",\"contentType\":2,\"viewStyle\":0,\"title\":\"L\","
                + "\"liveStatus\":1,\"isShowSeat\":true,\"shareInfo\":{\"title\":\"L\"},\"author\":{\"displayId\":\"author-9\",\"displayName\":\"W\"}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/s/u/d?cid=live-1"));
        UniversityDetailActivity detail = Robolectric.buildActivity(UniversityDetailActivity.class, nextStarted(host)).setup().get();
        LiveUniversityDetailFragment page = (LiveUniversityDetailFragment) detail.contentFragment;
        // the chat area that the page moves above the keyboard holds the live comments
        assertEquals(page.getView().findViewById(com.ixrorel.promise.R.id.layout_chat), page.commentList.getParent());
        assertEquals("live-1", server.awaitCall("/interaction/comment/getCommentList", 5000).field("contentId"));
        // the page joins the live's room on the chat socket
        Screens.await(() -> server.chat.clients().stream().anyMatch(c -> "live-1".equals(c.room)));
        // Comments already loaded from getCommentList. Later counts are measured from this number.
        int shown = page.commentAdapter.getDataCount();

        // A push with code 10200 carrying an onlines count and a users list fills the user adapter
        // with u-5.
        server.chat.push("live-1", 10200, "{\"onlines\":1,\"users\":[{\"displayId\":\"u-5\",\"displayName\":\"Lin\"}]}");
        Screens.await(() -> page.userAdapter.getDataCount() == 1);
        assertEquals("u-5", page.userAdapter.getItem(0).getDisplayId());
        // A push with code 10300 carrying a comment. After both pushes the list must hold two more
        // rows, with the new comment at index 0.
        server.chat.push("live-1", 10300, "{\"commentId\":\"lc-1\",\"contentId\":\"live-1\",\"content\":\"hello\",\"author\":{\"displayId\":\"u-5\",\"displayName\":\"Lin\"}}");
        Screens.await(() -> page.commentAdapter.getDataCount() == shown + 2);
        assertEquals("hello", page.commentAdapter.getItem(0).content);
        Screens.assertOnScreen(page.authorWidget, page.commentList, detail.findViewById(com.ixrorel.promise.R.id.btn_comment),
                detail.findViewById(com.ixrorel.promise.R.id.btn_share), detail.findViewById(com.ixrorel.promise.R.id.btn_back));
        // a tap on the picture shows the player's row: its 投屏 and the page's 分享 each take their own taps
        Screens.tap(page.playerWidget);
        View cast = page.playerWidget.findViewById(com.ixrorel.promise.R.id.btn_airplay);
        // The controller row fades in, so the await waits for full alpha as well as the cast
        // button being shown.
        Screens.await(() -> cast.isShown() && page.playerWidget.controllerLayout.getAlpha() == 1);
        Screens.draw(page.commentList, "classroom-live");
        Screens.tap(cast);
        // With no cast source known, the cast button only shows this toast.
        assertEquals("未知播放源，暂不能投屏", ShadowToast.getTextOfLatestToast());
        // Share needs the loaded detail bean; tapping it earlier would have nothing to share. It
        // opens a ReportShareDialog.
        Screens.await(() -> page.normalDetailBean != null);
        Screens.tap(detail.findViewById(com.ixrorel.promise.R.id.btn_share));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.share.ReportShareDialog);
    }

    @Test
    public void aLiveWhoseStreamFailsPlaysOnRetry() throws Exception {
        // the stream is not up yet when the page opens
        boolean[] streamUp = {false};
        // A one-element array lets the lambda read a flag the test flips later. While it is false
        // the provider gives no media info, so the stream fails to start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> streamUp[0] ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null);
        // The live's playUrl is a full URL on the server, given directly rather than through
        // ${base}.
        server.answer("/cms/app/contentInfo", "{\"contentId\":\"live-1\",\"contentType\":2,\"viewStyle\":0,\"title\":\"L\",\"liveStatus\":1,"
                + "\"lives\":{\"playUrl\":\"" + server.baseUrl() + "/files/videos/walk.mp4\"},\"author\":{\"displayId\":\"author-9\",\"displayName\":\"W\"}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/s/u/d?cid=live-1"));
        UniversityDetailActivity detail = Robolectric.buildActivity(UniversityDetailActivity.class, nextStarted(host)).setup().get();
        LivePlayerWidget player = ((LiveUniversityDetailFragment) detail.contentFragment).playerWidget;
        // The failure inflates layout_error into the player widget. Screens.await returns whether
        // the condition came true in time.
        assertTrue("the failure offers a retry", Screens.await(() -> player.findViewById(com.ixrorel.promise.R.id.layout_error) != null));
        View retry = com.ixrorel.promise.BackendScreenTest.findByText(player, "重试");
        Screens.assertOnScreen(retry);
        Screens.draw(retry, "live-retry");
        // the stream is up: 重试 plays it
        streamUp[0] = true;
        Screens.tap(retry);
        assertTrue("it plays", Screens.await(() -> player.player.isPlaying()));
        // Once playing, the error layout is removed from the widget entirely, not only hidden.
        assertEquals(null, player.findViewById(com.ixrorel.promise.R.id.layout_error));
    }

    // the rules these tests rest on

    static NormalUniversityDetailFragment openArticle() {
        // Opens the article detail directly, without the deep link. It passes a feed bean whose
        // token is the content id and a content bean parsed from JSON with the author author-9.
        // The fragment then asks contentInfo for the rest.
        UniversityFeedBean feed = new UniversityFeedBean();
        feed.token = "cnt-1";
        com.ixrorel.promise.beans.university.UniversityFeedNormalBean article = GsonProvider.createGson().fromJson(
                "{\"contentId\":\"cnt-1\",\"title\":\"A\",\"author\":{\"displayId\":\"author-9\"}}",
                com.ixrorel.promise.beans.university.UniversityFeedNormalBean.class);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UniversityDetailActivity.class)
                .putExtra("feed_bean", feed).putExtra("content_bean", article);
        UniversityDetailActivity detail = Robolectric.buildActivity(UniversityDetailActivity.class, open).setup().get();
        return (NormalUniversityDetailFragment) detail.getSupportFragmentManager().findFragmentById(com.ixrorel.promise.R.id.layout_container);
    }

    @Test
    public void commentsPageOnFromTwoAndARefreshStartsAgainAtOne() throws Exception {
        server.answer("/cms/app/contentInfo", ARTICLE);
        server.answer("/interaction/comment/getCommentList", TWO_COMMENTS);
        NormalUniversityDetailFragment page = openArticle();
        Screens.await(() -> page.commentAdapter.getDataCount() == 2);
        assertEquals("1", server.awaitCall("/interaction/comment/getCommentList", 5000).field("page"));
        server.clearCalls();
        // false asks for the next page. The first load used page 1, so this request must carry
        // page 2. The same two-comment answer is appended, giving 4.
        page.loadComments(false);
        assertEquals("2", server.awaitCall("/interaction/comment/getCommentList", 5000).field("page"));
        Screens.await(() -> page.commentAdapter.getDataCount() == 4);
        assertEquals(4, page.commentAdapter.getDataCount());
        server.clearCalls();
        // true is a refresh: it asks for page 1 again and replaces the list, so the count falls
        // back from 4 to 2.
        page.loadComments(true);
        assertEquals("1", server.awaitCall("/interaction/comment/getCommentList", 5000).field("page"));
        Screens.await(() -> page.commentAdapter.getDataCount() == 2);
        assertEquals(2, page.commentAdapter.getDataCount());
    }

    @Test
    public void aRefusedFavouriteKeepsTheStateAndSaysWhy() throws Exception {
        BackendServer empty = server;
        // The new server is built on an empty temporary directory before the old one stops. Only
        // the answers set here exist, and the dig call gets none.
        server = new BackendServer(java.nio.file.Files.createTempDirectory("nodata").toFile()).start(0);
        empty.stop();
        // Pages read the API host when they request, so it is repointed before openArticle builds
        // the detail.
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        server.answer("/cms/app/contentInfo", "{\"contentId\":\"cnt-1\",\"hasFavorite\":false,\"author\":{\"displayId\":\"author-9\"}}");
        NormalUniversityDetailFragment page = openArticle();
        Screens.await(() -> page.detailBean != null);
        // The refused dig must leave hasFavorite false, re-enable the button for another try, and
        // show a toast with some text.
        Screens.tap(page.favoriteButton);
        assertNotNull(server.awaitCall("/interaction/dig/dig", 5000));
        Screens.await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(page.detailBean.isHasFavorite());
        assertTrue(page.favoriteButton.isEnabled());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
