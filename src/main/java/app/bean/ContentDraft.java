/*
 * Holds a piece of content in memory: an int code tagged with ContentType, a message, a count, a
 * visibility flag, optional extras, a headers map, a summary, and optional image, video and audio
 * lists. The constructor sets code and message and turns visible on. Every other field starts at
 * its Java default, except headers, which starts as an empty ArrayMap so that putHeader and
 * getHeaders work without a null check.
 */
package app.bean;

import android.util.ArrayMap;

import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ContentDraft {

    public int code;

    public String message;

    public int count;

    public boolean visible;

    @Nullable
    public Map<String, String> extras;

    @NonNull
    public Map<String, String> headers = new ArrayMap<>();

    public String summary;

    @Nullable
    public List<ImageBean> images;

    @Nullable
    public List<VideoBean> videos;

    @Nullable
    public List<AudioBean> audios;

    /**
     * ContentType has no runtime check, so any int is accepted as the code. visible starts true,
     * unlike the other flags, which start false.
     */
    public ContentDraft(@ContentType int code, String message) {
        this.code = code;
        this.message = message;
        this.visible = true;
    }

    public void putHeader(String key, String value) {
        this.headers.put(key, value);
    }

    @Nullable
    public Map<String, String> getExtras() {
        return extras;
    }

    public String getSummary() {
        return summary;
    }

    public String getMessage() {
        return message;
    }

    @Nullable
    public List<ImageBean> getImages() {
        return images;
    }

    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getCount() {
        return count;
    }

    @ContentType
    public int getCode() {
        return code;
    }

    @Nullable
    public List<VideoBean> getVideos() {
        return videos;
    }

    @Nullable
    public List<AudioBean> getAudios() {
        return audios;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setExtras(@Nullable Map<String, String> extras) {
        this.extras = extras;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setImages(@Nullable List<ImageBean> images) {
        this.images = images;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setVideos(@Nullable List<VideoBean> videos) {
        this.videos = videos;
    }

    public void setAudios(@Nullable List<AudioBean> audios) {
        this.audios = audios;
    }

    /**
     * SOURCE retention drops the annotation after compilation, so it only documents the codes 1 to
     * 9 and has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType {
        int VALUE_1 = 1;

        int VALUE_2 = 2;

        int VALUE_3 = 3;

        int VALUE_4 = 4;

        int VALUE_5 = 5;

        int VALUE_6 = 6;

        int VALUE_7 = 7;

        int VALUE_8 = 8;

        int VALUE_9 = 9;
    }

}
