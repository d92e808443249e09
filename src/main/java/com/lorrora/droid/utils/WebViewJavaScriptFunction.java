/*
 * Single-method callback contract; each call hands the implementer one string tag.
 */
package com.lorrora.droid.utils;

/**
 * 提供给页面进行JS交互回调
 */
public interface WebViewJavaScriptFunction {
    /**
     * Implementations decide what each tag means.
     */
    void onJsFunctionCalled(String tag);
}
