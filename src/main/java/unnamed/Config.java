package unnamed;

/**
 * Display settings of the browser: the colour palette, the image mode and paging.
 */
public final class Config {
    
    /**
     * Colours as 0xRRGGBB; 141 is the card text colour and 142 the link colour.
     */
    public static int[] palette = new int[143];
    
    /**
     * 0 makes image placeholders show the alt text.
     */
    public static int mode = 0;
    
    static {
        palette[141] = 0x202020;
        palette[142] = 0x1155cc;
    } // end-static
    
    
    /**
     * Whether numeric link texts are recorded as page links; set with -Dpaging=true.
     */
    public static boolean pagingEnabled() {
        return Boolean.getBoolean("paging");
    } // end-method pagingEnabled()
    
} // end-class Config
