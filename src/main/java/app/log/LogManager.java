/*
 * Sends app logs to nothing, the console or a file, and uploads saved log files. The shared
 * instance derives per-process log directories and a hashed device report id, then becomes the
 * LogConfig message sink. setLogLevel swaps Logger.sink and creates the FileLoger the first time
 * file mode is chosen. send flushes file output in that mode and hands a CrashUploader to the
 * shared pool, which posts each file and deletes those that upload.
 */
package app.log;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ixrorel.basic.bean.DeviceBean;
import com.ixrorel.basic.utils.MD5;
import com.ixrorel.statistics.log.FileLoger;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.BuildInfo;
import app.http3.ApiConstants;
import app.console.ConsoleLogger;
import app.dimen.DeviceUtils;
import app.dimen.ThreadPoolManager;

import app.logging.LogConfig;
import app.logging.Logger;
import app.logging.MessageSink;

import user.UserManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LogManager implements MessageSink {

    public static volatile LogManager instance;

    /**
     * Source-only constants for setLogLevel; logLevel starts at MODE_NONE (0), so asking for
     * MODE_NONE first changes nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogMode {
        int MODE_NONE = 0;

        int MODE_CONSOLE = 1;

        int MODE_FILE = 2;
    }

    /**
     * Created by setLogLevel in file mode and then kept for the life of the instance; flush and
     * send skip it while it is null.
     */
    public FileLoger fileLoger = null;

    public String cacheDir;
    public String logDir;

    public String processName;

    public String reportId;

    public int logLevel;

    public static LogManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager(context);
                }
            }
        }
        return instance;
    }

    public LogManager(Context context) {
        // Cache files go under filesDir/logs/cache and finished logs under filesDir/logs/logs, the
        // directory CrashUploader scans.
        File logPath = new File(context.getFilesDir(), "logs");

        cacheDir = new File(logPath, "cache").getPath();
        logDir = new File(logPath, "logs").getPath();

        // Hashes the system id with a fixed suffix appended, then hashes again, so uploads carry a
        // stable per-device id instead of the raw value.
        reportId = MD5.encode(MD5.encode(DeviceUtils.getFinalSystemId(context))
                + "SALT_PLACEHOLDER");

        // process name without the package prefix, e.g. "channel" for ":channel"
        processName = getProcessName(context, android.os.Process.myPid())
                .replace(context.getPackageName(), "")
                .replace(":", "");

        // Registers as the shared MessageSink, so send here runs whenever that sink is invoked; a
        // later instance would replace it.
        LogConfig.messageSink = this;
    }

    public void flush() {
        if (fileLoger != null) {
            fileLoger.flush();
        }
    }

    /**
     * Passes both directories, a file prefix of log_ plus the process name (or just log in the
     * main process) and a fixed key string. Any Throwable is printed and swallowed, so a failed
     * init still leaves fileLoger set and used as the sink.
     */
    public final void initLogger() {
        try {
            fileLoger.init(
                    0,
                    0,
                    cacheDir,
                    logDir,
                    processName.length() > 0 ? "log_" + processName : "log",
                    "8ec177924185b572efccecadcde35bea920082088077160a25aea2854e18846ebe"
                            + "123a60c0d1dbf908c11c701e7c7ba87c106df52ab775fce38004"
                            + "46b3975946"
            );
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * Returns early when the level is unchanged, so repeated calls don't rebuild the sink.
     */
    public void setLogLevel(int logLevel) {
        if (this.logLevel == logLevel) {
            return;
        }

        // the channel process keeps its logging unchanged
        if ("channel".equals(processName)) {
            return;
        }

        this.logLevel = logLevel;


        // Values outside the three modes still update logLevel but leave Logger.sink as it was.
        switch (logLevel) {
            case LogMode.MODE_NONE:
                Logger.sink = null;
                break;

            case LogMode.MODE_CONSOLE:
                Logger.sink = new ConsoleLogger();
                break;

            case LogMode.MODE_FILE:
                // Builds and initialises the file logger only once; switching away and back to
                // file mode reuses it.
                if (fileLoger == null) {
                    fileLoger = new FileLoger();
                    fileLoger.setConsoleLogOpen(true);
                    initLogger();
                }
                Logger.sink = fileLoger;
                break;
        }
    }

    public final String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        List<ActivityManager.RunningAppProcessInfo> runningApps =
                am.getRunningAppProcesses();

        if (runningApps == null) {
            return "";
        }

        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return "";
    }

    @Override
    public void send(String tag) {
        // Writes buffered file output synchronously first, so the files the uploader reads hold
        // the latest entries; other modes flush nothing.
        if (logLevel == LogMode.MODE_FILE && fileLoger != null) {
            fileLoger.flushSync();
        }

        ThreadPoolManager.getSharedLargePool().submit(new CrashUploader(tag, logDir));
    }

    /**
     * 上传日志
     */
    public class CrashUploader implements Runnable {

        public String tag;

        public File logDir;

        /**
         * Set after the first successful upload in a run; every later request in that run then
         * carries the header notice: 0.
         */
        public boolean uploaded = false;

        public CrashUploader(String tag, String logDir) {
            this.tag = tag;
            this.logDir = new File(logDir);
        }

        @Override
        public void run() {
            try {
                if (logDir == null || !logDir.exists()) {
                    return;
                }
                // Files are sent one by one in listing order; a failed upload keeps its file for a
                // later send.
                for (File file : logDir.listFiles()) {
                    if (sendFile(tag, file)) {
                        file.delete();
                        uploaded = true;
                    }
                }
            } catch (Throwable error) {
                error.printStackTrace();
            }
        }

        public final boolean sendFile(String tag, File file) {
            // try-with-resources closes the response; any 2xx status counts as sent, while
            // exceptions return false.
            try (var response = buildRequest(tag, file)) {
                Log.d("PROMISE", "SEND CRASH");
                return response.isSuccessful();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return false;
        }

        public final Response buildRequest(String tag, File file) throws IOException {
            Request.Builder builder = new Request.Builder()
                    .url(String.format("%s%s%s", "https://", "log-report.example", "/report.osp"))
                    .post(
                            RequestBody.create(MediaType.parse("application/octet-stream"), file)
                    );

            builder.addHeader("tag", tag);
            builder.addHeader("id", reportId);

            builder.addHeader("ob", Build.BRAND);
            builder.addHeader("om", Build.MODEL);
            builder.addHeader("ov", Build.VERSION.RELEASE);

            builder.addHeader("sv", BuildInfo.versionName);
            builder.addHeader("pn", ApiConstants.packageName);

            // The user id header is added only when logged in, and is hashed with the same suffix
            // rather than sent raw.
            if (UserManager.getInstance().isLoggedIn()) {
                builder.addHeader("uid", MD5.encode(UserManager.getInstance().getUser().getUserId() + "SALT_PLACEHOLDER"));
            }

            if (uploaded) {
                builder.addHeader("notice", "0");
            }
            builder.addHeader("fn", file.getName());
            builder.addHeader("m", DeviceBean.getInstance().getChannel());

            // A new client with 15-second connect, write and read timeouts is built for every
            // file, and execute blocks until the response arrives.
            return new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build()
                    .newCall(builder.build()).execute();
        }
    }
}
