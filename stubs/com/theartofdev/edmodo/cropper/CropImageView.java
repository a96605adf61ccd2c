// Stand-in for the image cropping library, which no registry here serves (see README).
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Stand-in for the image cropping library's view: shows an image and keeps a crop window, the
 * whole image inset by a tenth on each side. Loading and cropping run off the main thread and
 * report back on it.
 */
public class CropImageView extends ImageView {
    private Bitmap bitmap;
    private final Rect cropRect = new Rect();
    private OnSetImageUriCompleteListener setImageListener;
    private OnCropImageCompleteListener cropListener;

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        this.setImageListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.cropListener = listener;
    }

    public void setImageUriAsync(final Uri uri) {
        new Thread() {
            @Override
            public void run() {
                Bitmap loaded = null;
                Exception error = null;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    loaded = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = loaded;
                final Exception failure = error;
                post(new Runnable() {
                    @Override
                    public void run() {
                        bitmap = result;
                        if (result != null) {
                            setImageBitmap(result);
                            int dx = result.getWidth() / 10, dy = result.getHeight() / 10;
                            cropRect.set(dx, dy, result.getWidth() - dx, result.getHeight() - dy);
                        }
                        if (setImageListener != null)
                            setImageListener.onSetImageUriComplete(CropImageView.this, uri, failure);
                    }
                });
            }
        }.start();
    }

    /** Crops the shown image to the crop window; the result goes to the crop listener. */
    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        new Thread() {
            @Override
            public void run() {
                // With no image shown the crop fails and the result holds no bitmap.
                final Bitmap cropped = source == null ? null : Bitmap.createBitmap(source, cropRect.left,
                        cropRect.top, cropRect.width(), cropRect.height());
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (cropListener != null)
                            cropListener.onCropImageComplete(CropImageView.this, new CropResult(cropped));
                    }
                });
            }
        }.start();
    }
}
