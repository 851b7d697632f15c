package com.galdavex.jizhangmiao.bean;

/**
 * Answer of a call that returns no data, such as the ad report.
 */
public class ResultBean extends BaseBean {
}
