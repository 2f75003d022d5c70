package app.ui.js;

import android.webkit.JavascriptInterface;

/**
 * Added to the preview WebView as "Android"; the page calls onSkinReady() once the skin is shown.
 */
public class AnimationJsInterface {

    public final Runnable onReady;

    public AnimationJsInterface(Runnable onReady) {
        this.onReady = onReady;
    }

    @JavascriptInterface
    public void onSkinReady() {
        onReady.run();
    }
}
