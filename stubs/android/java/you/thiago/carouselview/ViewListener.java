// Stand-in for you.thiago:carouselview (not served): ViewListener, the callback that makes a page's own view.
package you.thiago.carouselview;

import android.view.View;

public interface ViewListener {
    View setViewForPosition(int position);
}
