/*
 * A shared UploadManager for chat messages. Its putUploadedUrls override turns the uploaded image,
 * video or audio JSON, or plain text with mentions, into a MessageExtBean. It then serializes that
 * bean with Gson into the request's "ext" parameter. A single messageExt object is overwritten on
 * every call, so it only ever holds the latest message's fields. newRequest builds
 * CreateCommentRequest(true), and getFailedTasks returns the inherited list itself.
 */
package app.common;

import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.beans.message.MessageExtBean;

import api.chat.CreateCommentRequest;

import app.event2.ChatMessageBean;
import app.json.GsonProvider;

import files.NullableBox;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 将消息扩展转化为数据结构
 */

public class MessageExtProcessor extends UploadManager<ChatMessageBean, CreateCommentRequest> {

    /**
     * One bean for all calls; every branch sets all three media lists, so nothing from an earlier
     * message leaks into this one.
     */
    public MessageExtBean messageExt = new MessageExtBean();

    public static MessageExtProcessor instance = new MessageExtProcessor();

    public static MessageExtProcessor getInstance() {
        return instance;
    }

    @Override
    public void putUploadedUrls(NullableBox<String> outImageJson,
                        NullableBox<String> outVideoJson,
                        NullableBox<String> outAudioJson,
                        String text,
                        Map<String, String> mentionMap,
                        CreateCommentRequest request) {
        // Exactly one content type is chosen, in the order images, videos, audio, then text only.
        // The types are 2 for images, 4 for video, 3 for audio and 1 for text.
        // The ext object is reused, so mentions of an earlier message are cleared first.
        messageExt.setMentionMap(null);
        if (!outImageJson.isNull()) {
            // 是否存在图片数据
            Type type = new TypeToken<ArrayList<ImageBean>>() {
            }.getType();
            // The TypeToken keeps the element type that erasure would drop, so Gson builds
            // ImageBean objects rather than generic maps.
            ArrayList<ImageBean> imageBeans = GsonProvider.createGson().fromJson(outImageJson.getValue(), type);
            messageExt.setImages(imageBeans);
            messageExt.setVideos(null);
            messageExt.setAudios(null);
            messageExt.setType(2);
        } else if (! outVideoJson.isNull()){
            Type type = new TypeToken<ArrayList<VideoBean>>() {
            }.getType();
            ArrayList<VideoBean> videoBeans = GsonProvider.createGson().fromJson(outVideoJson.getValue(), type);
            messageExt.setImages(null);
            messageExt.setVideos(videoBeans);
            messageExt.setAudios(null);
            messageExt.setType(4);
        } else if (! outAudioJson.isNull()){
            Type type = new TypeToken<ArrayList<AudioBean>>() {
            }.getType();
            ArrayList<AudioBean> videoBeans = GsonProvider.createGson().fromJson(outAudioJson.getValue(), type);
            messageExt.setImages(null);
            messageExt.setVideos(null);
            messageExt.setAudios(videoBeans);
            messageExt.setType(3);
        } else {
            messageExt.setImages(null);
            messageExt.setVideos(null);
            messageExt.setAudios(null);
            messageExt.setType(1);
            // Mentions are kept only in the text branch. A map with the key "@所有人" raises the type
            // to 11, and any other non-empty map raises it to 10. A null or empty map leaves the
            // type at 1 and the mentions cleared.
            if (mentionMap != null && !mentionMap.isEmpty()) {
                if (mentionMap.containsKey("@所有人")) {
                    messageExt.setType(11);
                } else {
                    messageExt.setType(10);
                }
                messageExt.setMentionMap(mentionMap);
            }
        }
        // The text argument is stored in every branch, including the media ones.
        messageExt.setDeviceId(text);
        // Serialized only after every field is set, so the parameter reflects this call alone.
        request.addParam("ext", GsonProvider.createGson().toJson(messageExt));
    }

    @Override
    public List getFailedTasks() {
        return failedTasks;
    }

    @Override
    public CreateCommentRequest newRequest() {
        return new CreateCommentRequest(true);
    }
}
