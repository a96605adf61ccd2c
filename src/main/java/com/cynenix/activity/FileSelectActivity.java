package com.cynenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.picker.BaseFragment;
import app.picker.FolderListFragment;
import app.picker.ImageListFragment;

import com.midatec.imageresizer.R;
import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Picks photos or videos: the folder grid first, then a folder's files. The flow is chosen by the
 * "is_compress_photo" and "is_crop_image" extras.
 */
public class FileSelectActivity extends ImageResizerActivity {
    public boolean isCompressPhoto;
    public boolean isCropImage;
    public BaseFragment currentFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.process_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        configureActionBar(getSupportActionBar());
        isCompressPhoto = getIntent().getBooleanExtra("is_compress_photo", true);
        isCropImage = getIntent().getBooleanExtra("is_crop_image", false);
        currentFragment = new FolderListFragment();
        replaceFragment(currentFragment, "FolderListFragment");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The cropped file is recorded by the photo list that started the crop.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String croppedPath = CropImage.getActivityResult(intent).getUri().getPath();
            ((ImageListFragment) currentFragment).new ResizeTask().execute(croppedPath);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // As in ProcessActivity: Up acts as Back, and the photo list's items go on to the fragment.
        super.onOptionsItemSelected(item);
        return false;
    }

    @Override
    public void onBackPressed() {
        // As in ProcessActivity, the fragment decides whether Back leaves.
        if (currentFragment.handleBackPressed())
            super.onBackPressed();
    }
}
