package app.callback2;

/**
 * The keep-alive link a player holds to its receiver (BaseZenlerenPlayer.setDanmakuController).
 * The link services that open it (NewZenlerenService, ImLinkService) are not in the build yet, so
 * it has no members of its own so far.
 */
public class DanmakuController {
}
