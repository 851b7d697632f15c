package com.galdavex.jizhangmiao.presenter;

/**
 * Error callback shared by all presenters. It may be invoked on a background thread.
 */
public interface BaseView {

    /**
     * code is the server's business code (anything but 200), or -1 when the request failed or its
     * reply could not be read; never the HTTP status.
     */
    void fail(int code, String msg);

}
