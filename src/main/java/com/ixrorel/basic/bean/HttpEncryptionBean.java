package com.ixrorel.basic.bean;

/**
 * The signing result for one request: code 10000 = signed; the other fields become the headers
 * "si", "ti", "sk", "p" and "s".
 */
public class HttpEncryptionBean {
    public int code;
    public String key;
    public String trace;
    public String signature;
    public String p;
    public String s;

    public int getCode() {
        return code;
    }

    public String getKey() {
        return key;
    }

    public String getTrace() {
        return trace;
    }

    public String getSignature() {
        return signature;
    }

    public String getP() {
        return p;
    }

    public String getS() {
        return s;
    }
}
