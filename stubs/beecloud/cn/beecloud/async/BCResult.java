// Stand-in for the BeeCloud payment SDK (not served by any registry): a result handed to a BCCallback.
package cn.beecloud.async;

public class BCResult {
}
