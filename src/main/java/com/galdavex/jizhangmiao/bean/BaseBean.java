package com.galdavex.jizhangmiao.bean;

/**
 * Fields every server answer carries. Gson fills them from the JSON keys of the same names.
 */
public class BaseBean {
    private int code;
    private String message;
    private long executeTime;//请求时长

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public long getExecuteTime() {
        return executeTime;
    }
}
