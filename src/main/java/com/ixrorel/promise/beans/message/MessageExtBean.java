package com.ixrorel.promise.beans.message;

import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;

import java.util.List;
import java.util.Map;

/**
 * The "ext" of a chat message: its kind (1 text, 2 images, 3 voice, 4 video, 5-7 enter/notice
 * rows, 8/9 cards, 10 text with mentions, 11 text mentioning everyone, 1001 time divider), its
 * media, the @mentions (shown name to user id) and the sending device.
 */
public class MessageExtBean {

    public int type;
    public String title;
    public String content;
    public String url;
    public String deviceId;
    public List<ImageBean> images;
    public List<VideoBean> videos;
    public List<AudioBean> audios;
    public Map<String, String> mentionMap;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<ImageBean> getImages() {
        return images;
    }

    public void setImages(List<ImageBean> images) {
        this.images = images;
    }

    public List<VideoBean> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoBean> videos) {
        this.videos = videos;
    }

    public List<AudioBean> getAudios() {
        return audios;
    }

    public void setAudios(List<AudioBean> audios) {
        this.audios = audios;
    }

    public Map<String, String> getMentionMap() {
        return mentionMap;
    }

    public void setMentionMap(Map<String, String> mentionMap) {
        this.mentionMap = mentionMap;
    }
}
