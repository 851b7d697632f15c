package com.galdavex.jizhangmiao.contants;

/**
 * Base address and endpoint paths. Every path starts with "/" and is appended directly to URL.
 * URL is the system property contast.url where it is set, so that a run can point it elsewhere.
 */
public class Contast {

    public static final String URL = System.getProperty("contast.url", "https://comicapi.example");
    //[渠道号]
    public static final String CHANNEL = "1105";
    //[系统初始化信息接口]
    public static final String SYSTEMINFO = "/comic/system/loadingInitialSystemInfo";
    public static final String AD_ADINFO = "/comic/AD/adInfo";


}
