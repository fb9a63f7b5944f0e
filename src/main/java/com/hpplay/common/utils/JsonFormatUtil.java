/*
 * Pretty-prints JSON with 4-space indentation using org.json. After trimming, text starting with
 * "{" is parsed as an object and text starting with "[" as an array. Any other start, or a parse
 * failure, returns "Invalid json content". Null or empty input returns "Empty/Null json content".
 */
package com.hpplay.common.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 格式化Json字符串
 *
 * 将name和value写成一行
 * Object和Array换行显示
 */
public class JsonFormatUtil {

    //缩进空格数
    public static final int INDENT_SPACES = 4;

    public static String formatJson(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                String temp = jsonStr.trim();
                if (temp.startsWith("{")) {
                    JSONObject jsonObject = new JSONObject(temp);
                    temp = jsonObject.toString(INDENT_SPACES);
                    return temp;
                } else if (temp.startsWith("[")) {
                    JSONArray jsonArray = new JSONArray(temp);
                    temp = jsonArray.toString(INDENT_SPACES);
                    return temp;
                }
            } catch (Exception e) {
            }
            return "Invalid json content";
        } else {
            return "Empty/Null json content";
        }
    }


}
