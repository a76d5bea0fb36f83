/*
 * Holds one shared WebViewListener in a public, mutable static field.
 */
package com.king.web;

public class WebViewHelper {
    public static WebViewListener mWebViewListener;
}
