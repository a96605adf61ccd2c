/*
 * Shows image folders as a grid of cards and opens a folder to list its images. LoadTask scans
 * storage in the background through StorageScanner.loadImages, which fills folderPaths and returns
 * every image found. loadFolders then builds one FolderItem per path and files each image under
 * the item whose path equals the image's parent directory. FolderAdapter shows each folder's first
 * image as its cover, with the name and image count. Tapping the cover starts
 * ImageChildListActivity with that folder's images, and a 1987 result from it is passed up before
 * this screen closes.
 */
package com.cynenix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import androidx.cardview.widget.CardView;

import app.ads.AdManager;
import app.ads.DeviceUtils;
import app.compress.CompressUtils;
import app.compress.StorageScanner;
import app.model.FolderItem;
import app.model.ImageInfo;

import com.google.android.gms.ads.AdView;
import com.midatec.imageresizer.R;

import java.io.File;
import java.util.ArrayList;

public class ImageListActivity extends ImageResizerActivity {
    private final String TAG = "ImageListActivity";

    /**
     * Kept in the same order as folderPaths: index i in one is the folder at index i in the other,
     * and loadFolders relies on that when placing images.
     */
    private ArrayList<FolderItem> folders = new ArrayList<FolderItem>();
    private ArrayList<ImageInfo> images;
    private ArrayList<String> folderPaths;

    private FolderAdapter adapter;
    private int screenType;
    private DisplayMetrics metrics;
    private int columnWidth;
    private int spacing;
    private GridView gridView;
    private ProgressDialog progressDialog;

    private AdView adView;

    /**
     * Splits the width into a base column, takes a quarter of it as spacing, trims a third of the
     * spacing off the column and uses a quarter of it as the vertical gap. For example, a phone at
     * level 2 with a width of 1080 gives a base of 360, spacing 90, a column of 330 and a gap of
     * 22. The column count is not set here.
     */
    private void updateGridLayout() {
        screenType = CompressUtils.getDpiLevel(this);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if(DeviceUtils.isTablet()) {
            if(screenType == 1) {
                columnWidth = metrics.widthPixels / 3;
            } else if(screenType == 2 || screenType == 3) {
                columnWidth = metrics.widthPixels / 4;
            }
        } else {
            if(screenType == 1) {
                columnWidth = metrics.widthPixels / 2;
            } else if(screenType == 2 || screenType == 3) {
                columnWidth = metrics.widthPixels / 3;
            }
        }

        spacing = columnWidth / 4;
        columnWidth = columnWidth - (spacing / 3);
        gridView.setColumnWidth(columnWidth);
        gridView.setVerticalSpacing(spacing / 4);
    }

    private void openFolder(FolderItem folder) {
        Intent intent = new Intent(this, ImageChildListActivity.class);
        // The folder's list is sent as a serializable extra; the child screen reads it under
        // "childlist".
        intent.putExtra("childlist", folder.getImages());
        intent.putExtra("foldername", folder.getName());
        // Request code 0; the child's result comes back through onActivityResult.
        startActivityForResult(intent, 0);
    }

    /**
     * Runs on LoadTask's background thread. It replaces folderPaths and images and rebuilds
     * folders in place, so the adapter keeps the same list object.
     */
    private void loadFolders() {
        folderPaths = new ArrayList<String>();
        images = StorageScanner.loadImages(folderPaths);

        folders.clear();

        for(String folderPath : folderPaths) {
            FolderItem folder = new FolderItem();
            // The name is the text after the last slash, so "/sdcard/DCIM/Camera" gives "Camera".
            folder.setName(folderPath.substring(folderPath.lastIndexOf("/") + 1));
            folder.setImages(new ArrayList<ImageInfo>());
            folders.add(folder);
        }

        // Group each image under the folder that contains it
        for(ImageInfo image : images) {
            File file = new File(image.getPath());
            // Exact string match of the parent directory against the scanned paths; the index
            // found also picks the FolderItem, because the two lists are parallel.
            int folderIndex = folderPaths.indexOf(file.getParent());
            FolderItem folder = folders.get(folderIndex);
            folder.getImages().add(image);
        }
    }

