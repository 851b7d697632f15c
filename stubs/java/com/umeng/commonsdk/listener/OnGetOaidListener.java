/*
 * Stand-in for the Umeng analytics SDK: the listener of getOaid.
 */
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {

    void onGetOaid(String oaid);
}
