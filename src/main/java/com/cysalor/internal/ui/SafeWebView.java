/*
 * WebView that records whether destroy has been called, so subclasses can check isDestroyed before
 * using it; on API 19 it uses a software layer.
 */
package com.cysalor.internal.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

@SuppressWarnings("unused")
public class SafeWebView extends WebView {
    private boolean destroyed = false;

    public SafeWebView(Context context) {
        super(context);

        if (Build.VERSION.SDK_INT == 19) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void destroy() {
        // Set before the superclass call, so the flag is already true during teardown.
        destroyed = true;
        super.destroy();
    }

    protected final boolean isDestroyed() {
        return destroyed;
    }
}
