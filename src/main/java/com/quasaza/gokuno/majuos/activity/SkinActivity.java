/*
 * Shows one skin passed in the launching intent, plays its animation in a WebView loaded from
 * bundled assets, and offers install, download and share actions. Each action checks connectivity
 * first, then the subscription through BillingManager, then storage permission. When permission is
 * missing, the action's number is kept in pendingAction and replayed from
 * onRequestPermissionsResult once both permissions are granted. The favorite state is toggled from
 * the options menu, written through MessageUtils.updateFavorite, and reported back by putting
 * extras on the launching intent and passing it to setResult. onDestroy keeps a counter in shared
 * preferences for non-subscribers and closes the billing connection.
 */
package com.quasaza.gokuno.majuos.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.billing.BillingManager;

import app.model.skin.Skin;

import app.ui.animation.SkinWebViewClient;

import app.ui.js.AnimationJsInterface;

import com.capes.skins.horror.anime.girl.R;

import common.utils.MessageUtils;

public class SkinActivity extends AppCompatActivity {

    public SharedPreferences preferences;

    /**
     * Which action waits for storage permission: 1 install, 2 download, 3 share. It is 0 until a
     * button sets it, and 0 makes the permission callback do nothing.
     */
    public int pendingAction;

    /**
     * The launching intent, reused as the result intent, so extras put on it by the menu handlers
     * and markFavorite travel back to the caller.
     */
    public Intent intent;
    /**
     * Null when the extra is absent; skinName, skinCode and favorite then keep their defaults of
     * null, null and false.
     */
    public Skin skin;

    /**
     * Set in onCreateOptionsMenu. markFavorite and unmarkFavorite address its items by position 0
     * and 1, so the menu resource's order decides which entry each one hides.
     */
    public Menu menu;

    public String skinCode;
    public String skinName;

    public boolean favorite;

    public BillingManager billing;

