/*
 * Builds Gson with the number and boolean adapters registered for both the primitive and the boxed
 * form of each type. Fields declared either way then read nulls and strings the same way.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {

    /**
     * Returns the builder before create is called, so callers can add further settings; createGson
     * is the shortcut when nothing more is needed.
     */
    public static GsonBuilder createBuilder() {
        return new GsonBuilder()
                .registerTypeAdapter(boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanTypeAdapter())
                .registerTypeAdapter(long.class, new LongTypeAdapter())
                .registerTypeAdapter(Long.class, new LongTypeAdapter())
                .registerTypeAdapter(int.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(float.class, new FloatTypeAdapter())
                .registerTypeAdapter(Float.class, new FloatTypeAdapter())
                .registerTypeAdapter(double.class, new DoubleTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter());
    }

    public static Gson createGson() {
        return createBuilder().create();
    }
}
