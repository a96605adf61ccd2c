package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.GlideReset;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host side of the tests: registers the Android system stand-ins, makes real media files and
 * waits for the app's background work.
 */
public final class Host {
    private Host() {
    }

    /** Registers the MediaStore and external storage documents stand-ins. */
    public static void install() {
        try {
            // the app caches its preferences and storage roots in statics, which outlive a test's app
            java.lang.reflect.Field prefs = app.ads.StorageHelper.class.getDeclaredField("prefs");
            prefs.setAccessible(true);
            prefs.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        Robolectric.setupContentProvider(HostDocuments.class, HostDocuments.AUTHORITY);
    }

    public static void tearDown() {
        GlideReset.tearDown();
    }

    public static File external(String relativePath) {
        return new File(Environment.getExternalStorageDirectory(), relativePath);
    }

    /** A real JPEG of the given size under external storage. */
    public static File jpeg(String relativePath, int width, int height, long modified) throws Exception {
        File file = external(relativePath);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /** A real MP4 test pattern made with ffmpeg; MediaMetadataRetriever answers with its bitrate and duration. */
    public static File video(String relativePath, int seconds, int kbps) throws Exception {
        File file = external(relativePath);
        file.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "" + seconds,
                "-c:v", "libx264", "-b:v", kbps + "k", "-pix_fmt", "yuv420p", file.getPath());
        registerMetadata(file);
        return file;
    }

    public static void registerMetadata(File file) throws Exception {
        String[] probe = run("ffprobe", "-v", "error", "-show_entries", "format=bit_rate,duration", "-of", "csv=p=0",
                file.getPath()).trim().split(",");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                "" + Math.round(Double.parseDouble(probe[0]) * 1000));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, probe[1]);
    }

    /** The bit rate ffprobe reads from a file, in bits per second. */
    public static long bitrate(File file) throws Exception {
        return Long.parseLong(run("ffprobe", "-v", "error", "-show_entries", "format=bit_rate", "-of", "csv=p=0",
                file.getPath()).trim());
    }

    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) out.append(line).append('\n');
        }
        if (process.waitFor() != 0) throw new IllegalStateException(String.join(" ", command) + "\n" + out);
        return out.toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for background work that posts back to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** Taps a toolbar item as a user does: through the toolbar's menu, so the activity sees it first. */
    public static void tapMenu(android.app.Activity activity, int itemId) {
        idle();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(com.midatec.imageresizer.R.id.my_awesome_toolbar)).getMenu();
        android.view.MenuItem item = menu.findItem(itemId);
        if (item == null || !item.isVisible()) throw new AssertionError("no such item on the toolbar: " + item);
        menu.performIdentifierAction(itemId, 0);
        idle();
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The laid-out cell of a list at the position. */
    public static View cell(androidx.recyclerview.widget.RecyclerView list, int position) {
        int width = list.getWidth() > 0 ? list.getWidth() : 720;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Empties the app's output folder, which outlives a test. */
    public static void clearCompressed() {
        File[] files = new File(app.compress.CompressUtils.compressedDirectory).listFiles();
        if (files != null) for (File file : files) file.delete();
    }

    /** Compresses a photo with the app's resizer and records it as the compress screen does. */
    public static File compressed(android.content.Context context, File original, int percent, long modified) throws Exception {
        Thread.sleep(2);
        app.model.ImageEntry out = app.ads.ImageResizer.resizeImage(original.getPath(), percent, app.ads.ImageResizer.ResizeType.PERCENTAGE);
        BitmapFactoryBounds bounds = new BitmapFactoryBounds(original);
        new app.compress.HistoryDb(context).insertRecord(out.getName(), original.getPath(), "" + original.length(),
                bounds.width, bounds.height, out.getPath(), "" + out.getSize(), out.getWidth(), out.getHeight());
        File file = new File(out.getPath());
        file.setLastModified(modified);
        return file;
    }

    /** A file's picture size. */
    public static final class BitmapFactoryBounds {
        public final int width, height;

        public BitmapFactoryBounds(File file) {
            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(file.getPath(), options);
            width = options.outWidth;
            height = options.outHeight;
        }
    }

    /** The rows of the app's history, one "column=value" list each. */
    public static List<String> history(android.content.Context context) {
        List<String> rows = new ArrayList<>();
        android.database.sqlite.SQLiteDatabase db = new app.compress.HistoryDb(context).dbHelper.getReadableDatabase();
        try (android.database.Cursor c = db.rawQuery("select * from data_table", null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : " ").append(c.getColumnName(i)).append('=').append(c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** The visible TextView (or Button) under a view that shows the text. */
    public static TextView withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Draws a laid-out view into a PNG. */
    public static void screenshot(View view, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
