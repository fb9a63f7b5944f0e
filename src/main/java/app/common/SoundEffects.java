/*
 * Plays three short feedback sounds (task success, task failure, exchange success) from one static
 * SoundPool. init must run first: it builds the pool and loads the clips. Each play method checks
 * that the pool exists and that the "SETTING_VOICE" preference is on, which it is when unset.
 * release frees the pool.
 */
package app.common;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import app.store.AppStore;

import com.ixrorel.promise.R;

public class SoundEffects {

    //音乐
    public static SoundPool soundPool;


    //任务完成
    public static int taskSuccessSoundId;

    //任务失败
    public static int taskFailSoundId;

    //兑换成功
    public static int exchangeSuccessSoundId;


    public static void init(Context context) {

        //初始化soundPool
        if (Build.VERSION.SDK_INT > 21) {
            SoundPool.Builder poolBuilder = new SoundPool.Builder();
            poolBuilder.setMaxStreams(1);
            AudioAttributes.Builder attributeBuilder = new AudioAttributes.Builder();
            attributeBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
            attributeBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            attributeBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            poolBuilder.setAudioAttributes(attributeBuilder.build());
            soundPool = poolBuilder.build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // If the pool is missing, init returns early and all three sound ids stay 0.
        if (soundPool == null) {

            return;
        }
        //初始化音效
        taskSuccessSoundId = soundPool.load(context, R.raw.music_task_success, 1);
        taskFailSoundId = soundPool.load(context, R.raw.music_task_fail, 1);
        exchangeSuccessSoundId = soundPool.load(context, R.raw.music_exchange_success, 1);
    }

    public static void playTaskSuccess() {
        if (soundPool != null && AppStore.getInstance().getBoolean("SETTING_VOICE", true)) {
            // Full volume on left and right, priority 0, loop 0 (play once), normal rate 1.0.
            soundPool.play(taskSuccessSoundId, 1, 1, 0, 0, 1.0f);
        }
    }

    public static void playTaskFail() {
        if (soundPool != null && AppStore.getInstance().getBoolean("SETTING_VOICE", true)) {
            soundPool.play(taskFailSoundId, 1, 1, 0, 0, 1);
        }
    }

    public static void playExchangeSuccess() {
        if (soundPool != null && AppStore.getInstance().getBoolean("SETTING_VOICE", true)) {
            soundPool.play(exchangeSuccessSoundId, 1, 1, 0, 0, 1);
        }
    }

    public static void release() {
        if (soundPool != null) {
            soundPool.release();
        }
    }


}
