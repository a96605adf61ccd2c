/*
 * Filters the shared CompressUtils.folders list down to its photo entries once, in onCreate, and
 * pages through that copy. The PagerAdapter builds one ImageView per page on demand and removes it
 * when the pager drops the page. The "position" extra indexes the filtered list, not folders. A
 * tap anywhere on the pager flips the toolbar between shown and gone.
 */
package com.cynenix.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;

import app.compress.CompressUtils;
import app.model.ImageEntry;

import com.bumptech.glide.Glide;
import com.cynenix.views.HackyViewPager;
import com.midatec.imageresizer.R;

import java.util.ArrayList;

/**
 * Pages through the compressed photos of CompressUtils.folders, opening at the "position" extra,
 * which counts photo entries only. A tap shows or hides the toolbar.
 */
public class ImageViewerActivity extends ImageResizerActivity {
    /**
     * Filled before the adapter is set and never changed afterwards; getCount and instantiateItem
     * both read it.
     */
    private final ArrayList<ImageEntry> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.image_viewer_activity);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        configureActionBar(getSupportActionBar());
        // Blank title, so the toolbar over the photos shows no text.
        getSupportActionBar().setTitle("");

        // The order of folders is kept and non-photo entries are dropped: with folders [video,
        // photoA, photoB], position 1 opens photoB.
        for (ImageEntry entry : CompressUtils.folders) {
            if (entry.isPhoto()) {
                photos.add(entry);
            }
        }

        HackyViewPager pager = (HackyViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PhotoAdapter());
        // Without the extra, the first photo opens.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
        pager.setClickEvent(new HackyViewPager.OnPagerClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than VISIBLE becomes VISIBLE, so two taps always bring the bar
                // back.
                toolbar.setVisibility(toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView that instantiateItem returns, so an identity
            // check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageViewerActivity.this);
            // a page that takes the touch lets the pager see the whole tap
            imageView.setClickable(true);
            // Shows the compressed output file, not the original path, scaled with fitCenter so it
            // fits the page without cropping.
            Glide.with(ImageViewerActivity.this).load(photos.get(position).getOutputPath()).fitCenter().into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view here balances the addView in instantiateItem, so only pages the
            // pager still holds keep an image.
            container.removeView((View) object);
        }
    }
}
