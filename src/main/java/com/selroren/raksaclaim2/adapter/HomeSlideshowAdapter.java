/*
 * Feeds a ViewPager with banner pages, one per BannerStorage entry, each an ImageView whose
 * picture Picasso loads from the entry's path. Pages are created when the pager asks for them and
 * removed when it destroys them, and the ImageView itself serves as the page key.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selroren.raksaclaim2.storage.BannerStorage;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeSlideshowAdapter extends PagerAdapter {
    private Context context;
    private List<BannerStorage> bannerStorageList;

    public HomeSlideshowAdapter(Context context, List<BannerStorage> bannerStorageList) {
        this.context = context;
        this.bannerStorageList = bannerStorageList;
    }

    @Override
    public int getCount() {
        // The page count follows the list size at the moment the pager asks.
        return bannerStorageList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == (ImageView) o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // fit() makes Picasso wait until the new ImageView has been measured and then resize the
        // image to it.
        Picasso.with(context).load(bannerStorageList.get(position).getPicPath()).fit().into(imageView);
        ((ViewPager) container).addView(imageView,0);

        return imageView;
    }

    /**
     * Removes the same ImageView that instantiateItem returned for this page.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }
}
