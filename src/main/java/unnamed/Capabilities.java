package unnamed;

/**
 * What the screen can do by itself.
 */
public final class Capabilities {
    
    /**
     * Whether the screen's text field applies WML input formats itself; the text view does not.
     */
    public static boolean supportsFormat() {
        return false;
    } // end-method supportsFormat()
    
} // end-class Capabilities
