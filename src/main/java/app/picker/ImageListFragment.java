/*
 * Lists the items of one folder in a grid and lets the user choose what to resize or compress. The
 * list arrives through the static CompressUtils.items, is sorted by the stored sort_value and is
 * shown by ImageAdapter. Taps go to onImageClick, which acts on the activity's isCropImage and
 * isCompressPhoto flags: photos are multi-selected into selectedImages, while a video or crop pick
 * holds one entry. The resize sheet and the custom dialogs end in startProcess, which passes the
 * selection back through CompressUtils.items and the chosen value and type as intent extras to
 * ProcessActivity.
 */
package app.picker;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cynenix.activity.FileSelectActivity;
import com.cynenix.activity.ProcessActivity;
import com.midatec.imageresizer.R;
import com.theartofdev.edmodo.cropper.CropImage;

import app.ads.ImageResizer;
import app.ads.ImageResizer.ResizeType;
import app.compress.CompressUtils;
import app.compress.HistoryDb;
import app.compress.SpacingDecoration;
import app.model.ImageEntry;
import app.model.ImageInfo;
import app.sort.ImageDateComparator;
import app.sort.ImageSizeComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImageListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private FileSelectActivity activity;
    private ImageListFragment.ImageAdapter adapter;
    /**
     * Read as what the next select-all toggle does: true selects every item, false clears them. It
     * starts true, and clearSelection resets it to true.
     */
    private boolean allSelected;
    private MenuItem selectAllItem;
    private MenuItem showDetailsItem;
    /**
     * When false, the adapter hides each cell's bottom details row.
     */
    private boolean showDetails = true;
    /**
     * Written only by ResizeTask.
     */
    private HistoryDb historyDb;
    private ArrayList<ImageInfo> images = new ArrayList<>();
    /**
     * Items the user picked, in pick order. startProcess shares this list with ProcessActivity
     * through CompressUtils.items.
     */
    private ArrayList<ImageInfo> selectedImages = new ArrayList<>();
    private LinearLayout compressButton;
    private RelativeLayout compressParent;

    public ImageListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = (FileSelectActivity) this.getActivity();
        super.onCreateView(inflater, container, savedInstanceState);
        this.activity.getSupportActionBar().setTitle(R.string.select_to_resize);
        View rootView = View.inflate(this.getContext(), R.layout.file_list_fragment, null);
        this.setHasOptionsMenu(true);
        this.historyDb = new HistoryDb(this.activity);
        this.recyclerView = rootView.findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(
                new GridLayoutManager(this.getContext(), CompressUtils.getSampleSize(this.getActivity())));
        this.recyclerView.addItemDecoration(new SpacingDecoration(2));

        this.compressButton = rootView.findViewById(R.id.compress_button);
        this.compressParent = rootView.findViewById(R.id.compress_parent);

        // The compress button row is shown only in photo mode. In video mode, onImageClick
        // triggers the button by code instead.
        if (this.activity.isCompressPhoto) {
            this.compressParent.setVisibility(View.VISIBLE);
        } else {
            this.compressParent.setVisibility(View.GONE);
        }

        // Matches a fresh list where nothing is selected yet.
        this.allSelected = true;
        // Takes the list that FolderListFragment.openFolder left in the static field, then nulls
        // the field so only this fragment holds it. A view made again keeps the list it has.
        if (CompressUtils.items != null) this.images = CompressUtils.items;
        CompressUtils.items = null;
        // This also creates the adapter the first time the list is non-empty.
        this.sortImages();

        this.compressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until at least one item is selected, a tap only shows a short message.
                if (ImageListFragment.this.selectedImages.size() > 0) {
                    showResizeOptions();
                } else {
                    Toast.makeText(ImageListFragment.this.activity, "Select item first", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.image_childlist_activity_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        this.selectAllItem = menu.findItem(R.id.clh_selectall);
        this.showDetailsItem = menu.findItem(R.id.clh_show_details);
        // Crop mode and video mode take a single item, so select-all is offered only for photo
        // compression.
        if (this.activity.isCropImage || !this.activity.isCompressPhoto) {
            this.selectAllItem.setVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.clh_selectall:
                this.toggleSelectAll();
                break;
            case R.id.clh_show_details:
                // Flips the flag and the menu title. sortImages then re-sorts and notifies the
                // adapter, so every cell rebinds with the new details visibility.
                if (this.showDetails) {
                    this.showDetails = false;
                    this.showDetailsItem.setTitle("Show details");
                } else {
                    this.showDetails = true;
                    this.showDetailsItem.setTitle("Hide details");
                }

                this.sortImages();
                break;
            case R.id.clh_sort:
                String[] optionsTitle = new String[]{"By date", "By size"};
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
                dialogBuilder.setTitle("Sort");
                // The checked row starts from the stored sort_value, which defaults to 0 (By
                // date).
                dialogBuilder.setSingleChoiceItems(optionsTitle, this.activity.preferences.getInt("sort_value", 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // commit writes the choice synchronously, before the list is re-sorted
                            // with it.
                            ImageListFragment.this.activity.preferences.edit().putInt("sort_value", 0).commit();
                            ImageListFragment.this.sortImages();
                        } else if (which == 1) {
                            ImageListFragment.this.activity.preferences.edit().putInt("sort_value", 1).commit();
                            ImageListFragment.this.sortImages();
                        }

                        dialog.dismiss();
                    }
                });
                AlertDialog optionsDialog = dialogBuilder.create();
                optionsDialog.show();
        }

        // Every item, handled or not, reports the event as consumed.
        return true;
    }

    /**
     * selectedValue is a percentage or a pixel size, depending on selectedType. The type travels
     * as its ordinal, so the receiver decodes it by position in ResizeType, and reordering that
     * enum changes what is sent. The selection goes through the static field, not the intent. This
     * activity finishes, so back does not return here.
     */
    private void startProcess(int selectedValue, ResizeType selectedType) {
        Intent intent = new Intent(activity, ProcessActivity.class);
        CompressUtils.items = selectedImages;
        intent.putExtra("selected_value", selectedValue);
        intent.putExtra("selected_type", selectedType.ordinal());
        // Sent as the string "true", not as a boolean.
        intent.putExtra("resize_files", "true");
        intent.putExtra("is_compress_photo", activity.isCompressPhoto);
        startActivity(intent);
        activity.finish();
    }

    /**
     * Unselects every listed item and resets the select-all toggle and its title. It rebinds all
     * cells so their check icons clear.
     */
    private void clearSelection() {
        for (ImageInfo imageInfo : images) {
            imageInfo.setSelected(false);
            selectedImages.remove(imageInfo);
        }
        allSelected = true;
        selectAllItem.setTitle("Select All");
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    private void onImageClick(View view, ImageInfo imageInfo) {
        // Crop mode keeps the single picked item in selectedImages and starts the crop screen from
        // the activity, so the crop result returns to the activity, not this fragment. The output
        // is a new file in CompressUtils.compressedDirectory, named by the current time in
        // milliseconds plus ".jpg".
        if (activity.isCropImage) {
            selectedImages.clear();
            selectedImages.add(imageInfo);
            String resizedFileName = System.currentTimeMillis() + ".jpg";
            // mkdirs creates the output directory when it is absent. It returns false without
            // throwing when the directory already exists.
            new File(CompressUtils.compressedDirectory).mkdirs();
            Uri outputUri = Uri.fromFile(new File(CompressUtils.compressedDirectory + "/" + resizedFileName));
            Uri inputUri = Uri.fromFile(new File(imageInfo.getPath()));
            CropImage.activity(inputUri).setOutputUri(outputUri).start(activity);
        } else if (!activity.isCompressPhoto) {
            selectedImages.clear();
            selectedImages.add(imageInfo);
            compressButton.performClick();
        } else {
            // Photo mode changes the icon directly on the tapped cell instead of rebinding it, and
            // the subtitle count follows.
            ImageView selectIcon = view.findViewById(R.id.multi_select_img);
            if (imageInfo.isSelected()) {
                imageInfo.setSelected(false);
                selectIcon.setImageResource(R.drawable.ic_action_check_circle_outline);
                selectedImages.remove(imageInfo);
                updateTitle();
            } else {
                imageInfo.setSelected(true);
                selectIcon.setImageResource(R.drawable.ic_action_check_circle);
                selectedImages.add(imageInfo);
                updateTitle();
            }
        }
    }

    private void toggleSelectAll() {
        // The list is cleared first so items already picked by hand are not added twice, then
        // every item is added.
        if (allSelected) {
            selectedImages.clear();
            for (ImageInfo imageInfo : images) {
                imageInfo.setSelected(true);
                selectedImages.add(imageInfo);
            }
            allSelected = false;
            selectAllItem.setTitle("Un-Select All");
        } else {
            for (ImageInfo imageInfo : images) {
                imageInfo.setSelected(false);
                selectedImages.remove(imageInfo);
            }
            allSelected = true;
            selectAllItem.setTitle("Select All");
        }
        // Every cell rebinds so all check icons show the new state.
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    private void showCustomPercentDialog() {
        AlertDialog.Builder percentCustomDialog = new AlertDialog.Builder(activity);
        percentCustomDialog.setTitle("Custom percent");
        LinearLayout linearLayout = (LinearLayout) LinearLayout.inflate(activity, R.layout.dialog_resize_custom_percent, null);
        EditText percentTxt = linearLayout.findViewById(R.id.percent_txt);
        percentCustomDialog.setView(linearLayout);

        percentCustomDialog.setPositiveButton("Compress", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = percentTxt.getText().toString();
                // Empty text, or text with a non-digit such as a minus sign or decimal point,
                // closes the dialog without starting anything.
                if (!TextUtils.isEmpty(text)) {
                    if (TextUtils.isDigitsOnly(text)) {
                        startProcess(Integer.parseInt(text), ResizeType.PERCENTAGE);
                    }
                }
            }
        });
        percentCustomDialog.setNegativeButton("Cancel", null);

        percentCustomDialog.create().show();
    }

    private void showCustomSizeDialog() {
        AlertDialog.Builder sizeCustomDialog = new AlertDialog.Builder(activity);
        sizeCustomDialog.setTitle("Custom size");
        LinearLayout linearLayout = (LinearLayout) LinearLayout.inflate(activity, R.layout.dialog_resize_custom_size, null);
        EditText widthTxt = linearLayout.findViewById(R.id.width_txt);
        EditText heightTxt = linearLayout.findViewById(R.id.height_txt);
        sizeCustomDialog.setView(linearLayout);

        sizeCustomDialog.setPositiveButton("Compress", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Width wins when both fields are filled; height is used only when width is empty.
                if (!TextUtils.isEmpty(widthTxt.getText())) {
                    startProcess(Integer.parseInt(widthTxt.getText().toString()), ResizeType.WIDTH);
                } else if (!TextUtils.isEmpty(heightTxt.getText())) {
                    startProcess(Integer.parseInt(heightTxt.getText().toString()), ResizeType.HEIGHT);
                } else {
                    Toast.makeText(activity, "Fields empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
        sizeCustomDialog.setNegativeButton("Cancel", null);

        sizeCustomDialog.create().show();
    }

    private void showResizeOptions() {

        LinearLayout layout = (LinearLayout) LinearLayout.inflate(activity, R.layout.dialog_resize_list, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(layout);
        TextView size25Percent = layout.findViewById(R.id.resize_25_percent);
        TextView size40Percent = layout.findViewById(R.id.resize_40_percent);
        TextView size50Percent = layout.findViewById(R.id.resize_50_percent);
        TextView size75Percent = layout.findViewById(R.id.resize_75_percent);
        TextView sizeCustomPercent = layout.findViewById(R.id.resize_custom_percent);
        TextView sizeCustomSize = layout.findViewById(R.id.resize_custom_size);

        // Video mode has no custom size row. Its four preset rows show estimated output sizes for
        // the first selected video, which is the only one in video mode.
        if (!activity.isCompressPhoto) {
            sizeCustomSize.setVisibility(View.GONE);

            // Estimated output size per quality level, from the source bitrate and duration
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(selectedImages.get(0).getPath());
            String bitRateText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            String durationText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                // The retriever is released once both strings are read. A failure to release is
                // only logged.
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A container without either value counts it as 0.
            int bitRate = bitRateText == null ? 0 : Integer.valueOf(bitRateText);
            long duration = durationText == null ? 0 : Long.valueOf(durationText);

            float reductionF = 0.5F;
            // The estimate takes the int of bitrate × fraction, times the duration in ms, divided
            // by 1000. E.g. bitRate 8,000,000 and duration 60,000 at 0.5 give 4,000,000 × 60,000 /
            // 1000 = 240,000,000, which toMegabytes converts and roundTo trims to 2 places. The
            // multiply runs in long because duration is a long.
            size75Percent.setText("Compress 50%  (HD)\n" + CompressUtils.roundTo(CompressUtils.toMegabytes((int) (bitRate * reductionF) * duration / 1000), 2) + "MB approx");

            reductionF = 0.3F;
            size50Percent.setText("Compress 30%  (Medium)\n" + CompressUtils.roundTo(CompressUtils.toMegabytes((int) (bitRate * reductionF) * duration / 1000), 2) + "MB approx");

            reductionF = 0.2F;
            size40Percent.setText("Compress 20%  (Normal)\n" + CompressUtils.roundTo(CompressUtils.toMegabytes((int) (bitRate * reductionF) * duration / 1000), 2) + "MB approx");

            reductionF = 0.1F;
            size25Percent.setText("Compress 10%  (Low)\n" + CompressUtils.roundTo(CompressUtils.toMegabytes((int) (bitRate * reductionF) * duration / 1000), 2) + "MB approx");
        }

        // Each row's value must match the label set above for the same mode, e.g. the "Low" row
        // starts 10 when activity.isCompressPhoto is false.
        size25Percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                if (activity.isCompressPhoto) {
                    startProcess(25, ResizeType.PERCENTAGE);
                } else {
                    startProcess(10, ResizeType.PERCENTAGE);
                }
            }
        });
        size40Percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                if (activity.isCompressPhoto) {
                    startProcess(40, ResizeType.PERCENTAGE);
                } else {
                    startProcess(20, ResizeType.PERCENTAGE);
                }
            }
        });
        size50Percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                if (activity.isCompressPhoto) {
                    startProcess(50, ResizeType.PERCENTAGE);
                } else {
                    startProcess(30, ResizeType.PERCENTAGE);
                }
            }
        });
        size75Percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                if (activity.isCompressPhoto) {
                    startProcess(75, ResizeType.PERCENTAGE);
                } else {
                    startProcess(50, ResizeType.PERCENTAGE);
                }
            }
        });
        // Custom percent stays available in both modes, and its value goes to startProcess as a
        // PERCENTAGE.
        sizeCustomPercent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                showCustomPercentDialog();
            }
        });
        // Reachable only in photo mode, because the row is hidden for video.
        sizeCustomSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                showCustomSizeDialog();
            }
        });

        bottomSheetDialog.show();
    }

    private void sortImages() {
        if (images.size() > 0) {
            // Stored value 0 ("By date") sorts with ImageDateComparator; any other value sorts
            // with ImageSizeComparator.
            if (this.activity.preferences.getInt("sort_value", 0) == 0) {
                Collections.sort(images, new ImageDateComparator());
            } else {
                Collections.sort(images, new ImageSizeComparator());
            }

            // The adapter is created on the first non-empty sort of each list view. After that
            // the same instance is only notified.
            if (this.recyclerView.getAdapter() == null) {
                this.adapter = new ImageAdapter();
                this.recyclerView.setAdapter(this.adapter);
            } else {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    private void updateTitle() {
        if (selectedImages.size() > 0) {
            // The subtitle comes from the no_of_items_selected format with the count, and is
            // blanked when nothing is selected.
            this.activity.getSupportActionBar().setSubtitle(String.format(this.getString(R.string.no_of_items_selected), this.selectedImages.size()));
        } else {
            this.activity.getSupportActionBar().setSubtitle("");
        }
    }

    @Override
    public boolean handleBackPressed() {
        // In photo multi-select with a selection, back first clears the selection. Otherwise it
        // returns to the folder list, which rescans storage in its new view.
        if (!this.activity.isCropImage && this.activity.isCompressPhoto && selectedImages.size() > 0) {
            clearSelection();
        } else {
            this.activity.currentFragment = new FolderListFragment();
            this.activity.replaceFragment(this.activity.currentFragment, "FolderListFragment");
        }
        return false;
    }

    /**
     * Takes the path of a finished image in strings[0] and records a history row pairing the first
     * selected source with that output's name, path, size and dimensions. It asks the media
     * scanner to index the output, then opens ProcessActivity with no extras and finishes this
     * activity. A progress dialog covers the work until onPostExecute dismisses it.
     */
    public class ResizeTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activity, "", "Loading...");
        }

        @Override
        protected Void doInBackground(String... strings) {
            CompressUtils.log("TAG", "@@@@@@@@ voids[0] :: " + strings[0]);
            ImageEntry imageEntry = ImageResizer.readImageInfo(strings[0]);
            historyDb.insertRecord(imageEntry.getName(),
                    selectedImages.get(0).getPath(),
                    selectedImages.get(0).getSize() + "",
                    selectedImages.get(0).getWidth(),
                    selectedImages.get(0).getHeight(),
                    imageEntry.getPath(),
                    imageEntry.getSize() + "",
                    imageEntry.getWidth(),
                    imageEntry.getHeight());

            // The completion callback is empty, so the scan is requested and not awaited.
            MediaScannerConnection.scanFile(activity, new String[]{imageEntry.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            Intent intent = new Intent(activity, ProcessActivity.class);
            startActivity(intent);
            activity.finish();
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.imagechildlist_items, parent, false);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            final ImageInfo imageInfo = ImageListFragment.this.images.get(position);

            // Photo cells show dimensions and a check icon that reflects isSelected. Video cells
            // show a play badge and the duration, with no check icon.
            if (activity.isCompressPhoto) {
                holder.dimenText.setText("(" + imageInfo.getWidth() + " x " + imageInfo.getHeight() + ")");
                holder.videoIcon.setVisibility(View.GONE);
                holder.selectIcon.setVisibility(View.VISIBLE);

                if (imageInfo.isSelected()) {
                    holder.selectIcon.setImageResource(R.drawable.ic_action_check_circle);
                } else {
                    holder.selectIcon.setImageResource(
                            R.drawable.ic_action_check_circle_outline);
                }
            } else {
                holder.videoIcon.setVisibility(View.VISIBLE);
                holder.selectIcon.setVisibility(View.GONE);
                // The formatted duration and size text are cached on the ImageInfo at first bind,
                // so later binds skip the formatting.
                if (imageInfo.getDurationText().length() == 0) {
                    imageInfo.setDurationText(CompressUtils.formatDuration(imageInfo.getDuration()));
                }
                holder.dimenText.setText(imageInfo.getDurationText());
            }
            if (imageInfo.getSizeText().length() == 0) {
                imageInfo.setSizeText(CompressUtils.formatFileSize(imageInfo.getSize()));
            }
            holder.sizeText.setText(imageInfo.getSizeText());

            // The file's modification time is the Glide signature, so an image changed at the same
            // path is loaded again instead of served from cache.
            Glide.with(activity)
                    .load(imageInfo.getPath())
                    .centerCrop()
                    .placeholder(R.drawable.album_placeholder_images)
                    .signature(new StringSignature(String.valueOf(new File(imageInfo.getPath()).lastModified())))
                    .into(holder.thumbnail);

            if (showDetails) {
                holder.bottomLayout.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLayout.setVisibility(View.GONE);
            }
            // The listener is rebound on each bind, so a recycled cell acts on its current item.
            // The parent layout is passed so onImageClick can find the check icon inside it.
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onImageClick(holder.parentLayout, imageInfo);
                }
            });
        }

        @Override
        public int getItemCount() {
            return ImageListFragment.this.images.size();
        }

        protected class ImageViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout parentLayout;
            RelativeLayout bottomLayout;
            ImageView thumbnail;
            ImageView videoIcon;
            ImageView selectIcon;
            TextView dimenText;
            TextView sizeText;

            public ImageViewHolder(View itemView) {
                super(itemView);
                parentLayout = itemView.findViewById(R.id.parent_layout);
                bottomLayout = itemView.findViewById(R.id.bottomLayout);
                thumbnail = itemView.findViewById(R.id.imageview1);
                videoIcon = itemView.findViewById(R.id.video_icon);
                selectIcon = itemView.findViewById(R.id.multi_select_img);
                dimenText = itemView.findViewById(R.id.image_dimen);
                sizeText = itemView.findViewById(R.id.image_size);
                // This is only a default; onBindViewHolder sets the visibility per mode.
                selectIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