    /**
     * Attaches the adapter on the first call and only notifies it on later calls.
     */
    private void refreshAdapter() {
        if(adapter == null) {
            adapter = new FolderAdapter(this);
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the "view resized images" result on to the caller
        if(resultCode == 1987) {
            Intent intent = new Intent();
            setResult(1987, intent);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The column width is recomputed before rebinding, so cells take the new size. While the
        // folders still load there is nothing to rebind: the load attaches the adapter.
        updateGridLayout();
        if(adapter != null) refreshAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagelist_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        gridView = (GridView) findViewById(R.id.imageGrid);
        getSupportActionBar().setTitle(getString(R.string.gallery));
        configureActionBar(getSupportActionBar());

        adView = (AdView) findViewById(R.id.adView);
        AdManager.loadBanner(adView, this);
        AdManager.showInterstitialIfDue(preferences, false);

        // Starting the load before updateGridLayout still works: onPostExecute is posted to the
        // main thread and runs only after onCreate returns, by which time columnWidth is set.
        new LoadTask().execute(new Void[0]);

        updateGridLayout();
    }

    /**
     * Dismisses the loading dialog and clears the field, so LoadTask's null check skips dismissing
     * a dialog that is already gone.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private class FolderAdapter extends BaseAdapter {
        public FolderAdapter(Activity context) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(final int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, final ViewGroup parent) {
            final FolderItem folder;
            FolderViewHolder holder;

            if(view == null) {
                holder = new FolderViewHolder();
                view = inflater.inflate(R.layout.imagelist_items, null);

                holder.overallLayout = (CardView) view.findViewById(R.id.overall_relative_parent);
                holder.imageLayout = (RelativeLayout) view.findViewById(R.id.image_relative_parent);
                holder.imageView = (ImageView) view.findViewById(R.id.imageview1);
                holder.nameText = (TextView) view.findViewById(R.id.folderNameDisplay);
                view.setTag(holder);
            } else {
                holder = (FolderViewHolder) view.getTag();
            }

            folder = folders.get(position);
            // Label is the name plus the image count, for example "Camera (12)".
            holder.nameText.setText(folder.getName() + " (" + folder.getImages().size() + ")");

            holder.overallLayout.getLayoutParams().width = columnWidth;
            // The card is three quarters of the spacing taller than the square image area: with
            // column 330 and spacing 90 that is 330 + (90 - 22) = 398.
            holder.overallLayout.getLayoutParams().height = columnWidth + (spacing - (spacing / 4));

            holder.imageLayout.getLayoutParams().width = columnWidth;
            holder.imageLayout.getLayoutParams().height = columnWidth;

            holder.imageView.getLayoutParams().width = columnWidth;
            holder.imageView.getLayoutParams().height = columnWidth;
            holder.imageView.setMaxHeight(columnWidth);
            holder.imageView.setMaxWidth(columnWidth);

            // The first image is the cover; its last-modified time is the cache signature, so an
            // edited file gets a new thumbnail.
            Glide.with(ImageListActivity.this)
                    .load(folder.getImages().get(0).getPath())
                    .centerCrop()
                    .placeholder(R.drawable.album_placeholder_images)
                    .signature(new StringSignature(String.valueOf(new File(folder.getImages().get(0).getPath()).lastModified())))
                    .into(holder.imageView);

            // The listener is set again on every bind, so a recycled cell opens its current
            // folder, not an earlier one.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFolder(folder);
                }
            });

            return view;
        }

        private LayoutInflater inflater;

        private class FolderViewHolder {
            CardView overallLayout;
            RelativeLayout imageLayout;
            ImageView imageView;
            TextView nameText;
        }
    }

    /**
     * Same forwarding pattern as a raw AsyncTask: the typed helpers do the work, with loading off
     * the main thread and the adapter refresh on it.
     */
    private class LoadTask extends AsyncTask {
        protected Void loadInBackground(Void... params) {
            loadFolders();
            return null;
        }

        protected void onLoadFinished(Void results) {
            super.onPostExecute(results);

            if(progressDialog != null) {
                progressDialog.dismiss();
            }

            refreshAdapter();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onLoadFinished((Void)o);
        }

        @Override
        protected void onPreExecute() {
            // Kept in the activity field so that onPause can dismiss it too.
            progressDialog = ProgressDialog.show(ImageListActivity.this, null, getString(R.string.loading));
        }
    }
}
