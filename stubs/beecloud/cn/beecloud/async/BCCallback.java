// Stand-in for the BeeCloud payment SDK (not served by any registry): receives the outcome of a request.
package cn.beecloud.async;

public interface BCCallback {

    void done(BCResult result);
}
