/*
 * Callback the file tasks call once their background work ends.
 */
package app.filetask;

public interface ResultListener {
    void onFinished(String message);
}
