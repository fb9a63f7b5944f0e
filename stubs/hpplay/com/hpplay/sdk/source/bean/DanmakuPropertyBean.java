// Stand-in for the casting SDK's danmaku (bullet comment) settings bean (com.hpplay.sdk.source.bean.DanmakuPropertyBean); the players take it and ignore it, so it has no members.
package com.hpplay.sdk.source.bean;

public class DanmakuPropertyBean {
}
