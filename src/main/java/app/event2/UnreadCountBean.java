package app.event2;

/**
 * Reply of the message summary query; nothing reads its fields.
 */
public class UnreadCountBean {
}
