package app.model;

/**
 * An entry of the compressed-files list: path, size, width and height describe the original and
 * the output fields the compressed file. A result of ImageResizer describes the new file in name,
 * path, size, width and height.
 */
public class ImageEntry extends ImageInfo {
    private String id;
    private String outputPath;
    private long outputSize;
    private String outputSizeText;
    private int outputWidth;
    private int outputHeight;
    private boolean photo;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getOutputPath() { return outputPath; }
    public void setOutputPath(String outputPath) { this.outputPath = outputPath; }
    public long getOutputSize() { return outputSize; }
    public void setOutputSize(long outputSize) { this.outputSize = outputSize; }
    public String getOutputSizeText() { return outputSizeText; }
    public void setOutputSizeText(String outputSizeText) { this.outputSizeText = outputSizeText; }
    public int getOutputWidth() { return outputWidth; }
    public void setOutputWidth(int outputWidth) { this.outputWidth = outputWidth; }
    public int getOutputHeight() { return outputHeight; }
    public void setOutputHeight(int outputHeight) { this.outputHeight = outputHeight; }
    public boolean isPhoto() { return photo; }
    public void setPhoto(boolean photo) { this.photo = photo; }
}
