// Stand-in for the BeeCloud payment SDK (not served by any registry): the payment channels.
package cn.beecloud.entity;

public class BCReqParams {

    public enum BCChannelTypes {
        WX_APP,
        ALI_APP
    }
}
