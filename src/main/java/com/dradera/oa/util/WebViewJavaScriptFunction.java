/*
 * Callback through which a web page's JavaScript passes a string tag.
 */
package com.dradera.oa.util;

public interface WebViewJavaScriptFunction {
    //H5交互：接收网页传过来的值
    void onJsFunctionCalled(String tag);
}
