/*
 * Pager adapter that makes a new fit-centred ImageView for each page from the bitmap at its
 * position and adds it to the pager's container. The view itself is the page key, so
 * isViewFromObject compares by identity and destroyItem removes that same view. The page count
 * follows the list size, so a changed list needs notifyDataSetChanged.
 */
package com.obrelia.ekshefly.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One page per bitmap, for the news image pager.
 */
public class ImageSlider extends PagerAdapter {
    private Context context;
    private List<Bitmap> images;

    public ImageSlider(Context context, List<Bitmap> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(images.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
