/*
 * Resizes an image file and writes the result as a new JPEG in CompressUtils.compressedDirectory,
 * returning an ImageEntry with the new name, path, byte size and pixel size. resizeImage reads
 * only the bounds first, derives the target width and height from the ResizeType, then picks one
 * of two decode paths by how large the target is against the source. Both paths decode a reduced
 * bitmap, bring it to the exact target with scaleBitmap, and hand it to saveBitmap, which applies
 * the EXIF rotation, compresses, and recycles. readImageInfo builds the same kind of entry for an
 * unchanged file from its bounds and length.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import app.compress.CompressUtils;
import app.model.ImageEntry;

import com.cynenix.activity.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

public class ImageResizer {


    /**
     * Doubles the factor while both halved sides divided by it stay at or above the request, so
     * the decode is never smaller than requested. Example: 4000x3000 asked for 900x675 has halves
     * 2000x1500; factor 1 and 2 pass, at 4 the width gives 500 < 900, so 4 is returned and decodes
     * about 1000x750. Returns 1 when the source is within the request on both sides.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * data is a percent for PERCENTAGE and a pixel length for WIDTH or HEIGHT. The other side
     * follows the source aspect ratio and is truncated by the int cast. Example: 50 percent of
     * 4000x3000 gives 2000x1500. Returns null for a file that does not decode.
     */
    public static ImageEntry resizeImage(String filePath, int data, ResizeType type) {
        // calculate the required  width and height of the image

        int reqWidth = 0;
        int reqHeight = 0;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outHeight without allocating pixels, giving the
        // source size for the math below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        if (type == ResizeType.PERCENTAGE) {
            CompressUtils.log("TAG", "@@@@@ ResizeType.PERCENTAGE");
            //get %width
            reqWidth = (int) ( (data/100f) * (options.outWidth));
            //get height according to %width
            reqHeight = (int) ( (options.outHeight/ (float) options.outWidth) * reqWidth);


            CompressUtils.log("TAG", "@@@@@ options.outWidth : " + options.outWidth + "x" + options.outHeight);
            CompressUtils.log("TAG", "@@@@@ reqWidth : " + reqWidth + "x" + reqHeight);
        } else if (type == ResizeType.WIDTH) {
            CompressUtils.log("TAG", "@@@@@ ResizeType.WIDTH");
            reqWidth = data;
            // Example: WIDTH with data 800 on a 4000x3000 source gives 800 x (0.75 * 800) =
            // 800x600.
            reqHeight =  (int) ( (options.outHeight/ (float) options.outWidth) * reqWidth);
        } else if (type == ResizeType.HEIGHT) {
            CompressUtils.log("TAG", "@@@@@ ResizeType.HEIGHT");
            reqHeight = data;
            // Height is fixed here and the width follows: HEIGHT 600 on 4000x3000 gives 800x600.
            reqWidth = (int) ( (options.outWidth/ (float) options.outHeight) * reqHeight);
        }

        // Example on a 4000-wide source: 50 percent gives 2000, not over 2000, so it is sampled;
        // 60 percent gives 2400 and takes the scale path.
        if (reqWidth > options.outWidth/2) {
            return resizeWithScale(filePath, reqWidth, reqHeight);
        } else {
            return resizeWithSampling(filePath, reqWidth, reqHeight);
        }
    }

    public static ImageEntry readImageInfo(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        File file = new File(filePath);

        ImageEntry ie = new ImageEntry();
        ie.setName(file.getName());
        ie.setPath(filePath);
        ie.setSize(file.length());
        ie.setWidth(options.outWidth);
        ie.setHeight(options.outHeight);

        return ie;
    }

    private static ImageEntry resizeWithScale(String filePath, int reqWidth, int reqHeight) {
        CompressUtils.log("TAG", "@@@@@ resizeBitmapAbove50Percent");

        // calculate the scale
        int scale = 1;        // set this to 1 first
        // The budget is a pixel count, 2% of MyApplication.maxMemory, compared against width times
        // height below.
        final int IMAGE_MAX_SIZE = (int) (MyApplication.maxMemory * 0.02f);

        CompressUtils.log("TAG", "@@@@@@@@@ IMAGE_MAX_SIZE : " + IMAGE_MAX_SIZE);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        // Raises the factor until the area divided by its square fits the budget. Example:
        // 4000x3000 is 12,000,000 pixels against a 2,000,000 budget; scale 2 leaves 3,000,000,
        // scale 3 leaves about 1,333,333 and stops, then the decrement below decodes at 2.
        while ((options.outWidth * options.outHeight * (1 / Math.pow(scale, 2)) > IMAGE_MAX_SIZE)) {
            scale++;
        }
        CompressUtils.log("TAG", "@@@@@@@@@ scale = " + scale + ", orig-width: " + options.outWidth + ",orig-height: " + options.outHeight);

        if (scale > 1) {
            scale--;
            // scale to max possible inSampleSize that still yields an image
            // larger than target
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(filePath, options);

        } else {
            // When the full image already fits the budget it is decoded without sampling.
            bitmap = BitmapFactory.decodeFile(filePath);
        }
        // A file that does not decode gives no result.
        if (bitmap == null) return null;

        CompressUtils.log("TAG", "@@@@@ bitmap before scale : " + bitmap.getWidth() + "x" + bitmap.getHeight());
        bitmap = scaleBitmap(bitmap, reqWidth, reqHeight);
        CompressUtils.log("TAG", "@@@@@ bitmap after scale : " + bitmap.getWidth() + "x" + bitmap.getHeight());


        return saveBitmap(filePath, bitmap);
    }

    private static ImageEntry resizeWithSampling(String filePath, int reqWidth, int reqHeight) {

        CompressUtils.log("TAG", "@@@@@ resizeBitmapBelow50Percent");
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

        CompressUtils.log("TAG", "@@@@@ options.inSampleSize :: " + options.inSampleSize);

        // Decode bitmap with inSampleSize
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filePath, options);
        // A file that does not decode gives no result.
        if (bitmap == null) return null;

        CompressUtils.log("TAG", "@@@@@ bitmap before scale : " + bitmap.getWidth() + "x" + bitmap.getHeight());
        bitmap = scaleBitmap(bitmap, reqWidth, reqHeight);
        CompressUtils.log("TAG", "@@@@@ bitmap after scale : " + bitmap.getWidth() + "x" + bitmap.getHeight());


        return saveBitmap(filePath, bitmap);
    }



    private static Bitmap scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        // Scales only when both sides differ from the target; if either side already matches, the
        // bitmap is returned unchanged. The source is recycled since only the scaled copy is used
        // afterwards.
        if (reqWidth != bitmap.getWidth() && reqHeight != bitmap.getHeight()) {
            CompressUtils.log("TAG", "@@@@@@ resize again");
            Bitmap newBMP = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
            bitmap.recycle();
            bitmap = newBMP;
        }
        return bitmap;
    }




    private static ImageEntry saveBitmap(String filePath, Bitmap bitmap) {
        //************************************************* Check orientation and rotate the image

        try {
            // Orientation is read from the source file, not from the decoded bitmap; if reading
            // fails the bitmap is saved unrotated.
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            CompressUtils.log("TAG", "@@@@@@@@@ orientation :: " + orientation);

            if (orientation == ExifInterface.ORIENTATION_UNDEFINED || orientation == ExifInterface.ORIENTATION_NORMAL) {
                // Nothing
            } else {
                Matrix matrix = new Matrix();
                // Only the 90, 180 and 270 tags add a rotation; other non-normal tags still go
                // through createBitmap with an identity matrix. A 90 or 270 turn swaps width and
                // height, which then appear in the returned entry.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                }
                if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //************************************************* Save image

        String imageName = System.currentTimeMillis() + ".jpg";

        File myDir = new File(CompressUtils.compressedDirectory);
        // Creates the output folder and any missing parents before the stream opens.
        myDir.mkdirs();

        try (FileOutputStream out = new FileOutputStream(myDir.getAbsoluteFile() + "/" + imageName)) {
            // JPEG at quality 90, whatever the source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }


        ImageEntry ie = new ImageEntry();
        ie.setName(imageName);
        ie.setPath(myDir.getAbsoluteFile() + "/" + imageName);

        File savedFile = new File(myDir.getAbsoluteFile() + "/" + imageName);
        // Read after the stream has closed; if nothing was written, File.length gives 0.
        ie.setSize(savedFile.length());


        ie.setWidth(bitmap.getWidth());
        ie.setHeight(bitmap.getHeight());

        // Recycled only after width and height are read, since a recycled bitmap cannot be used.
        bitmap.recycle();

        CompressUtils.log("TAG", "@@@@@@@@@ success ===================== :: ");

        return ie;
    }


    /**
     * Selects how resizeImage reads its data argument: as a percent or as a pixel length.
     */
    public enum ResizeType {PERCENTAGE, WIDTH, HEIGHT}

}
