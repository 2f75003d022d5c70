/*
 * Once the page in the WebView finishes loading, calls the page's initSkin JavaScript function
 * with the activity's skinCode and shows the activity's skinName in its title view.
 */
package app.ui.animation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quasaza.gokuno.majuos.activity.SkinActivity;

public class SkinWebViewClient extends WebViewClient {
    public final SkinActivity activity;

    public SkinWebViewClient(SkinActivity activity) {
        this.activity = activity;
    }

    @Override
        public void onPageFinished(WebView view, String url)
        {
        super.onPageFinished(view, url);

        view.loadUrl("javascript:initSkin('" + this.activity.skinCode+"')");
        this.activity.titleView.setText(this.activity.skinName);
        }
        }
