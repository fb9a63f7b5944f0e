// Stand-in for the casting SDK's screen-mirror request (com.hpplay.sdk.source.bean.MirrorInfoBean): what BaseZenlerenPlayer.startMirror hands the mirror controller; fields named by what is put in them (the SDK's names are not in the checkout).
package com.hpplay.sdk.source.bean;

public class MirrorInfoBean {
    public String subtitle;
    public String sessionId;
    public String url;
    /** LelinkPlayerInfo.getMirrorExtra() of the play request. */
    public Object mirrorExtra;
    /** True when the player is the cloud (IM) player. */
    public boolean airPlay;
    /** The play request's options of these codes (LelinkPlayerInfo.getOption). */
    public Boolean option1048625;
    public Boolean option1048673;
    public boolean option1048592;
    public boolean option1048658;
}
