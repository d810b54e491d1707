package unnamed;

/**
 * Settings of the ad service asked by UCAD page directives.
 */
public final class UcadConfig {
    
    /**
     * Address of the ad service, from -Dad.url; empty means no ads are asked for.
     */
    public static String adUrl = System.getProperty("ad.url", "");
    
    /**
     * Number of UCAD directives on a page that may ask for an ad.
     */
    public static int maxAds = 2;
    
} // end-class UcadConfig
