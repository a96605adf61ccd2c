/*
 * Lists the compressed output files as a grid and acts on a user selection of them. LoadImagesTask
 * calls loadImages off the UI thread. It joins each file in the output folder with its data_table
 * row keyed by file name, then swaps in the images list and the positions map and refreshes the
 * grid and subtitle. A long press or the edit menu item turns on selection mode. The
 * selectedImages list is then shared by the replace, share and delete actions. Replace and delete
 * end by leaving selection mode and reloading. A plain tap opens a photo in the image viewer,
 * using its index among photos only, or a video in any app that can view it.
 */
package app.picker;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.cynenix.activity.ImageViewerActivity;
import com.cynenix.activity.ProcessActivity;
import com.midatec.imageresizer.R;

import app.ads.StorageHelper;
import app.compress.CompressUtils;
import app.compress.SpacingDecoration;
import app.filetask.DeleteImagesTask;
import app.filetask.ReplaceImagesTask;
import app.filetask.ResultListener;
import app.model.ImageEntry;
import app.model.ImageInfo;
import app.sort.FileDateComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ResizedImagesFragment extends BaseFragment{

	/**
	 * Replaced as a whole by loadImages; the adapter and click handlers always read the current
	 * list through this field.
	 */
	private ArrayList<ImageEntry> images = new ArrayList<ImageEntry>();
	/**
	 * Holds the same ImageEntry objects as images, kept in step with each entry's selected flag.
	 */
	private ArrayList<ImageEntry> selectedImages = new ArrayList<ImageEntry>();
	private RecyclerView recyclerView;
	private ImageAdapter adapter;
	private TextView pathText, noImageText;
	private LinearLayout replaceButton,shareButton,deleteButton;
	private ProgressBar loadingBar;
	private boolean selectionMode;
	/**
	 * True means the next select-all tap selects every item; false means it clears them.
	 */
	private boolean allSelected;
	private ProcessActivity activity;
	private MenuItem editItem,selectAllItem,showDetailsItem;
	/**
	 * Maps a file id to its index among jpg entries only, the index the image viewer is opened
	 * with.
	 */
	private HashMap<String,Integer> positions = new HashMap<String,Integer>();
	private boolean showDetails = true;
	
	/**
	 * Leaving selection mode returns false; otherwise it returns true.
	 */
	@Override
	public boolean handleBackPressed() {
		if (selectionMode) {
			exitSelectionMode();
			return false;
		}else{
			return true;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater){
		inflater.inflate(R.menu.resized_images_activity_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
		
		editItem = menu.findItem(R.id.menu_edit);
		selectAllItem = menu.findItem(R.id.menu_selectall);
		showDetailsItem = menu.findItem(R.id.menu_show_details);
		
		// The menu can be rebuilt while selection mode is on, so visibility follows the current
		// mode, not the menu file.
		if(selectionMode){
			editItem.setVisible(false);
			selectAllItem.setVisible(true);
		}else{
			editItem.setVisible(true);
			selectAllItem.setVisible(false);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Turns on selection mode with nothing selected yet; refreshView makes the check icons
		// appear.
		case R.id.menu_edit:
			selectionMode = true;
			allSelected = true;
			selectAllItem.setVisible(true);
			editItem.setVisible(false);
			
			refreshView();
			break;
		case R.id.menu_selectall:
			toggleSelectAll();
			break;
		case R.id.menu_show_details:
			// Flips the grid's caption area; refreshView rebinds every cell with the new setting.
			if(showDetails){
				showDetails = false;
				showDetailsItem.setTitle("Show details");
			}else{
				showDetails = true;
				showDetailsItem.setTitle("Hide details");
			}
			
			refreshView();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void updateTitle(){
		if(selectionMode){
			// The count comes from selectedImages, filled into the string resource's format.
			activity.getSupportActionBar().setSubtitle(String.format(getString(R.string.no_of_items_selected), selectedImages.size()));
		}else{
			activity.getSupportActionBar().setSubtitle(images.size()+" items");
		}
	}
	
	private void exitSelectionMode(){
		selectionMode = false;
		editItem.setVisible(true);
		selectAllItem.setVisible(false);
		// Clears the flag on every loaded entry and drops it from the selection, so the next
		// selection starts empty.
		for (ImageInfo entry : images) {
	        entry.setSelected(false);
	        selectedImages.remove(entry);
	    }
		
		refreshView();
		updateTitle();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		activity = (ProcessActivity)getActivity();
		super.onCreateView(inflater, container, savedInstanceState);
		
		activity.getSupportActionBar().setTitle("Compressed files");
		View view = View.inflate(getContext(), R.layout.output_fragment, null);
		setHasOptionsMenu(true);
		
		pathText = (TextView)view.findViewById(R.id.path_text);
		replaceButton = (LinearLayout) view.findViewById(R.id.replaceBut);
		shareButton = (LinearLayout) view.findViewById(R.id.shareBut);
		 deleteButton = (LinearLayout) view.findViewById(R.id.delete_but);
		noImageText = (TextView)view.findViewById(R.id.no_image_text);
		loadingBar = (ProgressBar)view.findViewById(R.id.loading_bar);
		
		recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
		// The column count comes from CompressUtils.getSampleSize; each cell gets 2 spacing from
		// the decoration.
		recyclerView.setLayoutManager(new GridLayoutManager(getContext(), CompressUtils.getSampleSize(getActivity())));
	    recyclerView.addItemDecoration(new SpacingDecoration(2));
		
		allSelected = true;
		
		pathText.setText("Location : "+CompressUtils.compressedDirectory);
		
		replaceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				replaceOriginals();
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				shareSelected();
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmDelete();
			}
		});
		
		// The first load also creates the adapter through refreshView in onPostExecute.
		new LoadImagesTask().execute();
		
		return view;
	}

	/**
	 * Runs on LoadImagesTask's background thread. Files are listed in FileDateComparator order,
	 * and positions follow that order.
	 */
	private void loadImages() {
		SQLiteDatabase db = activity.helper.dbHelper.getReadableDatabase();
		// Built apart and swapped in whole, so the grid and clicks never read a half-filled list.
		ArrayList<ImageEntry> loaded = new ArrayList<ImageEntry>();
		HashMap<String,Integer> loadedPositions = new HashMap<String,Integer>();
		
		try {
			// This query only logs the row count; its result is not used further.
			Cursor allRows = db.rawQuery("select * from data_table", null);
			CompressUtils.log("TAG", "@@@@@@@@@ allRows :: "+allRows.getCount());
			allRows.close();
			
			int pos = 0;
			File folder = new File(CompressUtils.compressedDirectory);
			
			File[] files = folder.listFiles();
			if (files != null) {
				Arrays.sort(files, new FileDateComparator());

				for (File f : files) {
					// Subfolders are skipped; only plain files can have a row.
					if (!f.isFile())
						continue;

					// One lookup per file by name. Files with no row are left out, and the cursor
					// is closed after each lookup.
					try (Cursor c = db.rawQuery("select * from data_table where file_id=?", new String[]{f.getName()})) {
						if (c.getCount() > 0) {
							c.moveToFirst();

							ImageEntry cf = new ImageEntry();
							// Columns 1 to 4 hold the original path, size, width and height, and 7
							// and 8 the output width and height. Output path and size are read
							// from the file itself, not from the row.
							cf.setPath(c.getString(1));

							// A non-numeric size throws here and ends the whole scan through the
							// catch below.
							cf.setSize(Long.parseLong(c.getString(2)));
							cf.setSizeText(CompressUtils.formatFileSize(cf.getSize()));
							cf.setOutputHeight(c.getInt(8));
							cf.setOutputWidth(c.getInt(7));

							cf.setHeight(c.getInt(4));
							cf.setWidth(c.getInt(3));

							cf.setId(f.getName());
							cf.setName(f.getName());
							cf.setOutputPath(f.toString());
							cf.setOutputSizeText(CompressUtils.formatFileSize(f.length()));
							cf.setOutputSize(f.length());

							// only jpg entries are shown in the image viewer, so they get a position
							if (cf.getName().endsWith("jpg")) {
								cf.setPhoto(true);
							
								loadedPositions.put(cf.getId(), pos);
								pos ++;
							} else {
								cf.setPhoto(false);
							}

							loaded.add(cf);
						}
					}
				}
			}

		} catch (Exception e) {
			// Any failure stops the scan. The entries gathered so far are still swapped in below,
			// since the swap follows the finally.
			e.printStackTrace();
		} finally {
			db.close();
		}
		images = loaded;
		positions = loadedPositions;
	}

	/**
	 * The adapter is created on the first non-empty load of each list view; with no items the grid
	 * is hidden and an existing adapter is not notified.
	 */
	private void refreshView() {
		if (images.size() > 0) {
			noImageText.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);

			// The adapter reads the images field directly, so a notify is enough after loadImages
			// swaps in a new list.
			if (recyclerView.getAdapter() == null) {
				adapter = new ImageAdapter();
				recyclerView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			noImageText.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}

	}

	private void toggleSelectAll() {
		if (allSelected) {
			// Clearing first keeps already selected entries from being added twice.
			selectedImages.clear();
			for (ImageEntry cf : images) {
				cf.setSelected(true);
				selectedImages.add(cf);
			}

			allSelected = false;
		} else {
			for (ImageEntry entry : images) {
				entry.setSelected(false);
				selectedImages.remove(entry);
			}

			allSelected = true;
		}

		refreshView();
		updateTitle();
	}

	/**
	 * Only the first long press enters the mode and selects that item; later long presses change
	 * nothing. Always returns true.
	 */
	private boolean enterSelectionMode(ImageEntry cf) {
		if (!selectionMode) {
			selectionMode = true;
			// Makes the first select-all tap select every item, as the edit item does.
			allSelected = true;
			
			editItem.setVisible(false);
			selectAllItem.setVisible(true);

			cf.setSelected(true);
			selectedImages.add(cf);

			refreshView();
			updateTitle();
		}

		return true;
	}

	private void onItemClick(View clickedLayout, ImageEntry cf) {
		ImageView selectImage = (ImageView) clickedLayout.findViewById(R.id.multi_select_img);

		if (selectionMode) {
			if (cf.isSelected()) {
				cf.setSelected(false);
				
				// The icon is changed on the tapped cell directly, without rebinding the grid.
				selectImage.setImageResource(R.drawable.ic_action_check_circle_outline);
				selectedImages.remove(cf);
				
				updateTitle();
			} else {
				cf.setSelected(true);
				selectImage.setImageResource(R.drawable.ic_action_check_circle);
				selectedImages.add(cf);
				
				updateTitle();
			}
		} else {
			if (cf.isPhoto()) {
				// The viewer gets the whole list, videos included, through the static field, plus
				// the photo-only index. Example: tapping c.jpg after a.jpg and b.mp4 sends
				// position 1.
				CompressUtils.folders = images;

				Intent intent = new Intent(activity, ImageViewerActivity.class);
				intent.putExtra("position", positions.get(cf.getId()));

				activity.startActivityForResult(intent, 0);
			} else {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
								
				intent.setDataAndType(Uri.fromFile(new File(cf.getOutputPath())), "video/*");
				startActivity(intent);
			}
		}
	}
	
	private void confirmDelete(){
		if(selectedImages.size() > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Confirmation");
			builder.setMessage(String.format("Do you want to delete %d items?", selectedImages.size()));
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The listener deletes each row before exitSelectionMode empties
					// selectedImages. Swapping those two steps would delete no rows.
					new DeleteImagesTask(activity, selectedImages, activity.helper, new ResultListener() {
						@Override
						public void onFinished(String result) {
							for (ImageEntry entry : selectedImages) {
				                activity.helper.deleteByFileId(entry.getId());
				            }
							
			                exitSelectionMode();

			                new LoadImagesTask().execute();
						}
					});
					
				}
			});
			
			builder.setNegativeButton("Cancel", null);
			builder.create().show();
		}else{
			Toast.makeText(activity, "You haven't select any image", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Needs at least one selected item, then a confirmation, before ReplaceImagesTask gets the
	 * shared selection.
	 */
	public void replaceOriginals(){
		if(selectedImages.size() > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Confirm");
			builder.setMessage(String.format("%d photos selected, Want to replace original photos?", selectedImages.size()));
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// If any selected original lies under the storage test root and external
					// permission is missing, the access dialog is shown and nothing is replaced.
					if(StorageHelper.hasStorageTestRoot()){
						for (ImageInfo image: selectedImages) {
							if (!TextUtils.isEmpty(image.getPath())
									&& image.getPath().startsWith(StorageHelper.getStorageTestRoot())
									&& !StorageHelper.hasExternalPermission()) {
								StorageHelper.showSdcardAccessDialog(activity);
								return;
							}
						}
					}
					
					new ReplaceImagesTask(activity, selectedImages, activity.helper, new ResultListener() {
						@Override
						public void onFinished(String result) {
							// The text "move" is removed from the task's result, so a result such
							// as "3move" reads "3 items replaced".
							Toast.makeText(activity, result.replace("move", "")+" items replaced", Toast.LENGTH_SHORT).show();
							exitSelectionMode();

			                new LoadImagesTask().execute();
						}
					});
				}
			});
			
			builder.setNegativeButton("Cancel", null);
			builder.create().show();
		}else{
			Toast.makeText(activity, "You haven't select any image", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void shareSelected(){
		if(selectedImages.size() > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Confirmation");
			builder.setMessage(String.format("Do you want to share %d items?", selectedImages.size()));
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ArrayList<Uri> uris = new ArrayList<Uri>();
			        for (ImageEntry entry : selectedImages) {
			            uris.add(Uri.fromFile(new File(entry.getOutputPath())));
			        }

			        Intent shareIntent = new Intent();
			        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			        shareIntent.setType("*/*");
			        startActivity(Intent.createChooser(shareIntent, "Share"));
			        
			        // No reload follows, since sharing changes no file or row.
			        exitSelectionMode();
			               
				}
			});
			
			builder.setNegativeButton("Cancel", null);
			builder.create().show();
		}else{
			Toast.makeText(activity, "You haven't select any image", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads images, showDetails and selectionMode from the fragment at bind time, so refreshView
	 * after any change redraws every cell.
	 */
	private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
		
		
		@Override
		public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.imagechildlist_items, parent, false);
			return new ImageViewHolder(v);
		}
		
		@Override
		public void onBindViewHolder(final ImageViewHolder holder, int position) {
			final ImageEntry entry = images.get(position);
			
			if (showDetails) {
				holder.bottomLayout.setVisibility(View.VISIBLE);
			} else {
				holder.bottomLayout.setVisibility(View.GONE);
			}
			
			// Both kinds show the same size captions; only the video icon differs.
			if(entry.isPhoto()) {
				holder.videoIcon.setVisibility(View.GONE);
				
				holder.dimenText.setText("Original\n" + entry.getSizeText());
				holder.sizeText.setText("Now\n" + entry.getOutputSizeText());
			} else {
				holder.videoIcon.setVisibility(View.VISIBLE);
				holder.dimenText.setText("Original\n" + entry.getSizeText());
				holder.sizeText.setText("Now\n" + entry.getOutputSizeText());
			}
			
			Glide.with(activity).load(entry.getOutputPath())
			.centerCrop()
			.placeholder(R.drawable.album_placeholder_images)
			.signature(new StringSignature(String.valueOf(new File(entry.getOutputPath()).lastModified())))
			.into(holder.thumbnail);
			
			if(selectionMode) {
				holder.selectIcon.setVisibility(View.VISIBLE);
				
				if(entry.isSelected()) {
					holder.selectIcon.setImageResource(R.drawable.ic_action_check_circle);
				} else {
					holder.selectIcon.setImageResource(R.drawable.ic_action_check_circle_outline);
				}
			} else {
				holder.selectIcon.setVisibility(View.GONE);
			}
			
			// Listeners are set again on each bind so that they capture the entry now shown in
			// this recycled cell.
			holder.parentLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					onItemClick(holder.parentLayout, entry);
				}
			});
			
			holder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					enterSelectionMode(entry);
					return true;
				}
			});
			
		}

		@Override
		public int getItemCount() {
			return images.size();
		}

		protected class ImageViewHolder extends RecyclerView.ViewHolder {
			RelativeLayout parentLayout, bottomLayout;
			ImageView thumbnail, selectIcon, videoIcon;
			TextView dimenText, sizeText;
			
			public ImageViewHolder(View itemView) {
				super(itemView);
				
				parentLayout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
				bottomLayout = (RelativeLayout) itemView.findViewById(R.id.bottomLayout);
				thumbnail = (ImageView) itemView.findViewById(R.id.imageview1);
				selectIcon = (ImageView) itemView.findViewById(R.id.multi_select_img);
				videoIcon = (ImageView) itemView.findViewById(R.id.video_icon);
				
				dimenText = (TextView) itemView.findViewById(R.id.image_dimen);
				sizeText = (TextView) itemView.findViewById(R.id.image_size);
			}
			
		}

	}
	
	/**
	 * Every reload goes through this task: the spinner shows while loading, then the grid or the
	 * empty text appears and the subtitle is updated.
	 */
	public class LoadImagesTask extends AsyncTask<Void, Void, Void>{
		

		@Override
		protected Void doInBackground(Void... params) {
			loadImages();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			loadingBar.setVisibility(View.GONE);
			refreshView();
			updateTitle();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Both the grid and the empty text are hidden until loading ends, so neither shows
			// stale content.
			noImageText.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
		}
		
	}

}
