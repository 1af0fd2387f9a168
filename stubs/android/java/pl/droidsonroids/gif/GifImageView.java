// Stand-in for pl.droidsonroids.gif:android-gif-drawable's GifImageView: the library decodes every drawable it is
// given in its native code, which can't load in this JVM; this one shows the image as a plain ImageView.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
