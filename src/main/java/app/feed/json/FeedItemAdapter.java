/*
 * Converts one feed option between JSON and OptionItem, with "contentId" mapped to label and
 * "businessId" mapped to code. On read, the "content" value is parsed into a bean class chosen by
 * code, each time with a fresh Gson from GsonProvider. On write, the data object is turned into a
 * tree and written under "content". The class is chosen from whatever code holds when "content" is
 * reached, so "businessId" has to come earlier in the object for the content to be parsed.
 */
package app.feed.json;

import app.bean.OptionItem;
import app.json.GsonProvider;
import com.ixrorel.promise.beans.hobby.FeedRecommendHobbyBean;
import com.ixrorel.promise.beans.hobby.FeedRecommendTaskBean;
import com.ixrorel.promise.beans.hobby.FindGroupNewsBean;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class FeedItemAdapter extends TypeAdapter<OptionItem> {
    @Override
    public OptionItem read(JsonReader in) throws IOException {
        // A JSON null gives an empty OptionItem rather than null.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return new OptionItem();
        }
        OptionItem optionItem = new OptionItem();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "contentId":
                    optionItem.label = in.nextString();
                    break;
                case "businessId":
                    optionItem.code = in.nextInt();
                    break;
                case "content":
                    // Code 1 reads a FindGroupNewsBean, 8 a FeedRecommendTaskBean and 7 a
                    // FeedRecommendHobbyBean. Any other code skips the value and leaves data
                    // unset, and the skip keeps the reader positioned on the next name.
                    if (optionItem.code == 1) {
                        optionItem.data = readGroupNewsContent(in);
                    } else if (optionItem.code == 8) {
                        optionItem.data = readTaskContent(in);
                    } else if (optionItem.code == 7) {
                        optionItem.data = readHobbyContent(in);
                    } else {
                        in.skipValue();
                    }
                    break;
                default:
                    in.skipValue();
            }
        }
        in.endObject();
        return optionItem;
    }

    @Override
    public void write(JsonWriter out, OptionItem data) throws IOException {
        // For a null item nothing is written at all, not even a JSON null.
        if (data == null) {
            return;
        }
        out.beginObject();
        out.name("contentId").value(data.getLabel());
        out.name("businessId").value(data.getCode());
        out.name("content");
        // toJsonTree(Object) serializes by the runtime class of the data, so a subclass keeps its
        // own fields in the output.
        GsonProvider.createGson().toJson(
                GsonProvider.createGson().toJsonTree(data.getData()),
                out
        );
        out.endObject();
    }

    public final FeedRecommendHobbyBean readHobbyContent(JsonReader in) {
        return GsonProvider.createGson().fromJson(in, FeedRecommendHobbyBean.class);
    }

    public final FindGroupNewsBean readGroupNewsContent(JsonReader in) {
        return GsonProvider.createGson().fromJson(in, FindGroupNewsBean.class);
    }

    public final FeedRecommendTaskBean readTaskContent(JsonReader in) {
        return GsonProvider.createGson().fromJson(in, FeedRecommendTaskBean.class);
    }
}
