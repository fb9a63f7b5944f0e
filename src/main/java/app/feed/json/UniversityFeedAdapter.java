/*
 * Converts one university feed item between JSON and UniversityFeedBean. Five scalar keys map to
 * bean fields under different names: contentId to token, businessId to type, contentType to
 * position, cellStyle to count and viewStyle to flags, and write and read use the same mapping. On
 * read, the "content" value is parsed into a payload class chosen by checking type, then flags,
 * then position. Those keys must therefore come before "content" in the object to affect the
 * choice. Each payload is parsed with a fresh Gson from GsonProvider, and a live payload is kept
 * only when its live status is 1 or 2.
 */
package app.feed.json;

import app.json.GsonProvider;
import com.ixrorel.promise.beans.course.CourseBean;
import com.ixrorel.promise.beans.course.CourseRecommendBean;
import com.ixrorel.promise.beans.university.UniversityAdBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedLinksBean;
import com.ixrorel.promise.beans.university.UniversityFeedLiveBean;
import com.ixrorel.promise.beans.university.UniversityFeedNormalBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class UniversityFeedAdapter extends TypeAdapter<UniversityFeedBean> {


    @Override
    public void write(JsonWriter out, UniversityFeedBean value) throws IOException {
        // A null value writes a JSON null.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("contentId").value(value.getToken());
        out.name("businessId").value(value.getType());
        out.name("contentType").value(value.getPosition());
        out.name("cellStyle").value(value.getCount());
        out.name("viewStyle").value(value.getFlags());
        // 填充数据
        out.name("content");
        // Converting the payload to a tree first makes Gson serialize it by its runtime class, so
        // the fields of the concrete payload bean are written.
        GsonProvider.createGson().toJson(
                GsonProvider.createGson().toJsonTree(value.getPayload()),
                out
        );
        out.endObject();
    }

    @Override
    public UniversityFeedBean read(JsonReader in) throws IOException {

        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            // A JSON null gives an empty bean rather than null.
            return new UniversityFeedBean();
        }
        UniversityFeedBean universityFeedBean = new UniversityFeedBean();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "contentId":
                    universityFeedBean.token = in.nextString();
                    break;
                case "businessId":
                    universityFeedBean.type = in.nextInt();
                    break;
                case "cellStyle":
                    universityFeedBean.count = in.nextInt();
                    break;
                case "contentType":
                    universityFeedBean.position = in.nextInt();
                    break;
                case "viewStyle":
                    universityFeedBean.flags = in.nextInt();
                    break;
                case "content":

                    // The checks run in priority order and the first match wins. Type 1, 2, 3 or 5
                    // decides on its own; otherwise flags 1 or 2 picks links before position is
                    // checked. For example, type 4 with flags 2 and position 1 gives links, type 4
                    // with flags 0 and position 1 gives video, and position 3 falls through to the
                    // normal bean.
                    if (universityFeedBean.type == 1) {
                        // 广告
                        universityFeedBean.payload = readAdContent(in);
                    } else if (universityFeedBean.type == 2) {
                        // 课程
                        universityFeedBean.payload = readCourseContent(in);
                    } else if (universityFeedBean.type == 3 ||
                            universityFeedBean.type == 5){
                        // 推荐课程
                        universityFeedBean.payload = readCourseRecommendContent(in);
                    } else if (universityFeedBean.flags == 1 ||
                            universityFeedBean.flags == 2) {
                        // 类型判断
                        universityFeedBean.payload = readLinksContent(in);
                    } else if (universityFeedBean.position == 1
                            || universityFeedBean.position == 4) {
                        // 视频
                        universityFeedBean.payload = readVideoFeedContent(in);
                    } else if (universityFeedBean.position == 2) {
                        // 直播
                        universityFeedBean.payload = readLiveFeed(in);
                    } else {
                        // 常规信息流
                        universityFeedBean.payload = readNormalContent(in);
                    }
                    break;
                default:
                    in.skipValue();
            }
        }
        in.endObject();
        return universityFeedBean;
    }

    /**
     * Each reader consumes exactly one value, the "content" value, with a new Gson instance.
     */
    public final UniversityAdBean readAdContent(JsonReader in){
        return GsonProvider.createGson().fromJson(in,UniversityAdBean.class);
    }

    /**
     * Parses a CourseRecommendBean but returns it as its CourseBean supertype, so only the runtime
     * class of the payload tells it apart from a plain course.
     */
    public final CourseBean readCourseRecommendContent(JsonReader in){
        return GsonProvider.createGson().fromJson(in,CourseRecommendBean.class);
    }

    public final CourseBean readCourseContent(JsonReader in){
        return GsonProvider.createGson().fromJson(in,CourseBean.class);
    }

    public final UniversityFeedLinksBean readLinksContent(JsonReader in) {
        return GsonProvider.createGson().fromJson(in, UniversityFeedLinksBean.class);
    }

    public final UniversityFeedNormalBean readNormalContent(JsonReader in) {
        return GsonProvider.createGson().fromJson(in, UniversityFeedNormalBean.class);
    }

    public final UniversityFeedVideoBean readVideoFeedContent(JsonReader in) {
        return GsonProvider.createGson().fromJson(in, UniversityFeedVideoBean.class);
    }

    /**
     * 读取直播部分数据
     */
    public final UniversityFeedLiveBean readLiveFeed(JsonReader in) {
        UniversityFeedLiveBean liveFeedBean = GsonProvider.createGson().fromJson(in, UniversityFeedLiveBean.class);
        // Any other live status returns null, so the item ends up with a null payload.
        if (liveFeedBean.getLiveStatus() == 1 ||
                liveFeedBean.getLiveStatus() == 2) {
            return liveFeedBean;
        }
        return null;
    }
}
