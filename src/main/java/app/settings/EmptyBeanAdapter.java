/*
 * Gson adapter that turns any JSON value into a new, empty EmptyBean and writes every EmptyBean as
 * JSON null, whatever its content.
 */
package app.settings;

import com.ixrorel.promise.library.bean.EmptyBean;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class EmptyBeanAdapter extends TypeAdapter<EmptyBean> {

    @Override
    public EmptyBean read(JsonReader in) throws IOException {
        // skipValue consumes the whole value, nested objects and arrays included, so the reader is
        // left at the next token.
        in.skipValue();
        return new EmptyBean();
    }

    @Override
    public void write(JsonWriter out, EmptyBean value) throws IOException {
        out.nullValue();
    }
}
