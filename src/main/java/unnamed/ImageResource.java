package unnamed;

/**
 * An image of the page: its source, alt text and, once the frame has loaded them, its bytes.
 */
public final class ImageResource {
    
    /**
     * Shown in place of images that are not loaded.
     */
    public static ImageResource placeholder = new ImageResource();
    
    public String src;
    public String alt;
    public byte[] data;
    
} // end-class ImageResource
