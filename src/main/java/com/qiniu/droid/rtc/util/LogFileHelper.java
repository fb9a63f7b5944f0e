/*
 * Copies this process's logcat output into rotating files in a QNRTCLog folder. The folder is
 * under the app's external files directory, or under its internal files directory when external
 * storage is not mounted. getInstance supplies one shared helper; init records the application
 * context, pid and folder, then starts a LogcatReader thread that writes each line containing the
 * pid. The reader checks the enabled flag after every line, and the flag starts false, so
 * setEnabled(true) must come before init or the thread stops at its first line. Disabling it later
 * ends the thread after the next line arrives.
 */
package com.qiniu.droid.rtc.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.webrtc.Logging;

public class LogFileHelper {
    private static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("MM-dd-HH-mm-ss");
    private static LogFileHelper instance = null;
    private Context context;
    private String logDir;
    /**
     * Upper bound on the files kept in the folder; it is read at each rotation, so setMaxFiles
     * takes effect when the next file is started.
     */
    private int maxFiles = 3;
    private int pid;
    private boolean enabled = false;

    public static synchronized LogFileHelper getInstance() {
        if (instance == null) {
            instance = new LogFileHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // With a null context the helper stays uninitialized and no reader thread starts.
        if (context == null) {
            Logging.e("FileLogHelper", "Error: context is null!");
            return;
        }

        // Keeping the application context means the long-lived singleton does not hold on to the
        // caller's context.
        this.context = context.getApplicationContext();
        this.pid = android.os.Process.myPid();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                this.context.getExternalFilesDir(null) != null) {
            this.logDir = this.context.getExternalFilesDir(null).getPath() + File.separator + "QNRTCLog";
        } else {
            this.logDir = this.context.getFilesDir().getAbsolutePath() + File.separator + "QNRTCLog";
        }
        Logging.i("FileLogHelper", "FileLogHelper init, log file directory: " + this.logDir);
        new LogcatReader().start();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        Logging.i("FileLogHelper", "Log file is " + (this.enabled ? "enabled" : "disabled"));
    }

    public void setMaxFiles(int maxFiles) {
        this.maxFiles = maxFiles;
    }

    /**
     * Sorts files by ascending modification time, so the oldest files come first.
     */
    public class FileModifiedComparator implements Comparator {
        private FileModifiedComparator() {}

        private int compareByModified(File file1, File file2) {
            return file1.lastModified() < file2.lastModified() ? -1 : 1;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByModified((File) lhs, (File) rhs);
        }
    }

    public class LogcatReader extends Thread {
        private Process process;
        private String command = "logcat -v time thread | grep \\\"(\" + mPID + \")\\\"\"";
        private BufferedReader reader;
        private FileOutputStream output;

        private LogcatReader() {}

        @Override
        public void run() {
            try {
                this.process = Runtime.getRuntime().exec(command);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                File dir = new File(LogFileHelper.this.logDir);
                if (!dir.exists()) {
                    dir.mkdir();
                }

                File logFile = null;
                String line;
                // readLine blocks until logcat produces a line, so the enabled flag is only
                // checked after a line arrives.
                while ((line = reader.readLine()) != null && LogFileHelper.this.enabled) {
                    if (line.length() == 0) {
                        continue;
                    }

                    // Start a new file when none is open yet or the current one reached 3 MB
                    if (logFile == null || logFile.length() >= 3 * 1024 * 1024) {
                        // Names use month-day-hour-minute-second, so two files started within the
                        // same second get the same name.
                        logFile = new File(dir, fileNameFormat.format(new Date()) + ".log");
                        Logging.i("FileLogHelper", "FileLogHelper init, log file path: " + logFile.getAbsolutePath());
                        output = new FileOutputStream(logFile);

                        // The listing already includes the file just created. With maxFiles 3 and
                        // 5 files present, the 2 oldest after sorting are deleted, leaving 3.
                        File[] files = dir.listFiles();
                        List<File> fileList = Arrays.asList(files);
                        Collections.sort(fileList, new FileModifiedComparator());

                        if (files.length > maxFiles) {
                            int needRemoveCount = files.length - maxFiles;
                            for (int i = 0; i < needRemoveCount; i++) {
                                File f = fileList.get(i);
                                f.delete();
                            }
                        }
                    }

                    // Only lines that contain the pid as text are written, each with the newline
                    // that readLine removed.
                    if (line.contains(Integer.toString(pid))) {
                        output.write((line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                Logging.e("FileLogHelper", "Error on dumping log: " + e.getMessage());
            } finally {
                // Cleanup runs however the loop ended, whether at end of stream, by disabling or
                // through an I/O error: the logcat process is destroyed and both streams are
                // closed.
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                        output = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Logging.i("FileLogHelper", "FileLogHelper stop.");
            }
        }
    }
}
