package app.util;

import com.google.gson.Gson;

import app.params.BaseRequest;

/**
 * The one shared Gson of the app (the one requests parse with), for code outside requests.
 */
public class GsonUtils {
    public static final Gson gson = BaseRequest.gson;
}
