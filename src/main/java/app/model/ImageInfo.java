/*
 * Plain data holder: every field is read and written only through its matching getter and setter,
 * with no checks, copies or derived values, so an instance holds exactly what callers last set.
 * Fields that are never set keep Java defaults (null, 0, false), except the two text fields.
 */
package app.model;

import java.io.Serializable;

/**
 * A photo or video on the device. The old screens pass lists of these in an Intent, so it is
 * Serializable.
 */
public class ImageInfo implements Serializable {
    /**
     * name and path are separate fields; nothing here keeps name in step with the last part of
     * path.
     */
    private String name;
    private String path;
    private long size;
    private int width;
    private int height;
    private long date;
    private long duration;
    /**
     * durationText and sizeText start as empty strings, so reading either before its setter runs
     * returns "" rather than null.
     */
    private String durationText = "";
    private String sizeText = "";
    private boolean selected;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public String getDurationText() { return durationText; }
    public void setDurationText(String durationText) { this.durationText = durationText; }
    public String getSizeText() { return sizeText; }
    public void setSizeText(String sizeText) { this.sizeText = sizeText; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
