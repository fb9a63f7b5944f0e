package app.event;

/**
 * Posted on the EventBus when a page changes state; the pages post state 2 when they stop.
 */
public class PageEvent {
    public String page;
    public int state;

    public PageEvent(String page, int state) {
        this.page = page;
        this.state = state;
    }

    public String getPage() {
        return page;
    }

    public int getState() {
        return state;
    }
}
