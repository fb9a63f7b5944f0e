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
import android.view.MotionEvent;
import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.RecordActivity;
import com.ixrorel.promise.beans.media.AudioBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import app.store.ShadowMMKV;

/** A voice clip recorded from the microphone is encoded and handed back to the publishing screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class RecordTest {

    /** PCM bytes the microphone handed out. */
    final AtomicLong recorded = new AtomicLong();

    @Before
    public void microphone() {
        ShadowMMKV.VALUES.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // a 440 Hz tone in real time: 44.1 kHz, 2 channels, 16 bit
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long frame;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int frames = Math.min(size / 4, 4410);
                for (int i = 0; i < frames; i++, frame++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * frame / 44100.0));
                    for (int c = 0; c < 2; c++) {
                        data[offset + i * 4 + c * 2] = (byte) s;
                        data[offset + i * 4 + c * 2 + 1] = (byte) (s >> 8);
                    }
                }
                SystemClock.sleep(frames * 1000L / 44100);
                recorded.addAndGet(frames * 4L);
                return frames * 4;
            }
        });
    }

    @After
    public void release() {
        ShadowAudioRecord.clearSource();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View v, int action) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 0, 0, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void recordedClipIsEncodedAndReturned() throws Exception {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        View record = activity.findViewById(R.id.btn_record);
        View finish = activity.findViewById(R.id.btn_record_finish);

        touch(record, MotionEvent.ACTION_DOWN);
        Thread.sleep(3300);
        touch(record, MotionEvent.ACTION_UP);
        await(() -> finish.getVisibility() == View.VISIBLE);
        assertEquals("the clip was not kept", View.VISIBLE, finish.getVisibility());

        finish.performClick();
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        AudioBean voice = result.getParcelableExtra("voice");
        assertNotNull(voice);
        assertTrue("duration " + voice.getDuration(), voice.getDuration() >= 3000);
        File clip = new File(voice.getAudio());
        // the encoder stand-in writes the samples it is offered
        assertEquals(recorded.get(), clip.length());
    }
}
