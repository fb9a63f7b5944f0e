package app.event;

/**
 * Posted on the event bus when the screen orientation of the Classroom player changes.
 */
public class PlayerChangedEvent {
}
