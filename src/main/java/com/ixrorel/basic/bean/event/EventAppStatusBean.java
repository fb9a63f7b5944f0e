package com.ixrorel.basic.bean.event;

/**
 * Posted on the default EventBus by {@link com.ixrorel.basic.BasicApplication} when the app is
 * created and each time it comes to the foreground or goes to the background.
 */
public class EventAppStatusBean {

    public enum Status {
        INITIALIZATION, FOREGROUND, BACKGROUND
    }

    public final Status status;

    public EventAppStatusBean(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
