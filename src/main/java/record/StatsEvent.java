package record;

/**
 * A statistics event waiting in StatsClient's queue until the statistics service is bound: its
 * type and its body as JSON.
 */
public class StatsEvent {
    public final int type;
    public final String content;

    public StatsEvent(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
