package unnamed;

/**
 * Text trimming, session keys and the session's variables.
 */
public final class TextUtil {
    
    private static int lastKey = 0;
    
    
    /**
     * Trims white space from both ends; mode 2 (post field values) keeps inner white space, any
     * other mode collapses it to single spaces. The third argument is not used. Null stays null.
     */
    public static String trimText(String text, int mode, int unused) {
        if (text == null) {
            return null;
        } // end-if
        
        if (mode == 2) {
            return text.trim();
        } // end-if
        
        StringBuffer buff = new StringBuffer();
        boolean space = false;
        String trimmed = text.trim();
        
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            
            if (Character.isWhitespace(c)) {
                space = true;
            } else {
                if (space) {
                    buff.append(' ');
                } // end-if
                
                space = false;
                buff.append(c);
            } // end-if
        } // end-for i
        
        return buff.toString();
    } // end-method trimText()
    
    
    /**
     * A new non-zero session key; the encoding does not change it.
     */
    public static synchronized int nextKey(String encoding) {
        lastKey++;
        return lastKey;
    } // end-method nextKey()
    
    
    /**
     * The value of the variable in the session with this key, or null when there is no session.
     */
    public static String lookupVariable(int key, String name) {
        if (key == 0) {
            return null;
        } // end-if
        
        return (String) BrowserContext.variables.get(name);
    } // end-method lookupVariable()
    
} // end-class TextUtil
