/*
 * Callback pair for VolleyApi: Success receives a JSON object body, and Error receives a
 * user-facing message.
 */
package com.selvelio.kingbooki.utils;

public interface VolleyResultListner {
    void Success(String response);
    void Error(String response);
}
