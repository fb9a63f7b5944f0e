package com.ixrorel.statistics.wrap;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import app.logging.Logger;

/**
 * The statistics service: holds the events StatsClient records and hands them on to the log when
 * asked to flush.
 */
public class PostOffice extends Service {

    public final List<String> events = new ArrayList<>();

    public final StatsService.Stub binder = new StatsService.Stub() {
        @Override
        public void record(int type, String content) {
            synchronized (events) {
                events.add(type + " " + content);
            }
        }

        @Override
        public void flushEvents() {
            synchronized (events) {
                for (String event : events) {
                    Logger.info("stats", event);
                }
                events.clear();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
