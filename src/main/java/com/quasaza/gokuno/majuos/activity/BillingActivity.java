/*
 * Shows a subscription screen with an animated GIF, headline texts and a start-trial button that
 * starts a purchase through BillingManager. With a network connection, RemoteLoader fetches a
 * RemoteConfig: its non-null texts replace the layout texts, and its GIF URL is loaded and cached
 * in shared preferences. Offline, the cached URL or a bundled raw GIF is shown instead. A Handler
 * runnable repeatedly sweeps a glare view across the button until onDestroy removes it. Whether
 * the screen was opened from the splash decides if the close button is visible, and if leaving
 * goes to MainActivity before finishing or just finishes.
 */
package com.quasaza.gokuno.majuos.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import app.ui.animation.SlideOutAnimatorListener;
import app.billing.BillingManager;
import app.model.RemoteConfig;
import app.skins.capes.main.remote.api.RemoteLoader;

import com.capes.skins.horror.anime.girl.R;
import com.quasaza.gokuno.majuos.utils.custom.TextViewOutline;

import common.utils.MessageUtils;

import pl.droidsonroids.gif.GifImageView;

/**
 * Activity for display "Subscribe" function
 * for user.
 */
public class BillingActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before the remote load starts; holds the GIF URL that offline starts
     * fall back on.
     */
    public SharedPreferences preferences;
    public GifImageView gifImage;
    /**
     * Read from the launch intent in onCreate and true when the extra is missing; controls close
     * button visibility and whether MainActivity is opened before finishing.
     */
    public boolean startedFromSplash = false;
    public TextViewOutline premiumText, subPremiumText;
    public TextView premiumButtonText;
    public TextView infoText;
    public View glareView;
    /**
     * Handler on the thread that runs onCreate; glareRunnable reposts itself on it every 7000 ms
     * until onDestroy removes it.
     */
    public Handler handler;
    public Runnable glareRunnable;
    /**
     * One manager per activity; its sku and callback fields are overwritten before every purchase
     * launch, and onDestroy ends its connection.
     */
    public BillingManager billingClient;
    public CardView startTrialButton;
    public ImageButton closeButton;

    /**
     * Called by RemoteLoader with the fetched config. It writes to preferences, so preferences
     * must already be assigned when load() starts, as onCreate does.
     */
    public RemoteLoader.VersionListener configListener = new RemoteLoader.VersionListener() {
        @Override
        public void onVersionLoaded(RemoteConfig remoteConfig) {

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("skinsbi.shared.preference.key.gif.skin", remoteConfig.gif);

            if (remoteConfig.textPremium != null) {
                premiumText.setText(remoteConfig.textPremium);
            }

            if (remoteConfig.textSubPremium != null) {
                subPremiumText.setText(remoteConfig.textSubPremium);
            }

            if (remoteConfig.textSubButtonPremium != null) {
                premiumButtonText.setText(remoteConfig.textSubButtonPremium);
            }

            editor.apply();
            Glide.with(gifImage.getContext())
                    .load(remoteConfig.gif)
                    .into(gifImage);
        }
    };

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_billing);

        // Initialize UI components.
        gifImage = findViewById(R.id.billing_gif_image);
        startTrialButton = findViewById(R.id.billing_btn_start_trial);
        closeButton = findViewById(R.id.billing_btn_close);
        glareView = findViewById(R.id.glare_effect_button_billing);
        handler = new Handler();

        premiumText = findViewById(R.id.billing_text_premium);
        subPremiumText = findViewById(R.id.billing_text_sub_premium);
        premiumButtonText = findViewById(R.id.billing_text_sub_button_premium);

        infoText = findViewById(R.id.tv_billing_info);

        // Glare animation loop over the trial button
        glareRunnable = new Runnable() {
            @Override
            public void run() {
                // Each cycle resets the glare to 800 minus its width, then moves it to
                // translationX 800 over 3000 ms. Reposting every 7000 ms leaves about 4000 ms
                // between sweeps. For example, a glare 200 px wide runs from 600 to 800.
                glareView.animate().translationX(800).withStartAction(() -> resetGlarePosition());
                // setListener on the view's single ViewPropertyAnimator replaces the listener set
                // by the previous cycle, so listeners do not pile up.
                glareView.animate().setListener(new SlideOutAnimatorListener(BillingActivity.this));
                glareView.animate().setDuration(3000L).start();
                handler.postDelayed(this, 7000);
            }
        };

        // Starts the first sweep; each later sweep comes from the runnable's own repost.
        handler.post(glareRunnable);

        // Initial startTrialButton animation
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.button_billing);
        startTrialButton.setAnimation(animation);
        startTrialButton.animate().setDuration(3000L).start();

        // Get instance of Store
        billingClient = new BillingManager(this);
        // Must be read before subscription.callOnClick below, because showRawText uses it to set
        // close button visibility.
        startedFromSplash = getIntent()
                .getBooleanExtra("skinsbi.intent.key.splash.start", true);
        preferences = getSharedPreferences("skinsbi.shared.preference.value", MODE_PRIVATE);

        // Load gif after update, or load from preferences
        if (MessageUtils.hasInternetConnection(this)) {
            new RemoteLoader("https://content.example/files/capes/1/ver2noads/", configListener).load();
        } else {
            String url = preferences.getString("skinsbi.shared.preference.key.gif.skin", null);

            if (url != null) {
                Glide.with(gifImage.getContext())
                        .load(url)
                        .into(gifImage);
            } else {
                gifImage.setImageResource(R.raw.giphy);
            }

            MessageUtils.showSnackbar(this, premiumButtonText, getResources().getString(R.string.not_internet_connection));
        }

        // Info buttons
        TextView privacy = findViewById(R.id.billing_text_privacy_polity);
        TextView subscription = findViewById(R.id.billing_text_subscription_info);
        TextView term = findViewById(R.id.billing_text_terms_of_use);

        // Each info link shows itself in the accent color, dims the other two links, and shows its
        // raw text in infoText.
        privacy.setOnClickListener(v -> {
            privacy.setTextColor(getResources().getColor(R.color.colorAccent));
            subscription.setTextColor(getResources().getColor(R.color.colorBlackOverlay));
            term.setTextColor(getResources().getColor(R.color.colorBlackOverlay));
            showRawText(R.raw.privacy_policy);
        });

        subscription.setOnClickListener(v -> {
            privacy.setTextColor(getResources().getColor(R.color.colorBlackOverlay));
            subscription.setTextColor(getResources().getColor(R.color.colorAccent));
            term.setTextColor(getResources().getColor(R.color.colorBlackOverlay));
            showRawText(R.raw.subscription);
        });

        // Call click to set info text by default
        subscription.callOnClick();

        term.setOnClickListener(v -> {
            subscription.setTextColor(getResources().getColor(R.color.colorBlackOverlay));
            privacy.setTextColor(getResources().getColor(R.color.colorBlackOverlay));
            term.setTextColor(getResources().getColor(R.color.colorAccent));
            showRawText(R.raw.terms_of_use);
        });

        startTrialButton.setOnClickListener(view -> {

            // Only a completed purchase (true) leaves the screen: from the splash it opens
            // MainActivity first, otherwise it just finishes. A false result keeps the user here.
            BillingManager.SubscriptionCallback callback = boughtSku -> {
                if (boughtSku)
                    if (startedFromSplash) {
                        MainActivity.launch(this);
                        finish();
                    } else {
                        finish();
                    }
            };

            // The manager receives the same sku string that is passed to launchPurchaseFlow,
            // together with this screen's callback, before the flow starts through
            // executeWhenReady.
            billingClient.sku = "com.pokucapessub";
            billingClient.callback = callback;
            billingClient.executeWhenReady(() -> billingClient.launchPurchaseFlow("com.pokucapessub"));
        });

        // Close opens a popup instead of leaving directly. The popup's close button leaves the
        // screen the same way a purchase does, and its start text runs the same purchase flow.
        closeButton.setOnClickListener(view -> {

            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.popup_from_billing);

            ImageButton closePopupButton = dialog.findViewById(R.id.billing_popup_btn_close);

            closePopupButton.setOnClickListener(v -> {
                dialog.dismiss();
                if (startedFromSplash) {
                    MainActivity.launch(this);
                    finish();
                } else {
                    finish();
                }
            });

            LinearLayout buttonStart = dialog.findViewById(R.id.billing_popup_layout_btn_start);
            TextViewOutline buttonStartText = dialog.findViewById(R.id.billing_popup_text_btn_start);
            // The click listener is on the text view, while the layout around it carries the
            // animation.
            buttonStartText.setOnClickListener(v -> {

                BillingManager.SubscriptionCallback callback = boughtSku -> {
                    if (boughtSku) {
                        if (startedFromSplash) {
                            MainActivity.launch(this);
                            finish();
                        } else {
                            finish();
                        }
                    }
                };

                billingClient.sku = "com.pokucapessub";
                billingClient.callback = callback;
                billingClient.executeWhenReady(() -> billingClient.launchPurchaseFlow("com.pokucapessub"));
            });

            Window window = dialog.getWindow();
            // A transparent window background means only the popup layout's own drawing is
            // visible, without the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Animation for the 'START TRIAL' button
            Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.button_billing);
            buttonStart.setAnimation(animation1);
            buttonStart.animate().setDuration(3000L).start();

            dialog.show();
        });
    }

    /**
     * Launch billing activity
     *
     * @param context context used to start the activity
     * @param startFromSplash if activity started from the splash screen
     */
    public static void launch(Context context, boolean startFromSplash) {
        Intent intent = new Intent(context, BillingActivity.class);
        // Read back in onCreate. Without this extra the screen would act as if it had been opened
        // from the splash.
        intent.putExtra("skinsbi.intent.key.splash.start", startFromSplash);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending posts stops glareRunnable from animating views of a destroyed activity.
        billingClient.endConnection();
        handler.removeCallbacks(glareRunnable);
    }

    public void resetGlarePosition() {
        // Sets the start of a sweep so the glare's right edge sits 800 px past its layout
        // position; a width of 200 gives 600.
        glareView.setTranslationX(800 - glareView.getWidth());
    }

    /**
     * Reads the raw resource through MessageUtils into infoText and applies close button
     * visibility again: hidden when opened from the splash, visible otherwise. Every info link
     * click runs this method.
     */
    public void showRawText(int rawId) {
        String text = MessageUtils.readRawText(this, rawId);
        infoText.setText(text);
        if (startedFromSplash) {
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
    }
}
