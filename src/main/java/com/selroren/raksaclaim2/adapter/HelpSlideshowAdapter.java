/*
 * Feeds a ViewPager with one ImageView per drawable resource id in the given array, building each
 * page when the pager asks for it and removing it when the pager destroys it. The object returned
 * for a page is the view itself, which is why isViewFromObject compares by identity.
 */
package com.selroren.raksaclaim2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class HelpSlideshowAdapter extends PagerAdapter {
    private Context context;
    private int[] sliderImagesId;

    public HelpSlideshowAdapter(Context context, int[] sliderImagesId) {
        this.context = context;
        this.sliderImagesId = sliderImagesId;
    }

    @Override
    public int getCount() {
        // The page count is the array length; an empty array gives no pages.
        return sliderImagesId.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == (ImageView) o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Each position maps to the resource id at the same index of the array.
        imageView.setImageResource(sliderImagesId[position]);
        ((ViewPager) container).addView(imageView,0);
        // The container is cast to ViewPager, so this adapter works only with a ViewPager.
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((ImageView) object);
    }
}
