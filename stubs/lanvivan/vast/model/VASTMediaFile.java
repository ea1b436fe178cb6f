package lanvivan.vast.model;

/**
 * Stand-in for the VAST library's media file (not served by any registry here): one MediaFile
 * element of a linear ad.
 */
public class VASTMediaFile {

    private final String url;
    private final String type;
    private final int width;
    private final int height;

    public VASTMediaFile(String url, String type, int width, int height) {
        this.url = url;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return type + " " + width + "x" + height + " " + url;
    }
}
