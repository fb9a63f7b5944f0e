/*
 * Turns JSON booleans, nulls, numbers and strings into a Boolean, mapping null to false. Boolean
 * values are written back unchanged, and a null value is written as JSON null.
 */
package app.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 对Boolean类型做一个适配，数字和字符串也可转换为boolean
 */
public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    @Override
    public Boolean read(JsonReader reader) throws IOException {

        JsonToken jsonToken = reader.peek();
        switch (jsonToken) {
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return false;
            case NUMBER:
                // Any nonzero integer counts as true: 2 and -1 give true, and 0 gives false.
                return reader.nextInt() != 0;
            case STRING:
                // parseBoolean ignores case, so "TRUE" gives true, while "1" or "yes" give false.
                return Boolean.parseBoolean(reader.nextString());
            default:
                throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + jsonToken);
        }
    }

    @Override
    public void write(JsonWriter writer, Boolean value) throws IOException {
        if (value == null) {
            writer.nullValue();
            return;
        }
        writer.value(value);
    }

}
