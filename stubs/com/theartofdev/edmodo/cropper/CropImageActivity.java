// Stand-in for the image cropping library, which no registry here serves (see README).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.OutputStream;

/**
 * Stand-in for the image cropping library's crop screen: shows the source in a CropImageView;
 * "Crop" writes the cropped image as JPEG to the output Uri and finishes with RESULT_OK.
 */
public class CropImageActivity extends Activity {
    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Uri output = getIntent().getParcelableExtra(CropImage.EXTRA_OUTPUT);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropView = new CropImageView(this);
        layout.addView(cropButton);
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        cropView.setImageUriAsync((Uri) getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE));
        cropView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                try (OutputStream out = getContentResolver().openOutputStream(output)) {
                    result.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
                    setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, output));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropView.getCroppedImageAsync();
            }
        });
    }
}
