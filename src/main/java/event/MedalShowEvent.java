package event;

/**
 * Posted when the child wears a medal; the nameplate on the to-do tab then owes the medal
 * animation.
 */
public class MedalShowEvent {
}
