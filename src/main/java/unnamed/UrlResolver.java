package unnamed;

import java.net.URI;

/**
 * Resolves relative addresses and #card references as a browser does.
 */
public final class UrlResolver {
    
    /**
     * Resolves url against the frame's current URL; without one, url is returned as it is.
     */
    public static String resolve(FrameContext frame, String url) {
        if ((frame == null) || (frame.current == null)) {
            return url;
        } // end-if
        
        return resolveAgainst(frame.current.url, url);
    } // end-method resolve()
    
    
    /**
     * Resolves url against base, or against the frame when base is empty.
     */
    public static String resolveWithBase(FrameContext frame, String base, String url) {
        if (StringUtil.isEmpty(base)) {
            return resolve(frame, url);
        } // end-if
        
        return resolveAgainst(base, url);
    } // end-method resolveWithBase()
    
    
    /**
     * Resolves url against base; an address that is not a valid URI is returned as it is.
     */
    public static String resolveAgainst(String base, String url) {
        if ((base == null) || (url == null)) {
            return url;
        } // end-if
        
        try {
            return new URI(base).resolve(url).toString();
        } catch (Exception e) {
            return url;
        } // end-try
    } // end-method resolveAgainst()
    
} // end-class UrlResolver
