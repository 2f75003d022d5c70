/*
 * Opens InfoActivity with an optional int extra and checks its title and the start of the bundled
 * text it shows. Keys 2 and 3 choose privacy and terms, no extra gives help, and the up arrow
 * finishes the screen.
 */
package com.quasaza.gokuno.majuos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.capes.skins.horror.anime.girl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private static InfoActivity open(Integer key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class);
        // A null key leaves the extra out entirely, which is how the help case is reached.
        if (key != null) {
            intent.putExtra("skinsbi.intent.key.model.activity", key);
        }
        return Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
    }

    private static void assertShows(InfoActivity activity, String title, String textStart) {
        assertEquals(title, ((TextView) activity.findViewById(R.id.title_activity_info)).getText().toString());
        String text = ((TextView) activity.findViewById(R.id.text_activity_info)).getText().toString();
        // The shown text is the failure message, so a mismatch reports what was displayed.
        assertTrue(text, text.startsWith(textStart));
    }

    @Test
    public void showsTitleAndBundledTextPerKey() {
        assertShows(open(2), "Privacy policy", "We respect your privacy.");
        assertShows(open(3), "Terms of use", "By using this app you agree");
        assertShows(open(null), "Help", "Tap a skin to preview it.");
    }

    @Test
    public void upArrowFinishes() {
        InfoActivity activity = open(1);
        assertTrue(activity.onSupportNavigateUp());
        assertTrue(activity.isFinishing());
    }
}
