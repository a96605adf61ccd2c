package app.model;

import java.util.ArrayList;

/**
 * A folder of the device and the photos or videos it holds.
 */
public class FolderItem {
    private String name;
    private ArrayList<ImageInfo> images;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ArrayList<ImageInfo> getImages() { return images; }
    public void setImages(ArrayList<ImageInfo> images) { this.images = images; }
}
