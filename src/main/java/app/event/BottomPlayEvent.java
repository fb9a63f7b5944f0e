package app.event;

/**
 * Posted on the event bus to have the Classroom tab's bottom player start playing.
 */
public class BottomPlayEvent {
}
