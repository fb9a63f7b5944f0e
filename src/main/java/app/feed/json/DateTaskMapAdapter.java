/*
 * Reads a JSON array of per-day task entries into a map keyed by day of month; a JSON null gives
 * an empty map. Each array object becomes one DateTaskBean whose "time" value, in milliseconds, is
 * turned into a day through a shared Calendar in the default time zone, while the two count fields
 * are copied as they are.
 */
package app.feed.json;

import com.ixrorel.promise.beans.DateTaskBean;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DateTaskMapAdapter extends TypeAdapter<Map<Integer, DateTaskBean>> {
    @Override
    public void write(JsonWriter out, Map<Integer, DateTaskBean> value) throws IOException {

    }

    @Override
    public Map<Integer, DateTaskBean> read(JsonReader in) throws IOException {
        Map<Integer, DateTaskBean> items = new HashMap<>();

        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return items;
        }
        DateTaskBean dateTaskBean;
        in.beginArray();
        // One Calendar serves every entry; setTime replaces its whole time each pass, so nothing
        // carries over from one entry to the next.
        Calendar calendar = Calendar.getInstance();
        while (in.hasNext()) {
            in.beginObject();
            dateTaskBean = new DateTaskBean();
            // An entry with no "time" key is stored under key 0.
            int day = 0;
            while (in.hasNext()) {
                String name = in.nextName();
                switch (name) {
                    case "time":
                        calendar.setTime(new Date(in.nextLong()));
                        day = calendar.get(Calendar.DAY_OF_MONTH);
                        break;
                    case "taskCount":
                        dateTaskBean.taskCount = in.nextInt();
                        break;
                    case "recordCount":
                        dateTaskBean.recordCount = in.nextInt();
                        break;
                    default:
                        in.skipValue();
                }
            }
            // Only the day of month is used as the key, so entries on the 5th of two different
            // months both map to 5, and put keeps whichever comes later in the array.
            items.put(day, dateTaskBean);
            in.endObject();
        }
        in.endArray();
        return items;
    }
}
