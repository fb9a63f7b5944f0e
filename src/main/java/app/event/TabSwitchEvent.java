package app.event;

/**
 * Posted on the EventBus when a tab of the main screen is selected; position 1 to 5 (home, to-do,
 * classroom, messages, me).
 */
public class TabSwitchEvent {
    public final int position;

    public TabSwitchEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
