/*
 * Callbacks for web view page loads, messages and back-key presses; the page events carry an int
 * listener argument.
 */
package com.king.web;

public interface WebViewListener {
    void onWebViewPageLoadSuccess(int listener);

    void onWebViewPageLoadError(int listener, String errorMessage);

    void onWebViewMessage(int listener, String namespace, String message, String body);

    void onWebViewBackKeyDown();

    void onWebViewBackKeyUp();
}
