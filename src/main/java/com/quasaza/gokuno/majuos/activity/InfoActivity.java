/*
 * Shows one of three bundled texts under a toolbar with a back arrow. launch puts an integer key
 * in the intent, and onCreate maps it to a title string and a raw text read through MessageUtils:
 * 2 is the privacy policy, 3 is the terms of use, and any other value, including a missing extra,
 * is help. The toolbar's up arrow just calls onBackPressed.
 */
package com.quasaza.gokuno.majuos.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.capes.skins.horror.anime.girl.R;
import com.quasaza.gokuno.majuos.utils.custom.TextViewOutline;

import common.utils.MessageUtils;

/**
 * Activity for displaying information for Info menu item.
 * The action is determined by the key value.
 */
public class InfoActivity extends AppCompatActivity {

    /**
     * Pass 2 or 3 for the privacy policy or terms of use; any other number shows help.
     */
    public static void launch(Context context, int modelInfo) {
        Intent intent = new Intent(context, InfoActivity.class);
        intent.putExtra("skinsbi.intent.key.model.activity", modelInfo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);
        Toolbar toolbar = findViewById(R.id.toolbar_activity_info);

        toolbar.setNavigationIcon(R.drawable.ic_back_button);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar here only because setSupportActionBar was
        // called just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextViewOutline title = findViewById(R.id.title_activity_info);
        TextView textInfo = findViewById(R.id.text_activity_info);

        // The default of 1 falls to the help case, like any key other than 2 or 3.
        int infoKey = getIntent().getIntExtra("skinsbi.intent.key.model.activity", 1);
        int rawRes;
        String text;

        switch (infoKey) {
            case 2:
                rawRes = R.raw.privacy_policy;
                text = getString(R.string.name_privacy_policy);
                break;
            case 3:
                rawRes = R.raw.terms_of_use;
                text = getString(R.string.name_terms_of_use);
                break;
            default:
                rawRes = R.raw.help;
                text = getString(R.string.name_help);
        }
        
        title.setText(text);
        textInfo.setText(MessageUtils.readRawText(this, rawRes));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true reports the up navigation as handled once the back press has closed this
        // screen.
        onBackPressed();
        return true;
    }
}
