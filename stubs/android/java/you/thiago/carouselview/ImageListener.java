// Stand-in for you.thiago:carouselview (not served): ImageListener, the callback that fills a page's ImageView.
package you.thiago.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
