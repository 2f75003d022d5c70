// Stand-in for the GIF view library (its native decoder can't load on this JVM): a plain ImageView.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context c) {
        super(c);
    }

    public GifImageView(Context c, AttributeSet a) {
        super(c, a);
    }
}
