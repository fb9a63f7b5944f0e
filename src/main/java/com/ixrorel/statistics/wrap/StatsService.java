package com.ixrorel.statistics.wrap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The statistics service's interface as StatsClient binds it: record one event, flush the events
 * held. The service runs in the app's own process, so the binder is used as the local object.
 */
public interface StatsService extends IInterface {

    void record(int type, String content) throws RemoteException;

    void flushEvents() throws RemoteException;

    abstract class Stub extends Binder implements StatsService {
        public static final String DESCRIPTOR = "com.ixrorel.statistics.wrap.StatsService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static StatsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof StatsService ? (StatsService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
