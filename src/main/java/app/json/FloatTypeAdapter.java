/*
 * Reads a Float from a JSON number or string, yielding 0 for null, an empty string or unparsable
 * text instead of failing.
 */
package app.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class FloatTypeAdapter extends TypeAdapter<Float> {

    @Override
    public Float read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return 0f;
        }
        String value = reader.nextString();
        if ("".equals(value))
            return 0f;
        // A parse failure is logged and turned into 0, so "abc" reads as 0.0f while "1.25" reads
        // as 1.25f.
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            e.printStackTrace();
            return 0f;
        }
    }

    @Override
    public void write(JsonWriter writer, Float value) throws IOException {
        writer.value(value);
    }
}
