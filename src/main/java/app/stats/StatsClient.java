/*
 * Sends statistics events as JSON to a bound StatsService. Construction binds to PostOffice.
 * Events go straight out only when the binder is present and the connected flag is true; otherwise
 * they are serialized into a queue. The queue is drained when the second of these two conditions
 * becomes true, from either onServiceConnected or setConnected(true).
 */
package app.stats;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixrorel.statistics.wrap.PostOffice;
import com.ixrorel.statistics.wrap.StatsService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.json.GsonProvider;

import record.StatsEvent;

public class StatsClient {

    public static StatsClient instance;
    public StatsService service;
    public boolean connected = false;
    public List<StatsEvent> queue=new ArrayList<>();

    public static boolean initialized;

    public static StatsClient getInstance(Context context) {
        if (instance == null) {
            StatsClient.instance = new StatsClient(context);
        }
        return StatsClient.instance;
    }

    /**
     * Binding with BIND_AUTO_CREATE starts the service if needed; service stays null until
     * onServiceConnected runs.
     */
    public StatsClient(Context context) {
        Intent intent = new Intent(context, PostOffice.class);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                StatsClient.this.service = StatsService.Stub.asInterface(service);
                // Drains the queue only if setConnected(true) already happened; otherwise
                // setConnected drains it later.
                if(StatsClient.this.connected){
                    flushQueue();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With service null again, send goes back to queueing.
                StatsClient.this.service=null;
            }
        };
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        if(connected&&this.service!=null){
            flushQueue();
        }
    }

    public <T> void send(int type, T body) {
        // The unlocked check is repeated under the same lock flushQueue holds, so an event goes
        // out directly or joins the queue that a later flush drains.
        if (connected && this.service != null) {
            sendRaw(type, GsonProvider.createGson().toJson(body));
        } else {
            synchronized (this){
                if (connected && this.service != null) {
                    sendRaw(type, GsonProvider.createGson().toJson(body));
                    return;
                }
                try{
                    // An event whose body fails to serialize is dropped without notice.
                    queue.add(new StatsEvent(type,GsonProvider.createGson().toJson(body)));
                }catch (Exception ignored){}
            }
        }

    }

    public final void sendRaw(int type, String content){
        try {
            // A failed record call is printed and the event is not queued again.
            StatsClient.this.service.record(type, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void flush() {
        // Asks the service to flush its own buffered events; while unbound it does nothing.
        if (StatsClient.this.service != null) {
            try {
                StatsClient.this.service.flushEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void flushQueue(){
        try{
            Iterator<StatsEvent> iterator = queue.iterator();
            synchronized (this) {
                while (iterator.hasNext()) {
                    StatsEvent event = iterator.next();
                    sendRaw(event.getType(), event.getContent());
                    // Each event is removed after sendRaw even if recording failed, because
                    // sendRaw catches its own errors.
                    iterator.remove();
                }
            }
        }catch (Exception ignored){}
    }
}
