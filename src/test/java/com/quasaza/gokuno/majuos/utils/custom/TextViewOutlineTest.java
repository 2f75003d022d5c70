/*
 * Checks TextViewOutline against the billing layout. Its outline, colour and shadow fields are
 * read from the inflated XML. After one draw, the view is left in its fill state: fill colour, no
 * live shadow and FILL paint. The stored shadow fields still keep the values read from the XML.
 */
package com.quasaza.gokuno.majuos.utils.custom;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.capes.skins.horror.anime.girl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextViewOutlineTest {

    @Test
    public void readsXmlAttributesAndDrawsFillLast() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View root = activity.getLayoutInflater().inflate(R.layout.activity_billing, null);
        TextViewOutline text = root.findViewById(R.id.billing_text_premium);
        int fill = activity.getResources().getColor(R.color.colorPrimary, null);
        float density = activity.getResources().getDisplayMetrics().density;

        // outlineSize is an int pixel size, so the layout's 2dp becomes 2 × density cut to an int;
        // at density 1.0 that is 2.
        assertEquals((int) (2 * density), text.outlineSize);
        assertEquals(Color.WHITE, text.outlineColor);
        assertEquals(fill, text.textColor);
        assertEquals(2f, text.shadowRadius, 0f);
        assertEquals(1f, text.shadowDx, 0f);
        assertEquals(1f, text.shadowDy, 0f);
        // The int literal 0x80000000 is black with alpha 0x80, so half-transparent.
        assertEquals(0x80000000, text.shadowColor);

        // The width is fixed at 300 px and the height is left unspecified, so the view has a
        // measured height before it is laid out and drawn onto a 300×200 bitmap.
        text.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        text.layout(0, 0, 300, text.getMeasuredHeight());
        text.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));

        assertEquals(fill, text.getCurrentTextColor());
        // The paint's live shadow is zero after drawing, while the shadowRadius field still holds
        // 2, as the check after it shows.
        assertEquals(0f, text.getShadowRadius(), 0f);
        assertEquals(Paint.Style.FILL, text.getPaint().getStyle());
        assertEquals(2f, text.shadowRadius, 0f);
    }
}
