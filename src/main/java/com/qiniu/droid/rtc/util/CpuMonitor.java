/*
 * Computes system-wide CPU usage in percent by reading the first line of /proc/stat and comparing
 * it with the sample kept from the previous call. The baseline is kept in static fields shared by
 * every caller, so each call measures the interval since the last call made from anywhere in the
 * process.
 */
package com.qiniu.droid.rtc.util;

import android.os.Build;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class CpuMonitor {

    public static Map<String, CpuMonitor> instances = new HashMap<>();
    private static boolean firstRun = true;
    private static double prevIdle = 0;
    private static double prevTotal = 0;

    // Usage in percent since the previous call, read from /proc/stat; the first call only records a baseline.
    public static double getCpuUsage() {
        // On API level O and above, it returns 0 without reading the file or touching the
        // baseline, and firstRun stays unchanged.
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.O) {
            return 0;
        }

        double usage = 0;
        if (firstRun) {
            firstRun = false;
            RandomAccessFile reader = null;
            try {
                reader = new RandomAccessFile("/proc/stat", "r");
                String load = reader.readLine();
                String[] datas = load.split(" ");

                // Token 5 is taken as idle time and tokens 2, 3, 4, 6, 7 and 8 as busy time. A
                // parse failure is not caught here and reaches the caller.
                prevIdle = Double.parseDouble(datas[5]);
                prevTotal = Double.parseDouble(datas[2]) + Double.parseDouble(datas[3]) +
                        Double.parseDouble(datas[4]) + Double.parseDouble(datas[6]) +
                        Double.parseDouble(datas[8]) + Double.parseDouble(datas[7]);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(reader);
            }
        } else {
            RandomAccessFile reader = null;
            try {
                reader = new RandomAccessFile("/proc/stat", "r");
                String load = reader.readLine();
                String[] datas = load.split(" ");

                double idle = Double.parseDouble(datas[5]);
                double total = Double.parseDouble(datas[2]) + Double.parseDouble(datas[3]) +
                        Double.parseDouble(datas[4]) + Double.parseDouble(datas[6]) +
                        Double.parseDouble(datas[8]) + Double.parseDouble(datas[7]);

                double totalAll = total + idle;
                // If the summed counters have not changed, usage stays 0 and no division happens.
                // Example: with prevTotal 1000 and prevIdle 4000, and now total 1100 and idle
                // 4300, the interval is 5400 - 5000 = 400 and busy time grew by 100, so usage is
                // 100*100/400 = 25.
                if (0 != totalAll - (prevTotal + prevIdle)) {
                    usage = IdUtils.divide((total - prevTotal) * 100, totalAll - (prevTotal + prevIdle), 2);
                    // The result is clamped to the range 0 to 100.
                    if (usage < 0) {
                        usage = 0;
                    } else if (usage > 100) {
                        usage = 100;
                    }
                }
                prevTotal = total;
                prevIdle = idle;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }
        return usage;
    }
}
