package com.ixrorel.promise.library.bean;

/**
 * The "shareConfig" object of the app config; no code reads its fields yet.
 */
public class ShareConfig {
}
