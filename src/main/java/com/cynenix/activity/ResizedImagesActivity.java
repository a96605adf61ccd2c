/*
 * Shows the resized images from the compressed output directory in a grid and lets the user open,
 * delete, share or put them back over their originals. LoadImagesTask runs loadImages off the main
 * thread on every start, then updates the grid and title. loadImages joins each file with its
 * history row to show the original and new dimensions and sizes. The images and selectedImages
 * lists and the selectionMode flag are shared by the adapter, the click listeners and the menu.
 * Delete and replace report back through onActionCompleted, which clears the selection and reloads
 * the list.
 */
package com.cynenix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import app.ads.ScopedFileUtils;
import app.ads.StorageHelper;
import app.compress.CompressUtils;
import app.compress.HistoryDb;
import app.filetask.DeleteImagesTask;
import app.filetask.ReplaceImagesTask;
import app.model.ImageEntry;
import app.model.ImageInfo;
import app.sort.FileDateComparator;

import com.google.android.gms.ads.AdView;
import com.midatec.imageresizer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Relies on preferences and configureActionBar from ImageResizerActivity.
 */
public class ResizedImagesActivity extends ImageResizerActivity {
    private final String logTag = "ImageChildListActivity";
    /**
     * Dpi level from CompressUtils.getDpiLevel; only levels 1, 2 and 3 change the column count in
     * updateColumnLayout.
     */
    private int layoutType;
    private MenuItem editMenuItem;
    private MenuItem selectAllMenuItem;
    private MenuItem showDetailsMenuItem;
    private GridView gridView;
    /**
     * Pixel width of one grid column, also used for both sides of each square cell; it stays 0
     * until updateColumnLayout sees a level it handles.
     */
    private int columnWidth;
    private DisplayMetrics displayMetrics;
    /**
     * Entries shown by the grid, replaced whole by each load; the adapter and both listeners index
     * into it by grid position.
     */
    private ArrayList<ImageEntry> images = new ArrayList<>();
    /**
     * Entries the user has picked, in the order picked; they are the same objects as in images,
     * and each one's selected flag must match whether it is in this list.
     */
    private ArrayList<ImageEntry> selectedImages = new ArrayList<>();
    private ImageAdapter adapter;
    /**
     * True means the next "select all" selects every entry; false means it clears them.
     */
    private boolean selectAllToggle;
    /**
     * When true, taps toggle selection and cells show checkboxes instead of opening the viewer.
     */
    private boolean selectionMode;
    /**
     * Whether cells show the before and after dimension and size text.
     */
    private boolean showDetails=true;
    private TextView noImageText,pathText;
    private AdView adView;
    /**
     * Source of the history rows for each file; it is created in onCreate, before the first load
     * in onStart needs it.
     */
    private HistoryDb databaseHelper;

