/*
 * Reads two small text files from the app's assets and returns their UTF-8 contents as strings.
 * Each method opens its asset, sizes a buffer from available(), reads once and closes the stream
 * in finally. The methods differ only in the asset name and in what they return when reading
 * fails.
 */
package app.dimen;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ChannelReader {
    /**
     * Returns "no_channel" on any IOException, including a missing asset. An empty asset gives
     * size 0, a read of 0 bytes, and so an empty string.
     */
    public String readChannel(Context ctx) {
        InputStream is = null;
        try {
            AssetManager assetManager = ctx.getAssets();
            is = assetManager.open("info.channel");
            // The whole file is read in a single read call sized by available(), so the result is
            // only accepted when that one read filled the buffer.
            int size = is.available();
            byte[] buffer = new byte[size];
            int len = is.read(buffer);
            if (len == size) {
                return new String(buffer, StandardCharsets.UTF_8);
            } else {
                return "no_channel"; // 文件读取失败
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "no_channel";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the asset is missing, an empty string on other IOExceptions, and
     * "no_channel" when one read returns fewer bytes than available() reported.
     */
    public String readInfoCs(Context ctx) {
        InputStream is = null;
        try {
            AssetManager assetManager = ctx.getAssets();
            is = assetManager.open("info.cs");
            int size = is.available();
            byte[] buffer = new byte[size];
            int len = is.read(buffer);
            if (len == size) {
                return new String(buffer, StandardCharsets.UTF_8);
            } else {
                return "no_channel"; // 文件读取失败
            }
        } catch (IOException e) {
            // 文件不存在时返回 null，其它读取错误返回空字符串
            if (e instanceof FileNotFoundException) {
                return null;
            }
            e.printStackTrace();
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
