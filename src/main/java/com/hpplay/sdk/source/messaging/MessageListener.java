/*
 * Base class whose onMessage does nothing; subclasses override it.
 */
package com.hpplay.sdk.source.messaging;

public abstract class MessageListener {
    public void onMessage(long opt, String message){

    }
}
