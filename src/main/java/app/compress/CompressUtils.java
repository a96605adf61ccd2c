/*
 * Static helpers for the compressor: picking a decode sample size from orientation and a density
 * resource, converting and rounding sizes, formatting durations and byte counts for display,
 * keeping one serialized string in the app's private data3 file, and asking the media scanner to
 * index a file. The methods share no state, and the two public static lists live for the whole
 * process without being touched by any method here.
 */
package app.compress;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.DeviceUtils;

import app.model.ImageEntry;
import app.model.ImageInfo;

import com.midatec.imageresizer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CompressUtils {
    public static final String compressedDirectory = Environment.getExternalStorageDirectory() + "/Compressed files";
    public static ArrayList<ImageEntry> folders = new ArrayList<>();
    public static ArrayList<ImageInfo> items = new ArrayList<>();

    /**
     * Left-pads with one zero when the decimal form has a single character: 5 gives "05", while 12
     * stays "12".
     */
    private static String padTwoDigits(long value) {
        String strValue = "" + value;
        if (strValue.length() < 2) {
            return "0" + value;
        }

        return "" + value;
    }

    /**
     * Combines orientation with getDpiLevel: landscape gives 4 at level 1 and 5 at levels 2 or 3,
     * while portrait gives 3 at any of those levels.
     */
    public static int getSampleSize(Activity activity) {
        int sampleCalculation;
        int dpiLevel = getDpiLevel(activity);
        if(DeviceUtils.isLandscape()) {
            if(dpiLevel == 1) {
                sampleCalculation = 4;
            }
            else if(dpiLevel == 2 || dpiLevel == 3) {
                sampleCalculation = 5;
            }
            else {
                sampleCalculation = 2;
            }
        }
        else {
            if(dpiLevel == 1 || dpiLevel == 2 || dpiLevel == 3) {
                sampleCalculation = 3;
            }
            else {
                sampleCalculation = 2;
            }
        }
        return sampleCalculation;
    }

    // Maps the dpi_indicator resource ("1".."5") to a level from 1 to 3
    public static int getDpiLevel(Activity activity) {
        String indicator = activity.getResources().getString(R.string.dpi_indicator);
        int dpiValue = 2;
        if(indicator.equals("1") || indicator.equals("2") || indicator.equals("3")) {
            dpiValue = 1;
        }
        else if(indicator.equals("4")) {
            dpiValue = 2;
        }
        else if(indicator.equals("5")) {
            dpiValue = 3;
        }
        return dpiValue;
    }

    // Bits to megabytes: 9.537e-7 is roughly 1 / 2^20; the result is further divided by 8
    public static double toMegabytes(double bits) {
        // Example: 8,388,608 bits times 9.537e-7 is about 8.0, and the division by 8 below brings
        // it to about 1.0.
        double values = bits *  9.537 * Math.pow(10, -7);
        return values  / 8;
    }

    public static double roundTo(double number, int decimalPlace) {
        if (decimalPlace < 0) throw new IllegalArgumentException();
        // valueOf works from the double's decimal text, so 2.345 rounded to 2 places gives 2.35
        // under HALF_UP; a negative decimalPlace is rejected just above.
        BigDecimal bigDecimal = BigDecimal.valueOf(number).setScale(decimalPlace, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    public static String formatDuration(long milliSeconds) {
        // Anything under one second, negative input included, is shown as just "0".
        if(milliSeconds < 1000) {
            return "0";
        }
        // Trace for 3,725,000 ms: 3725 s gives 1 hour, (3725 - 3600) / 60 = 2 minutes and 3725 -
        // 3720 = 5 seconds, so "1:02:05"; 65,000 ms gives "01:05". Hours are never padded.
        long duration = milliSeconds / 1000;
        long hours = duration / 3600;
        long minutes = (duration - (3600 * hours)) / 60;
        long seconds = duration - ((3600 * hours) + (minutes * 60));

        if(hours == 0 ) {
            return  padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        }
        else {
            return  hours + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        }
    }

    public static String formatFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The integer part of log base 1024 picks the unit: 1,536,000 gives about 2.05, so index 2
        // (MB), and 1,536,000 / 1,048,576 = 1.46 prints as "1.5 MB".
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Returns the string last serialized by writeStoredString; a missing file, unreadable content
     * or a non-String object all end in an empty string, because every exception is caught.
     */
    public static String readStoredString(AppCompatActivity activity) {
        try {
            String purchaseCheck;
            File f = new File(activity.getFilesDir() + "/data3");
            if (f.exists()) {
                ObjectInputStream input = new ObjectInputStream(new FileInputStream(activity.getFilesDir() + "/data3"));
                purchaseCheck = (String) input.readObject();
                input.close();
                return purchaseCheck;
            }
        }
        catch (Exception ignored) {
        }

        return "";
    }

    /**
     * Overwrites the whole data3 file with one serialized string; exceptions are caught and
     * ignored, so the caller gets no signal about whether it was saved.
     */
    public static void writeStoredString(String purchasedStatus , AppCompatActivity activity) {
        try {
            ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(activity.getFilesDir() + "/data3"));
            output.writeObject(purchasedStatus);
            output.close();
        }
        catch (Exception exp) {
        }
    }

    public static void scanMediaFile(Context context, String path) {
        String[] paths = { path };

        // A null MIME type array lets the scanner infer the type from the file, and the completion
        // callback only passes the scanned path to log.
        MediaScannerConnection.scanFile(context, paths, null,
                (path1, uri) -> log("TAG", "@@@@@ scanned :: " + path1));
    }

    public static void log(String tag, String message) {
    }
}
