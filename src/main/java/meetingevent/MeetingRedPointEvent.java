package meetingevent;

/**
 * Posted on the EventBus when a chat message arrives while the meeting chat is hidden, so the
 * control bar shows its unread red point.
 */
public class MeetingRedPointEvent {
}
