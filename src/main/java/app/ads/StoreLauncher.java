package app.ads;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

public class StoreLauncher {

    /**
     * Shared by all callers and 0 until setStoreType changes it.
     */
    private static int storeType;

    public static int getStoreType() {
        return storeType;
    }

    public static void setStoreType(int type) {
        storeType = type;
    }

    /**
     * Open play store links
     */
    public static void openDeveloperPage(AppCompatActivity activity) {

        //To open the developer's page in the store
        try {
            Intent intent;

            if(storeType == 0) {
                // Opens a store search by publisher name rather than a single app page.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Studio"));
            } else {
                // The other store link is keyed on this app's own package name.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p="+
                        activity.getApplicationContext().getPackageName()+"&showAll=1"));
            }

            // NO_HISTORY keeps the store screen off the back stack once left; NEW_DOCUMENT opens
            // it as its own entry in recents.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            activity.startActivity(intent);

        } catch (Exception e) {
        }
    }

    public static void openAppPage(AppCompatActivity activity, String packageName) {
        try {

            Intent intent;

            if(storeType == 0) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            } else {
                // Same choice as openDeveloperPage, keyed on the packageName passed in.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p="+packageName));
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void openOwnAppPage(AppCompatActivity activity) {

        try {
            String packageName = activity.getApplicationContext().getPackageName();
            Intent intent;
            if(storeType == 0) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            } else {
               intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p="+packageName));
            }


            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void shareApp(AppCompatActivity activity, String msg) {

        try {

            // Null or empty text is replaced by a default that ends in a newline, so the link
            // starts on its own line.
            if (TextUtils.isEmpty(msg)) {
                msg = "Look at this awesome app\n";
            }

            String packageName = activity.getApplicationContext().getPackageName();
            String downloadLink;

            if(storeType == 0) {
                // Google Play gets an https link that opens in a browser too; the other store gets
                // its app scheme link.
                downloadLink = "https://play.google.com/store/apps/details?id=" + packageName;
            } else {
                downloadLink = "amzn://apps/android?p="+packageName;
            }

            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            // Message and link are joined with nothing between them, so a custom msg needs its own
            // trailing space or newline.
            i.putExtra(Intent.EXTRA_TEXT, msg + downloadLink);
            i.setType("text/plain");
            // No chooser is built; the system resolves the ACTION_SEND intent itself.
            activity.startActivity(i);

        } catch (Exception e) {
        }
    }
}
