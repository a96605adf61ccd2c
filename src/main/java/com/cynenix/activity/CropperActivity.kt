/*
 * Lets the user crop an image named in the intent and saves the crop as a JPEG. onCreate reads the
 * source URI, output path and source size from the intent extras and loads the URI into the crop
 * view. The crop menu action asks the view for the cropped bitmap asynchronously, and its
 * completion listener hands the result to onCropComplete. That method writes, records and shares
 * the file off the main thread, then hides the progress bar, opens ProcessActivity and finishes
 * this screen.
 */
package com.cynenix.activity

import databinding.ActivityCropperBinding
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.midatec.imageresizer.R
import com.theartofdev.edmodo.cropper.CropImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ads.ImageResizer
import app.compress.HistoryDb
import com.cynenix.utils.LogUtils
import utils.ScreenUtils
import java.io.File
import java.io.FileOutputStream

class CropperActivity : ImageResizerActivity() {

    private lateinit var binding: ActivityCropperBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCropperBinding.inflate(layoutInflater)
        setContentView(binding.root)


        // Setup Toolbar
        setSupportActionBar(binding.toolbar)
        configureActionBar(supportActionBar!!)
        supportActionBar?.title = "Image Cropper"

        binding.progressBar.visibility = View.GONE


        // Retrieve file uri, output path and size from Intent
        val fileUriString = intent.getStringExtra("file_uri") ?: ""
        val outputPath = intent.getStringExtra("output_path") ?: ""
        // Used only as a string in the history record, beside the saved file's own size; it is 0
        // when the extra is missing.
        val fileSize = intent.getLongExtra("file_size", 0L)
        LogUtils.log("fileUriString : $fileUriString")
        binding.cropImageView.setImageUriAsync(Uri.parse(fileUriString))

        binding.cropImageView.setOnSetImageUriCompleteListener { view, uri, error ->
            onImageLoaded(view, uri, error)
        }

        binding.cropImageView.setOnCropImageCompleteListener { view, result ->
            onCropComplete(this, outputPath, fileSize, view, result)
        }
    }

    private fun onImageLoaded(view: CropImageView, uri: Uri?, error: Exception?) {
        LogUtils.log("Image uri loaded")
    }

    private fun onCropComplete(
        activity: CropperActivity,
        outputPath: String,
        fileSize: Long,
        view: CropImageView,
        result: CropImageView.CropResult
    ) {
        // A crop that failed, e.g. of an image that did not load, has no bitmap to write.
        val bitmap = result.bitmap ?: return
        // Shown before the work starts and hidden again on the main thread once the file is
        // written, recorded and shared.
        activity.binding.progressBar.visibility = View.VISIBLE

        activity.lifecycleScope.launch(Dispatchers.Main) {
            // The write, the database insert and the share all run on the IO dispatcher; the
            // coroutine then resumes on Main, so the view change and the navigation happen on the
            // main thread.
            withContext(Dispatchers.IO) {
                // Quality 85 of 100; use closes the stream even if compress throws, and any
                // existing file at outputPath is replaced.
                FileOutputStream(File(outputPath)).use { out: FileOutputStream ->
                    bitmap.compress(
                        Bitmap.CompressFormat.JPEG,
                        85,
                        out
                    )
                    out.flush()
                }
                delay(200)
                val selectedImage = ImageResizer.readImageInfo(outputPath)
                HistoryDb(activity).insertRecord(
                    selectedImage.getName(), "",
                    fileSize.toString(),
                    0, 0,
                    selectedImage.getPath(),
                    selectedImage.getSize().toString(),
                    selectedImage.getWidth(),
                    selectedImage.getHeight()
                )
                ScreenUtils.shareFiles(activity, listOf(selectedImage.getPath()))
            }
            activity.binding.progressBar.visibility = View.GONE
            // Calling finish after starting ProcessActivity takes the cropper off the back stack,
            // so pressing back does not return to it.
            ScreenUtils.startActivity(activity, ProcessActivity::class.java)
            activity.finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_cropper, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_crop){
            // This only starts the crop; the result arrives through the listener set in onCreate.
            binding.cropImageView.getCroppedImageAsync()
        }
        return super.onOptionsItemSelected(item)
    }
}