    /**
     * Runs on the background thread of LoadImagesTask. For each regular file in the compressed
     * directory, in FileDateComparator order, it builds an entry from the file's name, path and
     * length. It then fills in the original path, size and both pairs of dimensions from the
     * history row whose file_id equals the file name. A file with no row keeps only its output
     * values.
     */
    private void loadImages() {
        SQLiteDatabase sqLiteDatabase=databaseHelper.dbHelper.getReadableDatabase();
        // The list is rebuilt from scratch on every load, so files deleted or replaced since the
        // last visit drop out or update. It is built apart and swapped in whole, so the grid never
        // reads a half-filled list.
        ArrayList<ImageEntry> loaded = new ArrayList<>();
        try {

                // A missing or unreadable directory makes listFiles return null, which leaves the
                // list empty so the grid shows the no-image text.
                File[] files = new File(CompressUtils.compressedDirectory).listFiles();
                if (files != null) {
                    Arrays.sort(files, new FileDateComparator());
                    for (File file : files) {
                        // Subdirectories are skipped.
                        if (file.isFile()) {
                            ImageEntry resizedImage = new ImageEntry();
                            resizedImage.setName(file.getName());
                            // The file name doubles as the id, and is the key for the history
                            // lookup here and for deleteByFileId after a delete.
                            resizedImage.setId(file.getName());
                            resizedImage.setOutputPath(file.toString());
                            resizedImage.setOutputSizeText(CompressUtils.formatFileSize(file.length()));
                            resizedImage.setOutputSize(file.length());
                            // every file of the old list is a photo, as the viewer pages photos
                            resizedImage.setPhoto(true);
                            // Column positions are fixed: 1 is the original path, 2 the original
                            // size as text, 3 and 4 the original width and height, 7 and 8 the
                            // output width and height. try-with-resources closes each file's
                            // cursor.
                            try (Cursor cursor =sqLiteDatabase.rawQuery("select * from data_table where file_id=?", new String[]{resizedImage.getId()})) {
                                if(cursor.getCount()>0){
                                    cursor.moveToFirst();
                                    resizedImage.setPath(cursor.getString(1));
                                    // A size column that isn't a number throws here; the outer
                                    // catch then ends the whole scan, and only the files added
                                    // before it are kept.
                                    resizedImage.setSize(Long.parseLong(cursor.getString(2)));
                                    resizedImage.setSizeText(CompressUtils.formatFileSize(resizedImage.getSize()));
                                    resizedImage.setOutputHeight(cursor.getInt(8));
                                    resizedImage.setOutputWidth(cursor.getInt(7));
                                    resizedImage.setHeight(cursor.getInt(4));
                                    resizedImage.setWidth(cursor.getInt(3));
                                }
                            }
                            loaded.add(resizedImage);
                        }
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The database is closed even when the scan fails.
            sqLiteDatabase.close();
        }
        images = loaded;
    }

    /**
     * Picks a column count from the tablet flag and the dpi level and splits the screen width
     * evenly. For example, a phone at level 2 with widthPixels 1080 gets 3 columns of 360 px, and
     * a tablet at level 1 with 1600 gets 4 columns of 400 px. Any other level leaves the count and
     * width as they were.
     */
    private void updateColumnLayout() {
        layoutType = CompressUtils.getDpiLevel(this);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (DeviceUtils.isTablet()) {
            if (layoutType == 1) {
                columnWidth = displayMetrics.widthPixels / 4;
                gridView.setNumColumns(4);
            } else if (layoutType == 2 || layoutType == 3) {
                columnWidth = displayMetrics.widthPixels / 5;
                gridView.setNumColumns(5);
            }
        } else {
            if (layoutType == 1) {
                columnWidth = displayMetrics.widthPixels / 2;
                gridView.setNumColumns(2);
            } else if (layoutType == 2 || layoutType == 3) {
                columnWidth = displayMetrics.widthPixels / 3;
                gridView.setNumColumns(3);
            }
        }
        // Applied even when no branch matched, in which case columnWidth keeps its earlier value.
        gridView.setColumnWidth(columnWidth);
    }

    /**
     * Shows either the grid or the no-image text. The adapter is created once and afterwards only
     * notified, so it always reads the current images field.
     */
    private void updateGridView() {
        if (images.size() > 0) {
            noImageText.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new ImageAdapter(this);
                gridView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            noImageText.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every entry's selected flag and removes it from selectedImages, then redraws and
     * retitles. It uses editMenuItem and selectAllMenuItem, so it must run after
     * onCreateOptionsMenu.
     */
    private void exitSelectionMode() {
        selectionMode = false;
        editMenuItem.setVisible(true);
        selectAllMenuItem.setVisible(false);
        for (ImageInfo item : images) {
            item.setSelected(false);
            selectedImages.remove(item);
        }
        updateGridView();
        updateTitle();
    }

    private void toggleSelectAll() {
        if (selectAllToggle) {
            // Cleared first so entries already picked are not added twice.
            selectedImages.clear();
            for (ImageEntry item : images) {
                item.setSelected(true);
                selectedImages.add(item);
            }
            selectAllToggle = false;
        } else {
            for (ImageEntry item : images) {
                item.setSelected(false);
                selectedImages.remove(item);
            }
            selectAllToggle = true;
        }
        updateGridView();
        updateTitle();
    }

    private void updateTitle() {
        if (selectedImages.size() > 0) {
            // With a selection the title shows the count through the no_of_items_selected format
            // string; otherwise it shows the total, for example "Resized photos(12)".
            getSupportActionBar().setTitle(String.format(getString(R.string.no_of_items_selected), selectedImages.size()));
        } else {
            getSupportActionBar().setTitle("Resized photos(" + images.size() + ")");
        }
    }

    /**
     * Callback for the delete and replace tasks. For a delete, each selected file's history row is
     * dropped before exitSelectionMode empties the selection, which is why this order holds. A
     * result containing "move" is shown with that word stripped, so "move3" gives "3 items
     * replaced". Both paths then reload the list from disk.
     */
    public void onActionCompleted(String result) {
        if (result.equals("delete")) {
            for (ImageEntry resizedImage : selectedImages) {
                databaseHelper.deleteByFileId(resizedImage.getId());
            }
        }else if(result.contains("move")){
            Toast.makeText(this, result.replace("move", "") + " items replaced", Toast.LENGTH_SHORT).show();
        }
        exitSelectionMode();
        new LoadImagesTask().execute();
    }

    public void deleteClick(View view) {
        if (selectedImages.size() > 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Confirmation");
            alertDialog.setMessage(String.format("Do you want to delete %d items?", selectedImages.size()));
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The task gets the live selection list and the history helper; its callback
                    // ignores the message and reports "delete".
                    new DeleteImagesTask(ResizedImagesActivity.this, selectedImages, databaseHelper, message -> onActionCompleted("delete"));
                }
            });
            alertDialog.setNegativeButton("Cancel", null);
            alertDialog.create().show();
        } else {
            Toast.makeText(this, "You haven't select any image", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 42 with RESULT_OK is handled, and the returned tree Uri is accepted
        // only when its volume id equals the SD card's.
        if (requestCode == 42 && resultCode == RESULT_OK) {
            Uri treeUri = data.getData();
            String volumeId = ScopedFileUtils.getVolumeId(treeUri);
            if (StorageHelper.getSdcardVolumeId().equals(volumeId)) {
                grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Persisting read and write access keeps it across restarts; the Uri and a granted
                // flag are then stored in preferences.
                getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                preferences.edit().putString("storage_test_external_uri", treeUri.toString()).commit();
                preferences.edit().putBoolean("storage_test_external_storage_permission",true).commit();
                // Reopens the replace confirmation so the action the user started goes on after
                // access is granted.
                replaceClicked(null);
            } else {
                Toast.makeText(this, getString(R.string.not_selected_sdcard), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With a selection active, back leaves selection mode instead of closing the screen.
        if (selectedImages.size() == 0)
            super.onBackPressed();
        else
            exitSelectionMode();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The width changes on rotation, so columns are recomputed before redrawing.
        updateColumnLayout();
        updateGridView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resized_images_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        databaseHelper=new HistoryDb(this);
        gridView = (GridView) findViewById(R.id.imageGrid);
        gridView.setOnItemClickListener(new ItemClickListener());
        gridView.setOnItemLongClickListener(new ItemLongClickListener());
        noImageText = (TextView) findViewById(R.id.no_image_text);
        pathText = (TextView) findViewById(R.id.path_text);
        pathText.setText("Location : " + CompressUtils.compressedDirectory);
        // A fresh screen starts so that the first "select all" selects.
        selectAllToggle = true;
        adView=(AdView) findViewById(R.id.adView);
        AdManager.loadBanner(adView, this);
        AdManager.showInterstitialIfDue(preferences, false);

       getSupportActionBar().setTitle("Resized photos");
       configureActionBar(getSupportActionBar());
        // Needs gridView, so it runs after the view lookups; the images themselves load in
        // onStart.
        updateColumnLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The three menu items are kept in fields for the selection methods. Their visibility
        // follows selectionMode as it stands when the menu is built.
        getMenuInflater().inflate(R.menu.resized_images_activity_menu, menu);
        editMenuItem = menu.findItem(R.id.menu_edit);
        selectAllMenuItem = menu.findItem(R.id.menu_selectall);
        showDetailsMenuItem=menu.findItem(R.id.menu_show_details);
        if (selectionMode) {
            editMenuItem.setVisible(false);
            selectAllMenuItem.setVisible(true);
        } else {
            editMenuItem.setVisible(true);
            selectAllMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Edit enters selection mode with nothing picked. Select all returns early because
        // toggleSelectAll already redraws. The details toggle flips the flag and the menu title,
        // then reaches the shared redraw below. Unknown items return without redrawing.
        switch (item.getItemId()) {
            case R.id.menu_edit:
                selectionMode = true;
                selectAllToggle = true;
                selectAllMenuItem.setVisible(true);
                editMenuItem.setVisible(false);
                break;
            case R.id.menu_selectall:
                toggleSelectAll();
                return true;
            case R.id.menu_show_details:
                if (showDetails) {
                    showDetails = false;
                    showDetailsMenuItem.setTitle("Show details");
                } else {
                    showDetails = true;
                    showDetailsMenuItem.setTitle("Hide details");
                }
                break;
            default:
                return true;
        }
        updateGridView();
        return true;
    }

    /**
     * Loads on every start, so returning from the viewer or another screen shows the current
     * files.
     */
    protected void onStart() {
        super.onStart();
        new LoadImagesTask().execute();
    }

    public void replaceClicked(View view) {
        if (selectedImages.size() > 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Confirm");
            alertDialog.setMessage(String.format("%d photos selected, Want to replace original photos?", selectedImages.size()));
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // When a storage test root exists, a selected entry whose original path lies
                    // under it, while external permission is missing, stops the replace and asks
                    // for SD card access. onActivityResult then calls this method again.
                    if (StorageHelper.hasStorageTestRoot() ) {
                        for(ImageEntry resizedImage:selectedImages){
                            if(!TextUtils.isEmpty(resizedImage.getPath()) && resizedImage.getPath().startsWith(StorageHelper.getStorageTestRoot()) && !StorageHelper.hasExternalPermission()){
                                StorageHelper.showSdcardAccessDialog(ResizedImagesActivity.this);
                                return;
                            }
                        }
                    }
                    // Passes onActionCompleted as the callback, so a "move" result's count appears
                    // as a toast and the list reloads.
                    new ReplaceImagesTask(ResizedImagesActivity.this, selectedImages, databaseHelper, ResizedImagesActivity.this::onActionCompleted);
                }
            });
            alertDialog.setNegativeButton("Cancel", null);
            alertDialog.create().show();
        } else {
            Toast.makeText(this, "You haven't select any image", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareClick(View view) {
        if (selectedImages.size() > 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Confirmation");
            alertDialog.setMessage(String.format("Do you want to share %d items?", selectedImages.size()));
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Each entry is shared as a file Uri of its output file, not of the original.
                    ArrayList<Uri> imageUris = new ArrayList<Uri>();
                    for (ImageEntry resizedImage : selectedImages) {
                        imageUris.add(Uri.fromFile(new File(resizedImage.getOutputPath())));
                    }
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    shareIntent.setType("*/*");
                    startActivity(Intent.createChooser(shareIntent, "Share"));
                    // The selection is cleared as soon as the chooser starts, not after the share
                    // finishes.
                    exitSelectionMode();
                }
            });
            alertDialog.setNegativeButton("Cancel", null);
            alertDialog.create().show();
        } else {
            Toast.makeText(this, "You haven't select any image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws one square cell per entry of the images field.
     */
    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ImageAdapter(Activity activity) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return images.size();
        }

        public Object getItem(int i) {
            return images.get(i);
        }

        public long getItemId(int i) {
            // Every row reports id 0; rows are told apart by position alone.
            return 0;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Views are recycled: a new cell is inflated only when none is offered, and its child
            // views are cached in a ViewHolder tag so reuse skips findViewById.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.imagechildlist_items, null);
                holder.parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
                holder.thumbnail = (ImageView) view.findViewById(R.id.imageview1);
                holder.checkBox = (AppCompatCheckBox) view.findViewById(R.id.multiselect_indicatorImg);
                holder.dimenText = (TextView) view.findViewById(R.id.image_dimen);
                holder.sizeText = (TextView) view.findViewById(R.id.image_size);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ImageEntry imageItem = images.get(i);
            // Every cell is forced square at columnWidth, matching the grid's column width.
            holder.parentLayout.getLayoutParams().width = columnWidth;
            holder.parentLayout.getLayoutParams().height = columnWidth;
            holder.thumbnail.setMaxHeight(columnWidth);
            holder.thumbnail.setMaxWidth(columnWidth);
            if(showDetails){
                // This gives, for example, "Previous\n(4000 x 3000)\n" followed by the size text,
                // shown against the "Now" values below.
                holder.dimenText.setText("Previous\n("+imageItem.getWidth()+" x "+imageItem.getHeight()+")\n"+imageItem.getSizeText());
                holder.sizeText.setText("Now\n("+imageItem.getOutputWidth()+" x "+imageItem.getOutputHeight()+")\n"+imageItem.getOutputSizeText());
            }else {
                holder.dimenText.setText("");
                holder.sizeText.setText("");
            }
            // The signature is the output file's last-modified time, so a file rewritten at the
            // same path gets a new cache key and is loaded again instead of being shown from the
            // cache.
            Glide.with(ResizedImagesActivity.this)
                    .load(imageItem.getOutputPath())
                    .centerCrop()
                    .placeholder(R.drawable.album_placeholder_images)
                    .signature(new StringSignature(String.valueOf(new File(imageItem.getOutputPath()).lastModified())))
                    .into(holder.thumbnail);
            // A recycled cell may carry an old check state, so the state is set in both branches.
            if (selectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (imageItem.isSelected()) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            return view;
        }

        private class ViewHolder {
            RelativeLayout parentLayout;
            AppCompatCheckBox checkBox;
            ImageView thumbnail;
            TextView dimenText,sizeText;
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes images directly, the same list the adapter draws.
            ImageEntry imageItem = images.get(position);
            AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.multiselect_indicatorImg);
            if (selectionMode) {
                if (imageItem.isSelected()) {
                    imageItem.setSelected(false);
                    // The checkbox on the tapped view is set directly, so no full redraw is needed
                    // and only the title is updated.
                    checkBox.setChecked(false);
                    selectedImages.remove(imageItem);
                } else {
                    imageItem.setSelected(true);
                    checkBox.setChecked(true);
                    selectedImages.add(imageItem);
                }
                updateTitle();
            } else {
                // Outside selection mode the whole list is handed to the viewer, and the tapped
                // position is passed as "position".
                CompressUtils.folders = images;
                // The viewer reads the list through the shared static field, not the intent.
                // Request code 0 has no handler in onActivityResult, but onStart reloads the list
                // on return.
                Intent intent = new Intent(ResizedImagesActivity.this, ImageViewerActivity.class);
                intent.putExtra("position",position);
                startActivityForResult(intent,0);
            }
        }
    }

    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        /**
         * Only starts selection mode; a long press while already selecting does nothing. Returning
         * true consumes the press, so no click event toggles the same cell again.
         */
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (!selectionMode) {
                selectionMode = true;
                // As entering edit mode does, so the first "select all" selects rather than clears.
                selectAllToggle = true;
                editMenuItem.setVisible(false);
                selectAllMenuItem.setVisible(true);
                // Taken through the adapter, which reads the same images list.
                ImageEntry imageItem = (ImageEntry) adapter.getItem(position);
                imageItem.setSelected(true);
                selectedImages.add(imageItem);
                // A full redraw, so every cell now shows its checkbox.
                updateGridView();
                updateTitle();
            }
            return true;
        }
    }

    /**
     * onPreExecute hides the grid and shows a progress dialog, doInBackground hands off to
     * loadImages, and onPostExecute dismisses the dialog, redraws and retitles.
     */
    class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        protected Void loadInBackground(Void... params) {
            loadImages();
            return null;
        }

        protected void onLoadFinished(Void data) {
            super.onPostExecute(data);
            if (progressDialog != null) progressDialog.dismiss();
            // updateGridView shows the grid again only when entries were found; otherwise the
            // no-image text shows.
            updateGridView();
            updateTitle();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoadFinished(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is rebuilt off the main thread: the grid must not lay out cells meanwhile.
            gridView.setVisibility(View.GONE);
            // Kept in the field so onLoadFinished can dismiss it.
            progressDialog = ProgressDialog.show(ResizedImagesActivity.this, null, ResizedImagesActivity.this.getString(R.string.loading));
        }
    }
}
