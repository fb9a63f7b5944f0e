/*
 * Reads a Double from a JSON number or string, yielding 0 for null, an empty string or unparsable
 * text instead of failing.
 */
package app.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleTypeAdapter extends TypeAdapter<Double> {

    @Override
    public Double read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return 0d;
        }
        // nextString also accepts a number token and returns its text, so 3.5 and "3.5" both yield
        // 3.5.
        String value = reader.nextString();
        if ("".equals(value))
            return 0d;
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            e.printStackTrace();
            return 0d;
        }
    }

    @Override
    public void write(JsonWriter writer, Double value) throws IOException {
        writer.value(value);
    }
}
