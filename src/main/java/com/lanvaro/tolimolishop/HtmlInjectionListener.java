/*
 * Callback through which page script returns rewritten HTML for display.
 */
package com.lanvaro.tolimolishop;

public interface HtmlInjectionListener {
    void onInjectionFinish(String newHTML);
}
