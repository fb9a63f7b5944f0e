/*
 * Reads a JSON array of feed entries into a list of FeedItemBean and keeps only the entries whose
 * content was parsed. Each object carries ids and a "businessId", and that id picks which of four
 * bean classes the "content" value is parsed into through GsonProvider. The pick is made when
 * "content" is reached, so an entry whose "businessId" comes after "content" has its content
 * skipped and is then dropped. A JSON null returns Collections.emptyList, which is immutable,
 * whereas an array returns a mutable ArrayList.
 */
package app.feed.json;

import app.bean.DayCoverBean;
import app.bean.DiaryWeekBean;
import app.bean.FeedItemBean;
import app.bean.TaskRecordBean;
import app.json.GsonProvider;
import com.ixrorel.promise.beans.DiaryDayBean;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedItemListAdapter extends TypeAdapter<List<FeedItemBean>> {
    /**
     * Consumes one whole JSON object by skipping the value after each name, which leaves the
     * reader just past the closing brace.
     */
    public final void skipObject(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            if (reader.nextName() != null) {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    @Override
    public void write(JsonWriter out, List<FeedItemBean> value) throws IOException {

    }

    @Override
    public List<FeedItemBean> read(JsonReader in) throws IOException {

        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            // Callers that add to the result must handle this immutable empty list apart from the
            // ArrayList built below.
            return Collections.emptyList();
        }
        List<FeedItemBean> items = new ArrayList<>();
        FeedItemBean feed;
        in.beginArray();
        while (in.hasNext()) {
            feed = new FeedItemBean();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                switch (name) {
                    case "feedId":
                        feed.feedId = in.nextString();
                        break;
                    case "childId":
                        feed.childId = in.nextString();
                        break;
                    case "businessId":
                        feed.businessId = in.nextInt();
                        break;
                    case "content":
                        // 30000 reads a diary day, 30001 a diary week, 30002 and 30004 both read
                        // the day-cover bean, and 30003 reads a task record. Any other id skips
                        // the value and leaves content null.
                        switch (feed.businessId) {
                            case 30000:
                                feed.content = readDiaryContent(in);
                                break;
                            case 30001:
                                feed.content = readWeekContent(in);
                                break;
                            case 30002:
                            case 30004:
                                feed.content = readDayCoverContent(in);
                                break;
                            case 30003:
                                feed.content = readTaskRecordContent(in);
                                break;
                            default:
                                in.skipValue();
                        }
                        break;
                    default:
                        in.skipValue();
                }
            }
            in.endObject();
            // Entries with null content are dropped here, for example one with an unknown
            // businessId such as 30005, or one whose content was JSON null, which Gson reads as
            // null.
            if (feed.content != null) {
                items.add(feed);
            }
        }
        in.endArray();
        return items;
    }

    /**
     * Each of these readers builds a new Gson and consumes exactly one value, the "content" value,
     * from the shared reader.
     */
    public final DiaryDayBean readDiaryContent(JsonReader in) {
        return GsonProvider.createGson().fromJson(in, DiaryDayBean.class);
    }

    public final DiaryWeekBean readWeekContent(JsonReader in) {
        return GsonProvider.createGson().fromJson(in, DiaryWeekBean.class);
    }

    public final DayCoverBean readDayCoverContent(JsonReader in) {
        return GsonProvider.createGson().fromJson(in, DayCoverBean.class);
    }

    public final TaskRecordBean readTaskRecordContent(JsonReader in) {
        return GsonProvider.createGson().fromJson(in, TaskRecordBean.class);
    }
}
