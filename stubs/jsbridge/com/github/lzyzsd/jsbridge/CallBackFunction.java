// Stand-in for JsBridge (library not served by any registry): answers one call from the page.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
