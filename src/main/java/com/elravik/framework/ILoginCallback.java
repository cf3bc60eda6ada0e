package com.elravik.framework;

/**
 * Login results: the same two methods as CallBack.
 */
public interface ILoginCallback extends CallBack {
}