    public LinearLayout rootLayout;
    public TextView titleView;
    public ProgressBar progressBar;
    public WebView webView;
    public ImageView infoImage;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin);

        Toolbar toolbar = findViewById(R.id.toolbar_skin);
        toolbar.setNavigationIcon(R.drawable.ic_back_button);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rootLayout = findViewById(R.id.layout_skin_activity);
        titleView = findViewById(R.id.tv_skin_title);
        progressBar = findViewById(R.id.skin_progress_bar);
        webView = findViewById(R.id.skin_webView);
        infoImage = findViewById(R.id.skin_img_info);

        Button installButton = findViewById(R.id.btn_skin_install);
        Button downloadButton = findViewById(R.id.btn_skin_download);
        Button shareButton = findViewById(R.id.btn_skin_share);

        preferences = getSharedPreferences("skinsbi.shared.preference.value",
                Context.MODE_PRIVATE);

        // Created before any button can be pressed; the click handlers and onDestroy query
        // isSubscribed on it.
        billing = new BillingManager(this);

        intent = getIntent();

        skin = intent.getParcelableExtra("activity.model.skin");

        if(skin != null) {

            skinName = skin.title; // Set skin's name
            skinCode = skin.resource; // Set skin's code
            favorite = skin.isFavorite(); // Determine if skin is favorited
        }

        // Being offline only shows a snackbar here; the screen and the animation still load.
        if(!MessageUtils.hasInternetConnection(this)) {

            MessageUtils.showSnackbar(this, rootLayout,
                    getResources().getString(R.string.not_internet_connection));
        }

        // Start the webview and load animation
        WebSettings settings = webView.getSettings();

        // The page comes from a file URL; these two settings let its scripts read other file URLs
        // and reach any origin.
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new SkinWebViewClient(this));
        webView.loadUrl("file:///android_asset/index.html");
        // Page script sees this bridge as "Android". Its callback is moved onto the UI thread
        // because WebView and view calls must run there. It starts the animation, hides the
        // spinner and shows the info image.
        webView.addJavascriptInterface(new AnimationJsInterface(() -> runOnUiThread(() -> {

            webView.loadUrl("javascript:toggleAnimation()");
            progressBar.setVisibility(View.INVISIBLE);
            infoImage.setVisibility(View.VISIBLE);

        })), "Android");

        // Gate order for every button: offline shows a snackbar, non-subscribers go to the billing
        // screen, and a missing permission makes hasStoragePermission issue the request while the
        // action number is remembered.
        installButton.setOnClickListener(clickEvent -> {

            if(!MessageUtils.hasInternetConnection(this)) {

                MessageUtils.showSnackbar(this, rootLayout,
                        getResources().getString(R.string.not_internet_connection));

            } else {

                if(!billing.isSubscribed()) {

                    BillingActivity.launch(this, false);

                } else {
                    if (hasStoragePermission()) {

                        MessageUtils.installSkin(this, skin, rootLayout);

                    } else {
                        pendingAction = 1;
                    }
                }
            }
        });

        // Same gates as install; a missing permission records action 2.
        downloadButton.setOnClickListener(clickEvent -> {

            if(!MessageUtils.hasInternetConnection(this)) {

                MessageUtils.showSnackbar(this, rootLayout,
                        getResources().getString(R.string.not_internet_connection));

            } else {

                if(!billing.isSubscribed()) {

                    BillingActivity.launch(this, false);

                } else {

                    if(hasStoragePermission()) {

                        MessageUtils.downloadSkin(this, skin, rootLayout);

                    } else {
                        pendingAction = 2;
                    }
                }
            }
        });

        // Same gates; a missing permission records action 3.
        shareButton.setOnClickListener(clickEvent -> {

            if(!MessageUtils.hasInternetConnection(this)) {

                MessageUtils.showSnackbar(this, rootLayout,
                        getResources().getString(R.string.not_internet_connection));

            } else {

                if(!billing.isSubscribed()) {

                    BillingActivity.launch(this, false);

                } else {

                    if (hasStoragePermission()) {

                        MessageUtils.shareSkin(this, skin);

                    } else {
                        pendingAction = 3;
                    }
                }
            }
        });
    }

    /**
     * Runs after onCreate, so favorite already reflects the skin. Either branch also calls
     * setResult, so the caller gets RESULT_OK with the favorite extra even if the user changes
     * nothing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_skin_activity, menu);

        this.menu = menu;

        if(favorite) {

            markFavorite();

        } else {

            unmarkFavorite();
        }

        return true;
    }

    /**
     * The counter under the back-press key advances only while online and not subscribed, and it
     * wraps: 0 becomes 1, 1 becomes 2, and 2 resets to 0.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        SharedPreferences.Editor editor = preferences.edit();

        int backPressCount = preferences.getInt("skinsbi.shared.preference.key.back.press", 0);

        if (MessageUtils.hasInternetConnection(this)) {

            if (!billing.isSubscribed()) {

                if (backPressCount >= 2) {

                    editor.putInt("skinsbi.shared.preference.key.back.press", 0);
                    editor.apply();

                } else {

                    backPressCount++;
                    editor.putInt("skinsbi.shared.preference.key.back.press", backPressCount);
                    editor.apply();
                }
            }
        }

        // The billing connection is closed after the counter work because isSubscribed is still
        // queried above.
        if (billing != null) {

            billing.endConnection();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow arrives with this id and is handled as a back press.
            case android.R.id.home: {
                onBackPressed();
                break;
            }

            case R.id.item_menu_no_favorite: {

                // The new flag is passed separately, with 1 meaning add and 0 meaning remove.
                // copySkin still carries the flag the activity opened with. Without a skin extra
                // there is no row to write, and only the menu and the result change.
                if (skin != null) MessageUtils.updateFavorite(this, copySkin(), 1);

                markFavorite();

                // Flags the caller that the skin is now a favorite, alongside the 1 that
                // markFavorite stores under the result key.
                intent.putExtra("com.jworld.ib.skinsbi.utils.favorite.fragment", true);

                MessageUtils.showSnackbar(this, rootLayout,
                        getResources().getString(R.string.added_to_favorites));
                break;
            }

            case R.id.item_menu_is_favorite : {

               if (skin != null) MessageUtils.updateFavorite(this, copySkin(), 0);

               unmarkFavorite();

               // Mirrors the add case: false here, plus the 0 that unmarkFavorite stores.
               intent.putExtra("com.jworld.ib.skinsbi.utils.favorite.fragment", false);

               MessageUtils.showSnackbar(this, rootLayout,
                       getResources().getString(R.string.removed_from_favorites));
               break;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both permissions were requested together, so index 0 is write and index 1 is read, and
        // both must be granted before the stored action resumes.
        if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

            Log.v("SkinActivity", "Permission: " + permissions[0] + "was " + grantResults[0]);

            // Resume the action that was waiting for the storage permission
            switch(pendingAction) {

                case 1: {

                    MessageUtils.installSkin(this, skin, rootLayout);
                    break;
                }

                case 2: {

                    MessageUtils.downloadSkin(this, skin, rootLayout);
                    break;
                }

                case 3 : {

                    MessageUtils.shareSkin(this, skin);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Builds a fresh Skin from the current fields and turns the boolean favorite into 1 or 0. It
     * dereferences skin, so the callers check for null before calling it.
     */
    public final Skin copySkin() {

        return new Skin(skin.id, skin.title, skin.text,
                skin.image, skin.resource, skin.isFavorite() ? 1:0);
    }

    /**
     * Hides item 0, shows item 1 and stores 1 as the result. Repeated calls only overwrite the
     * same extra.
     */
    public final void markFavorite() {

        menu.getItem(0).setVisible(false);
        menu.getItem(1).setVisible(true);

        intent.putExtra("activity.model.skin.favorite.result", 1);

        setResult(RESULT_OK, intent);
    }

    public final void unmarkFavorite() {

        menu.getItem(1).setVisible(false);
        menu.getItem(0).setVisible(true);

        intent.putExtra("activity.model.skin.favorite.result", 0);

        setResult(RESULT_OK, intent);
    }

    /**
     * Below API 23, storage permissions are granted at install, so it returns true. From API 23 on
     * it returns true only when both are already granted. Otherwise it issues the request with
     * code 230 and returns false; the answer comes later through onRequestPermissionsResult, which
     * does not check that code.
     */
    public final boolean hasStoragePermission() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                return true;
            }

            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 230);

            return false;
        }
        return true;
    }
}
