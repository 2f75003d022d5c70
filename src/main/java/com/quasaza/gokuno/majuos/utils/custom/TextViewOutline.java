/*
 * Draws its text twice on every frame: first stroked with the outline width and color and the
 * stored shadow, then filled in the normal text color with no shadow on top. Values come from XML
 * attributes and can be changed later through the setters. The setTextColor and setShadowLayer
 * overrides record what callers ask for, so each pass can switch the paint with the super versions
 * and the fill pass can restore the real text color.
 */
package com.quasaza.gokuno.majuos.utils.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.capes.skins.horror.anime.girl.R;

@SuppressLint("AppCompatCustomView")
public class TextViewOutline extends TextView {

    /**
     * Outline stroke width in pixels.
     */
    public int outlineSize;
    public int outlineColor;
    public int textColor;
    public float shadowRadius;
    public float shadowDx;
    public float shadowDy;
    public int shadowColor;

    public TextViewOutline(Context context) {

        this(context, null);
    }

    public TextViewOutline(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);
        setAttributes(attributeSet);
    }

    private void setAttributes(AttributeSet attributeSet) {

        outlineSize = 0;
        outlineColor = 0;
        // Read after the super constructor has applied any XML text color, so it holds the fill
        // color for the second pass.
        textColor = getCurrentTextColor();

        if(attributeSet != null) {

            TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.TextViewOutline);

            if(typedArray.hasValue(R.styleable.TextViewOutline_outlineSize)) {

                // getDimension converts units such as dp to pixels; the cast drops the fraction,
                // so 2.5px becomes 2.
                outlineSize = (int) typedArray.getDimension(R.styleable.TextViewOutline_outlineSize, 0f);
            }

            if(typedArray.hasValue(R.styleable.TextViewOutline_outlineColour)) {

                outlineColor = typedArray.getColor(R.styleable.TextViewOutline_outlineColour, 0);
            }

            // If any shadow attribute is present, all four are read and the missing ones default
            // to 0.
            if(typedArray.hasValue(R.styleable.TextViewOutline_android_shadowRadius)
                    || typedArray.hasValue(R.styleable.TextViewOutline_android_shadowDx)
                    || typedArray.hasValue(R.styleable.TextViewOutline_android_shadowDy)
                    || typedArray.hasValue(R.styleable.TextViewOutline_android_shadowColor)) {

                shadowRadius = typedArray.getFloat(R.styleable.TextViewOutline_android_shadowRadius, 0f);
                shadowDx = typedArray.getFloat(R.styleable.TextViewOutline_android_shadowDx, 0f);
                shadowDy = typedArray.getFloat(R.styleable.TextViewOutline_android_shadowDy, 0f);
                shadowColor = typedArray.getColor(R.styleable.TextViewOutline_android_shadowColor, 0);
            }

            typedArray.recycle();
        }
    }

    /**
     * Uses super.setTextColor and super.setShadowLayer so that the overrides below do not
     * overwrite textColor or the stored shadow with the outline values.
     */
    public final void applyOutlinePaint() {

        Paint paint = getPaint();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outlineSize);

        super.setTextColor(outlineColor);

        super.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Draw the outline first, then the filled text on top of it
        applyOutlinePaint();
        // First pass: stroke and shadow only.
        super.onDraw(canvas);

        Paint paint = getPaint();

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);

        super.setTextColor(textColor);
        // The shadow is cleared so it appears only behind the outline and not a second time under
        // the fill.
        super.setShadowLayer(0, 0, 0, 0);

        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int width, int height) {
        // Measuring uses the same paint state as the first draw pass.
        applyOutlinePaint();
        super.onMeasure(width, height);
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        super.setShadowLayer(radius, dx, dy, color);

        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        textColor = color;
    }

    /**
     * Only stores the value; it is picked up at the next measure or draw.
     */
    public void setOutlineSize(int size) {

        outlineSize = size;
    }

    public void setOutlineColor(int color) {

        outlineColor = color;
    }
}
