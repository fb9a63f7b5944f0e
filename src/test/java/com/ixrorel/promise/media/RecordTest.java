/*
 * Drives the voice recorder end to end under Robolectric, with the microphone replaced by an
 * AudioRecord source that builds a stereo 16-bit 440 Hz tone in real time and counts every byte it
 * hands out. The first test opens the recorder from the publish screen, records for about 3.3
 * seconds, finishes, and checks the returned AudioBean. The clip file must be exactly as long as
 * the bytes read, and the publish screen must then show a player. The second test closes the
 * recorder while it records and checks that reads stop. Both tests share the `recorded` counter.
 * JUnit makes a fresh instance for each test, so the counter starts at zero each time.
 */
package com.ixrorel.promise.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.PublishNewsActivity;
import com.ixrorel.promise.activities.RecordActivity;
import com.ixrorel.promise.beans.media.AudioBean;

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
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import app.store.ShadowMMKV;

/** A voice clip recorded from the microphone through the window is encoded and handed back to the publishing screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class RecordTest {

    /** PCM bytes the microphone handed out. */
    final AtomicLong recorded = new AtomicLong();

    /**
     * Runs before each test. The source set here stays installed until release() clears it, so
     * each test reads its own fresh tone.
     */
    @Before
    public void microphone() {
        // Drops MMKV values a previous test stored, so every test starts from empty storage.
        ShadowMMKV.VALUES.clear();
        // Fresco is set up once per process; the check skips a second initialisation in later
        // tests.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication());
        // The application's shadow holds the recording permission before any recorder screen is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // a 440 Hz tone in real time: 44.1 kHz, 2 channels, 16 bit
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The frame index runs across reads, so the sine phase carries on from one buffer to
            // the next instead of restarting at zero.
            long frame;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // A frame is 4 bytes (2 channels of 2 bytes), and at most 4410 frames (0.1 s) are
                // made per read. For example, a 32768-byte request gives min(8192, 4410) = 4410
                // frames, or 17640 bytes.
                int frames = Math.min(size / 4, 4410);
                for (int i = 0; i < frames; i++, frame++) {
                    // The amplitude is 8000 of the 16-bit range. At frame 25 the angle is
                    // 2π·440·25/44100 ≈ 1.567 rad, giving a sample of about 8000.
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * frame / 44100.0));
                    for (int c = 0; c < 2; c++) {
                        // Little-endian: the low byte comes first, then the high byte. Both
                        // channels get the same sample, at byte offsets 0 and 2 of the frame.
                        data[offset + i * 4 + c * 2] = (byte) s;
                        data[offset + i * 4 + c * 2 + 1] = (byte) (s >> 8);
                    }
                }
                // Sleeps for as long as the delivered frames would play (4410 frames → 100 ms).
                // The byte count therefore follows wall-clock time, and 3.3 s of recording gives
                // roughly 33 reads.
                SystemClock.sleep(frames * 1000L / 44100);
                // Counted before returning, so the test can compare the clip's size with exactly
                // what the source produced.
                recorded.addAndGet(frames * 4L);
                return frames * 4;
            }
        });
    }

    @After
    public void release() {
        // Removes this test's tone source so it does not outlive the test.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Polls up to 400 times with 25 ms sleeps (about 10 s), idling the main looper each round so
     * posted UI work runs. On timeout it returns quietly and leaves the following assertion to
     * fail. The final idle runs anything posted just as the condition came true.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aClipRecordedFromThePublishScreenIsEncodedAndReturned() throws Exception {
        // the publish screen's 语音 opens the recorder
        PublishNewsActivity publish = Robolectric.buildActivity(PublishNewsActivity.class).setup().get();
        // Tapping the voice button makes the publish screen start the recorder for a result; the
        // shadow records that start.
        Screens.tap(publish.findViewById(R.id.btn_publish_voice));
        // This intent is kept so the same request can later be answered through receiveResult.
        Intent open = shadowOf(publish).getNextStartedActivityForResult().intent;
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, open).setup().get();
        View record = activity.findViewById(R.id.btn_record);
        View finish = activity.findViewById(R.id.btn_record_finish);
        TextView tips = activity.findViewById(R.id.tv_tips);
        Screens.assertOnScreen(activity.findViewById(R.id.view_recording_wave), activity.findViewById(R.id.tv_duration), tips);
        assertEquals("点击录制", tips.getText().toString());
        Screens.draw(record, "voice-record");

        // a tap starts the recording, a tap 3.3 s later stops it
        Screens.tap(record);
        // A real sleep is needed because the source blocks in real time; the looper is not idled
        // during it.
        Thread.sleep(3300);
        Screens.tap(record);
        // The finish button becoming visible marks the stop as handled.
        await(() -> finish.getVisibility() == View.VISIBLE);
        Screens.assertOnScreen(activity.findViewById(R.id.btn_record_play), activity.findViewById(R.id.btn_record_delete), finish);
        assertEquals("试听", tips.getText().toString());
        Screens.draw(record, "voice-record-done");

        Screens.tap(finish);
        // Finishing is awaited with looper idling, since the encoded result may be handed back
        // after the tap returns.
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        AudioBean voice = result.getParcelableExtra("voice");
        assertNotNull(voice);
        // A recording of about 3.3 s must report at least 3000 ms.
        assertTrue("duration " + voice.getDuration(), voice.getDuration() >= 3000);
        // The clip's path comes from the bean, and the file at that path is measured against the
        // source's byte count.
        File clip = new File(voice.getAudio());
        // the encoder stand-in writes the samples it is offered
        assertEquals(recorded.get(), clip.length());
        // the clip takes the media buttons' place on the publish screen
        shadowOf(publish).receiveResult(open, Activity.RESULT_OK, result);
        // Runs the main-looper work that handling the result posts, before the player is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        View player = publish.findViewById(R.id.widget_voice_player);
        Screens.assertOnScreen(player, player.findViewById(R.id.btn_play), player.findViewById(R.id.progress_bar), player.findViewById(R.id.btn_delete));
        Screens.draw(player, "publish-voice");
    }

    @Test
    public void leavingTheRecorderWhileItRecordsStopsTheMicrophone() throws Exception {
        PublishNewsActivity publish = Robolectric.buildActivity(PublishNewsActivity.class).setup().get();
        Screens.tap(publish.findViewById(R.id.btn_publish_voice));
        Intent open = shadowOf(publish).getNextStartedActivityForResult().intent;
        ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class, open).setup();
        RecordActivity activity = screen.get();
        Screens.tap(activity.findViewById(R.id.btn_record));
        // Waits until at least one read has happened, so the recorder is really running when the
        // screen is closed.
        await(() -> recorded.get() > 0);

        // the back arrow closes the screen while it records; the microphone is no longer read
        Screens.tap(activity.findViewById(R.id.btn_cancel));
        assertTrue(activity.isFinishing());
        // Drives the rest of the lifecycle so whatever teardown hangs off pause, stop or destroy
        // has run.
        screen.pause().stop().destroy();
        // A 300 ms grace covers a read already in progress, since one read sleeps up to 100 ms.
        Thread.sleep(300);
        long atClose = recorded.get();
        // The count must stay unchanged over 500 ms, which is long enough for about five more
        // reads if the microphone were still read.
        Thread.sleep(500);
        assertEquals(atClose, recorded.get());
    }
}
