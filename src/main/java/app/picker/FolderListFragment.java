/*
 * Shows the device's photo or video folders as a grid of cards, each with its item count and a
 * thumbnail of its first item. onCreateView sets up the grid and starts LoadFoldersTask, which
 * scans storage off the main thread through loadFolders and then shows the grid through
 * showAdapter. loadFolders fills the shared folders list that FolderAdapter reads, and the
 * activity's isCompressPhoto flag picks images or videos. Tapping a thumbnail hands that folder's
 * list to ImageListFragment through the static CompressUtils.items and swaps fragments.
 */
package app.picker;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.cynenix.activity.FileSelectActivity;
import com.midatec.imageresizer.R;

import app.compress.CompressUtils;
import app.compress.SpacingDecoration;
import app.compress.StorageScanner;
import app.model.FolderItem;
import app.model.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class FolderListFragment extends BaseFragment {
  private RecyclerView recyclerView;
  private FileSelectActivity activity;
  private FolderAdapter adapter;
  /**
   * Rebuilt by loadFolders on each load. FolderAdapter reads it by position, so its order is the
   * order of the folder paths the scanner returns.
   */
  private ArrayList<FolderItem> folders = new ArrayList<>();
  private ProgressBar loadingBar;

  /**
   * Hides the grid behind the progress bar while storage is scanned. It then shows the grid and
   * binds or refreshes the adapter on the main thread.
   */
  private class LoadFoldersTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected void onPreExecute() {
      FolderListFragment.this.loadingBar.setVisibility(View.VISIBLE);
      FolderListFragment.this.recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected Void doInBackground(Void... voids) {
      FolderListFragment.this.loadFolders();
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      FolderListFragment.this.loadingBar.setVisibility(View.GONE);
      FolderListFragment.this.recyclerView.setVisibility(View.VISIBLE);
      FolderListFragment.this.showAdapter();
    }
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    this.activity = (FileSelectActivity) getActivity();
    super.onCreateView(layoutInflater, viewGroup, bundle);
    this.activity.getSupportActionBar().setTitle(getString(R.string.gallery));
    View rootView = View.inflate(getContext(), R.layout.folder_list_fragment, null);
    this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
    this.loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
    // The span count comes from CompressUtils.getSampleSize for this activity.
    this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), CompressUtils.getSampleSize(getActivity())));
    this.recyclerView.addItemDecoration(new SpacingDecoration(10));
    // Each new view starts a fresh scan. loadFolders clears the list first, so folders are not
    // doubled.
    new LoadFoldersTask().execute();
    return rootView;
  }

  private void loadFolders() {
    ArrayList<ImageInfo> images;
    // The scanner fills this with one directory path per folder. Each path's index is the index of
    // its FolderItem built below.
    ArrayList<String> folderPaths = new ArrayList<>();
    if (this.activity.isCompressPhoto) {
      images = StorageScanner.loadImages(folderPaths);
    } else {
      images = StorageScanner.loadVideos(folderPaths);
    }
    this.folders.clear();
    for (String folderPath : folderPaths) {
      FolderItem folderItem = new FolderItem();
      // The name is the text after the last slash, e.g. "/sdcard/DCIM/Camera" gives "Camera".
      folderItem.setName(folderPath.substring(folderPath.lastIndexOf("/") + 1));
      folderItem.setImages(new ArrayList<>());
      this.folders.add(folderItem);
    }
    Iterator<ImageInfo> it = images.iterator();
    while (it.hasNext()) {
      ImageInfo imageInfo = it.next();
      // Each item goes to the folder whose path equals its file's parent directory. That path must
      // be in folderPaths, as indexOf gives -1 otherwise and get(-1) throws.
      this.folders.get(folderPaths.indexOf(new File(imageInfo.getPath()).getParent())).getImages().add(imageInfo);
    }
  }

  private void showAdapter() {
    // A new list view gets a new adapter; one that already has it is only notified.
    if (this.recyclerView.getAdapter() == null) {
      this.adapter = new FolderAdapter();
      this.recyclerView.setAdapter(this.adapter);
      return;
    }
    this.adapter.notifyDataSetChanged();
  }

  private void openFolder(FolderItem folderItem) {
    // ImageListFragment picks this list up from the static field in its onCreateView.
    CompressUtils.items = folderItem.getImages();
    this.activity.currentFragment = new ImageListFragment();
    this.activity.replaceFragment(this.activity.currentFragment, "FileListFragment");
  }

  private class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    @Override
    public int getItemCount() {
      return FolderListFragment.this.folders.size();
    }

    @Override
    public void onBindViewHolder(FolderViewHolder folderViewHolder, int position) {
      FolderItem folderItem = FolderListFragment.this.folders.get(position);
      folderViewHolder.folderName.setText(folderItem.getName() + " (" + folderItem.getImages().size() + ")");
      if (folderItem.getImages().size() > 0) {
        // The thumbnail is the folder's first item. The file's modification time is the Glide
        // signature, so a file changed at the same path is loaded again rather than served from
        // cache.
        Glide.with(FolderListFragment.this.activity).load(folderItem.getImages().get(0).getPath()).centerCrop().placeholder(R.drawable.album_placeholder_images).signature(new StringSignature(String.valueOf(new File(folderItem.getImages().get(0).getPath()).lastModified()))).into(folderViewHolder.thumbnail);
      } else {
        folderViewHolder.thumbnail.setImageResource(R.drawable.album_placeholder_images);
      }
      // Only the thumbnail opens the folder, not the name text.
      folderViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          FolderListFragment.this.openFolder(folderItem);
        }
      });
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
      return new FolderViewHolder(LayoutInflater.from(FolderListFragment.this.getActivity()).inflate(R.layout.imagelist_items, viewGroup, false));
    }

    protected class FolderViewHolder extends RecyclerView.ViewHolder {
      CardView overallCard;
      RelativeLayout imageContainer;
      TextView folderName;
      ImageView thumbnail;

      public FolderViewHolder(View itemView) {
        super(itemView);
        this.overallCard = itemView.findViewById(R.id.overall_relative_parent);
        this.imageContainer = itemView.findViewById(R.id.image_relative_parent);
        this.thumbnail = itemView.findViewById(R.id.imageview1);
        this.folderName = itemView.findViewById(R.id.folderNameDisplay);
      }
    }
  }
}
