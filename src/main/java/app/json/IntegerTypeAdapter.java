/*
 * Reads an Integer from a JSON number or string, yielding 0 for null, an empty string or
 * unparsable text instead of failing.
 */
package app.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public Integer read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return 0;
        }
        String value = reader.nextString();
        if ("".equals(value))
            return 0;
        // parseInt needs a whole number in int range, so JSON 12.0 or 3000000000 is logged and
        // read as 0.
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void write(JsonWriter writer, Integer value) throws IOException {
        writer.value(value);
    }
}
