/*
 * Shows the images passed in by the calling screen as a grid of square cells, lets the user tick
 * images, and resizes the ticked ones by a chosen percentage in the background. The images arrive
 * as a serializable "childlist" intent extra, are sorted by date or size according to the
 * "sort_value" preference, and are drawn by GridAdapter. Selection is kept in two places that must
 * change together: each ImageInfo's selected flag drives its checkbox, and selectedImages holds
 * the same objects for the resize, with the title updated after each change. A confirmed resize
 * runs ResizeTask, which records each result in HistoryDb, asks the media scanner to index it,
 * clears the selection and can finish with result code 1987.
 */
package com.cynenix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import app.ads.AdManager;
import app.ads.DeviceUtils;
import app.ads.ImageResizer;
import app.compress.CompressUtils;
import app.compress.HistoryDb;
import app.model.ImageEntry;
import app.model.ImageInfo;
import app.sort.ImageDateComparator;
import app.sort.ImageSizeComparator;

import com.google.android.gms.ads.AdView;
import com.midatec.imageresizer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImageChildListActivity extends ImageResizerActivity {
    private final String TAG = "ImageChildListActivity";

    /**
     * Replaced in onCreate by the list from the intent and sorted in place, so grid positions
     * always follow the current sort order.
     */
    private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
    /**
     * Holds the same ImageInfo objects as images, kept in step with each item's selected flag.
     * ResizeTask works through this list.
     */
    private ArrayList<ImageInfo> selectedImages = new ArrayList<ImageInfo>();

    private GridAdapter adapter;
    private int screenType;
    private DisplayMetrics metrics;
    /**
     * Pixel width of one grid cell, set by updateGridLayout; GridAdapter also uses it as the cell
     * height, so cells stay square.
     */
    private int columnWidth;
    private GridView gridView;

    private HistoryDb resizeHistory;

    /**
     * Read by ResizeTask on its background thread; confirmResize overwrites it only after the user
     * confirms, just before the task starts.
     */
    private int resizePercent = 25;
    /**
     * Direction of the next select-all toggle: true means the next toggle selects every image,
     * false means it deselects. It starts true while nothing is selected, and clearSelection
     * resets it to true.
     */
    private boolean allSelected;

    private AdView adView;

    /**
     * The three fixed buttons and the custom picker all go through confirmResize with a
     * whole-number percent.
     */
    public void button25Clicked(View v) {
        confirmResize(25);
    }

    public void button50Clicked(View v) {
        confirmResize(50);
    }

    public void button75Clicked(View v) {
        confirmResize(75);
    }

    public void buttonCustomClicked(View v) {
        // Offers 95% down to 10% in steps of 5
        final String[] items = new String[18];
        // percent starts at 95 and drops by 5 per entry, so the 18th entry is 95 - 17 * 5 = 10.
        for(int i = 0, percent = 95; i < items.length; i++) {
            items[i] = percent + "%";
            percent -= 5;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped label is turned back into a number by stripping the percent sign, so
                // "40%" gives 40; the first tap picks and closes, with no OK button.
                confirmResize(Integer.parseInt(items[which].replace("%", "")));
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // Back first clears a non-empty selection; only when nothing is selected does it leave the
        // screen.
        if(selectedImages.size() == 0) {
            super.onBackPressed();
        } else {
            clearSelection();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes columns and cell width for the new screen width, then rebinds so getView
        // applies the new size.
        updateGridLayout();
        sortAndRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagechildlist_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        resizeHistory = new HistoryDb(this);
        gridView = (GridView) findViewById(R.id.imageGrid);
        gridView.setOnItemClickListener(new ItemClickListener());
        // Makes the first select-all tap select everything.
        allSelected = true;

        adView = (AdView) findViewById(R.id.adView);
        AdManager.loadBanner(adView, this);
        AdManager.showInterstitialIfDue(preferences, false);

        images = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("childlist");
        getSupportActionBar().setTitle(R.string.select_to_resize);
        configureActionBar(getSupportActionBar());

        // Must run before sortAndRefresh, because the adapter created there sizes each cell from
        // columnWidth.
        updateGridLayout();
        sortAndRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_childlist_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base activity's handling runs first; this method then returns true whatever the
        // item.
        super.onOptionsItemSelected(item);

        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.clh_selectall:
                toggleSelectAll();
                break;

            case R.id.clh_sort:
                String[] options = { "By date", "By size" };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Sort");
                // The preselected row is the saved choice: 0 means date and 1 means size, matching
                // sortAndRefresh. The new value is committed before sortAndRefresh runs, so that
                // call already reads it.
                builder.setSingleChoiceItems(options, preferences.getInt("sort_value", 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == 0) {
                            SharedPreferences.Editor editor = preferences.edit().putInt("sort_value", 0);
                            editor.commit();
                            sortAndRefresh();
                        } else if(which == 1) {
                            SharedPreferences.Editor editor = preferences.edit().putInt("sort_value", 1);
                            editor.commit();
                            sortAndRefresh();
                        }
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
        }

        return true;
    }

    /**
     * Chooses a column count from tablet versus phone and the dpi level, then splits the screen
     * width evenly. For example, a phone at level 2 with a width of 1080 pixels gets 3 columns of
     * 360 pixels. A level other than 1, 2 or 3 leaves columnWidth and the column count at their
     * previous values.
     */
    private void updateGridLayout() {
        screenType = CompressUtils.getDpiLevel(this);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if(DeviceUtils.isTablet()) {
            if(screenType == 1) {
                columnWidth = metrics.widthPixels / 4;
                gridView.setNumColumns(4);
            } else if(screenType == 2 || screenType == 3) {
                columnWidth = metrics.widthPixels / 5;
                gridView.setNumColumns(5);
            }
        } else {
            if(screenType == 1) {
                columnWidth = metrics.widthPixels / 2;
                gridView.setNumColumns(2);
            } else if(screenType == 2 || screenType == 3) {
                columnWidth = metrics.widthPixels / 3;
                gridView.setNumColumns(3);
            }
        }

        gridView.setColumnWidth(columnWidth);
    }

    /**
     * With nothing selected, only a toast is shown. Otherwise resizePercent changes only on Yes,
     * so choosing No leaves it as it was.
     */
    private void confirmResize(final int percent) {
        if(selectedImages.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirm");
            builder.setMessage(String.format("%d items selected, click yes to resize selected images", selectedImages.size()));
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resizePercent = percent;
                    final ResizeTask task = new ResizeTask();
                    task.execute(new Void[0]);
                }
            });
            builder.setNegativeButton("No", null);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            Toast.makeText(this, "You haven't select any image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sorts images in place by the saved preference, then creates the adapter on the first call
     * and only notifies it on later calls. With an empty list it returns early and creates no
     * adapter.
     */
    private void sortAndRefresh() {
        if(images.size() > 0) {
            if(preferences.getInt("sort_value", 0) == 0) {
                Collections.sort(images, new ImageDateComparator());
            } else {
                Collections.sort(images, new ImageSizeComparator());
            }

            if(adapter == null) {
                adapter = new GridAdapter(this);
                gridView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears every image's flag and removes each image from selectedImages. That empties the list,
     * because it only ever holds objects taken from images. Resetting allSelected makes the next
     * toggle select all.
     */
    private void clearSelection() {
        for(ImageInfo imageItem : images) {
            imageItem.setSelected(false);
            selectedImages.remove(imageItem);
        }
        allSelected = true;

        adapter.notifyDataSetChanged();
        updateTitle();
    }

    private void toggleSelectAll() {
        if(allSelected) {
            // Clearing first stops images that were already ticked one by one from being added a
            // second time.
            selectedImages.clear();
            for(ImageInfo imageItem : images) {
                imageItem.setSelected(true);
                selectedImages.add(imageItem);
            }

            allSelected = false;
        } else {
            for(ImageInfo imageItem : images) {
                imageItem.setSelected(false);
                selectedImages.remove(imageItem);
            }

            allSelected = true;
        }

        adapter.notifyDataSetChanged();
        updateTitle();
    }

    /**
     * Shows the selected count through the no_of_items_selected format string, or the default
     * prompt when nothing is selected.
     */
    private void updateTitle() {
        if (selectedImages.size() > 0) {
            getSupportActionBar().setTitle(String.format(
                    getString(R.string.no_of_items_selected), selectedImages.size()));
        } else {
            getSupportActionBar().setTitle(R.string.select_to_resize);
        }
    }

    /**
     * A raw AsyncTask whose overrides cast the Object arrays and pass them to typed helpers.
     * onPreExecute shows the progress dialog, doInBackground runs resizeAll off the main thread,
     * onProgressUpdate changes the dialog text, and onPostExecute runs onResizeFinished back on
     * the main thread.
     */
    class ResizeTask extends AsyncTask {
        private ProgressDialog progressDialog;
        /**
         * Starts at 1 and is read before it is incremented, so the first message reads "Resizing 1
         * of N".
         */
        private int resizedCount = 1;

        /**
         * For each selected image it reports progress and resizes the image by resizePercent. On
         * success it stores the original and resized path, size, width and height in the history,
         * with sizes stored as strings, and queues a media scan of the new file. A null result is
         * skipped with no history row and no scan, but the counter has already moved on.
         */
        protected Void resizeAll(Void... params) {
            for (ImageInfo imageItem : selectedImages) {
                publishProgress(new String[]{String.format("Resizing %d of %d", resizedCount++, selectedImages.size())});

                ImageEntry resizedImage = ImageResizer.resizeImage(imageItem.getPath(), resizePercent, ImageResizer.ResizeType.PERCENTAGE);
                if (resizedImage == null) continue;
                resizeHistory.insertRecord(resizedImage.getName(), imageItem.getPath(), imageItem.getSize() + "",
                        imageItem.getWidth(), imageItem.getHeight(),
                        resizedImage.getPath(),
                        resizedImage.getSize() + "", resizedImage.getWidth(), resizedImage.getHeight());

                // The scan makes the new file visible to other apps through the media store; the
                // completion callback does nothing.
                MediaScannerConnection.scanFile(ImageChildListActivity.this, new String[]{resizedImage.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            }

            return null;
        }

        /**
         * Runs on the main thread after resizeAll. It dismisses the progress dialog, clears the
         * selection and refreshes the grid, then offers to show the results.
         */
        protected void onResizeFinished(Void results) {
            super.onPostExecute(results);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            clearSelection();

            AlertDialog.Builder builder = new AlertDialog.Builder(ImageChildListActivity.this);
            builder.setMessage("Resized images stored in " + CompressUtils.compressedDirectory +
                    ".\n\nWant to view right now?");
            builder.setPositiveButton("View", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Result code 1987 asks the calling screens to close and show the resized images
                    Intent intent = new Intent();
                    setResult(1987, intent);
                    finish();
                }
            });
            builder.setNegativeButton("Cancel", null);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        /**
         * Only the first value is shown; resizeAll always publishes a single string.
         */
        protected void showProgressMessage(String... values) {
            if (progressDialog != null) {
                progressDialog.setMessage(values[0]);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return resizeAll((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onResizeFinished((Void) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(ImageChildListActivity.this, null, getString(R.string.resizing));
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            showProgressMessage((String[]) values);
        }
    }

    /**
     * Toggles the tapped image's flag, its checkbox and its place in selectedImages together,
     * without a full adapter refresh. The position indexes images directly, which matches the grid
     * because the adapter reads the same list.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ImageInfo image = images.get(position);
            AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.multiselect_indicatorImg);

            if(image.isSelected()) {
                image.setSelected(false);
                checkBox.setChecked(false);
                selectedImages.remove(image);
            } else {
                image.setSelected(true);
                checkBox.setChecked(true);
                selectedImages.add(image);
            }

            updateTitle();
        }
    }

    /**
     * Binds each ImageInfo in images to a square cell with thumbnail, dimensions, size and
     * checkbox.
     */
    private class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridAdapter(Activity context) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row gets id 0; nothing here looks items up by id.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Holder pattern: child views are looked up once per inflated cell and kept in its
            // tag, so recycled cells skip findViewById.
            ViewHolder holder;
            if(view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.imagechildlist_items, null);
                holder.parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
                holder.imageView = (ImageView) view.findViewById(R.id.imageview1);
                holder.checkBox = (AppCompatCheckBox) view.findViewById(R.id.multiselect_indicatorImg);
                holder.dimenText = (TextView) view.findViewById(R.id.image_dimen);
                holder.sizeText = (TextView) view.findViewById(R.id.image_size);
                holder.checkBox.setVisibility(View.VISIBLE);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ImageInfo image = images.get(position);
            // Width and height are both set to columnWidth, which forces a square cell on every
            // bind.
            holder.parentLayout.getLayoutParams().width = columnWidth;
            holder.parentLayout.getLayoutParams().height = columnWidth;
            holder.imageView.setMaxHeight(columnWidth);
            holder.imageView.setMaxWidth(columnWidth);
            holder.dimenText.setText("(" + image.getWidth() + " x " + image.getHeight() + ")");
            holder.sizeText.setText(CompressUtils.formatFileSize(image.getSize()));

            // The signature is the file's last-modified time, so a file changed on disk at the
            // same path gets a new cache entry instead of the old thumbnail.
            Glide.with(ImageChildListActivity.this)
                    .load(image.getPath())
                    .centerCrop()
                    .placeholder(R.drawable.album_placeholder_images)
                    .signature(new StringSignature(String.valueOf(new File(image.getPath()).lastModified())))
                    .into(holder.imageView);

            // Set on every bind because a recycled cell may still show the previous image's check.
            if(image.isSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            return view;
        }

        private class ViewHolder {
            RelativeLayout parentLayout;
            ImageView imageView;
            AppCompatCheckBox checkBox;
            TextView dimenText;
            TextView sizeText;
        }
    }
}
