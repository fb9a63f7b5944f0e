/*
 * Extends the shared request base with timing, error logging and session clearing. onBefore stores
 * the start time and onAfter logs the URL with the elapsed milliseconds. onError hands
 * network-level failures to the superclass, then logs headers, params and the error for every
 * failure, and clears the user when the parsed response holds one of certain result codes. readAll
 * turns a reader into one string with lines joined by '\n'.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

import com.ixrorel.basic.error.PointException;

import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

import app.http2.PagedItem;
import app.logging.Logger;

import activity.ActivityStack;

import event.StatusEvent;

import org.greenrobot.eventbus.EventBus;

import user.UserManager;

public abstract class BaseRequest<T> extends app.params.BaseRequest<T> {
    public static final String TAG = "tag_network";

    // 请求开始时间
    public long startTime;

    /**
     * Prints the full stack trace into a UTF-8 byte buffer and decodes it back, so the log gets
     * the same text printStackTrace would write to the console.
     */
    public static String stackTraceToString(Throwable e) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (PrintStream ps = new PrintStream(baos, true, "UTF-8")) {
            e.printStackTrace(ps);
            ps.flush();
            return new String(baos.toByteArray(), StandardCharsets.UTF_8);
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            // Only reached if the "UTF-8" charset name is rejected; the log message then has an
            // empty trace.
            return "";
        }
    }

    public BaseRequest() {
    }

    public BaseRequest(boolean whileInForeground) {
        super(whileInForeground);
    }

    public BaseRequest(Context context) {
        // A PageInfo context passes its own visibility as the whileInForeground flag, and any
        // other context passes false and logs a warning.
        this(context instanceof ActivityStack.PageInfo ? ((ActivityStack.PageInfo) context).isVisible() : false);
        if (!(context instanceof ActivityStack.PageInfo)) {
            Logger.warn("CFP", "%s 的 Context 不是 ActivityStack.PageInfo");
        }
    }

    @Override
    public void saveResponse(Response response) throws Exception {
        super.saveResponse(response);
    }

    @Override
    public void onBefore() {
        // onAfter subtracts this value, so a start at 1000 ms and an end at 1350 ms logs "用时:350";
        // without onBefore running first the duration is meaningless.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onAfter(List<PagedItem> headers, List<PagedItem> params) {
        Logger.verbose(TAG, new StringBuilder("结束：")
                .append(getUrl())
                .append(" 用时:")
                .append(System.currentTimeMillis() - startTime)
                .toString()
        );
    }

    @Override
    public void onError(List<PagedItem> headers, List<PagedItem> params, Throwable throwable) {
        // Only socket timeout, unknown host and socket exceptions reach the superclass handler;
        // any other throwable, such as a PointException, is only logged here.
        if (throwable instanceof SocketTimeoutException || throwable instanceof UnknownHostException || throwable instanceof SocketException) {
            super.onError(headers, params, throwable);
        }

        StringBuilder logMsg = new StringBuilder("请求错误");
        logMsg.append("\n=======================\n");
        logMsg.append("URL：").append(getUrl()).append("\n");
        logMsg.append("-----------------------\n");
        // This is the time of logging, not startTime, so it marks when the failure was handled.
        logMsg.append(String.format(Locale.CHINA, "request time:%d\n", System.currentTimeMillis()));
        logMsg.append("---------HEADER----------\n");
        for (PagedItem item : headers) {
            logMsg.append(item.getKey()).append(":\t").append(item.getValue()).append("\n");
        }
        logMsg.append("----------PARAMS---------\n");
        for (PagedItem item : params) {
            logMsg.append(item.getKey()).append(":\t").append(item.getValue()).append("\n");
        }
        logMsg.append("---------MESSAGE--------\n");
        // A PointException contributes just its message; any other throwable contributes its whole
        // stack trace via stackTraceToString.
        if (throwable instanceof PointException) {
            logMsg.append(throwable.getMessage());
        } else {
            logMsg.append(stackTraceToString(throwable));
        }

        Logger.warn(TAG, logMsg.toString());

        // response is the superclass field filled by parsing, so a failure before any body was
        // parsed leaves it null and the user is kept; result codes 1000, 1001, 1002 or 403 clear
        // UserManager and post StatusEvent(1), whatever the throwable.
        if (response != null && (response.getResultCode() == 1000 || response.getResultCode() == 1001 || response.getResultCode() == 1002 || response.getResultCode() == 403)) {
            UserManager.getInstance().clear();
            EventBus.getDefault().post(new StatusEvent(1));
        }
    }

    @Override
    public String readAll(@Nullable Reader reader) throws IOException {
        // A null reader gives the same empty string as an empty body.
        if (reader == null) {
            return "";
        }
        BufferedReader br = new BufferedReader(reader);
        StringBuilder stringBuilder = new StringBuilder();
        // For the body "a\nb\n", readLine yields "a" then "b" then null, so the builder holds
        // "a\nb\n" and the result is "a\nb".
        while (true) {
            String inputValue = br.readLine();
            if (inputValue != null) {
                stringBuilder.append(inputValue).append('\n');
            } else {
                break;
            }
        }
        // Lines are joined by '\n' with none after the last, so a one-line body reads as before.
        return stringBuilder.length() == 0 ? "" : stringBuilder.substring(0, stringBuilder.length() - 1);
    }
}
