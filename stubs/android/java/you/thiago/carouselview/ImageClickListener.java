// Stand-in for you.thiago:carouselview (not served): ImageClickListener, told which page was tapped.
package you.thiago.carouselview;

public interface ImageClickListener {
    void onClick(int position);
}
