/*
 * Callback pair a network task uses to report an interruption or a response body.
 */
package com.torsanex.helper;

public interface INetTaskListener {
    public void onNetInterrupt();
    public String getResult(String result);
}
