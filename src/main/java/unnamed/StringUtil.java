package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * String, number, font and image helpers.
 */
public final class StringUtil {
    
    /**
     * A font by its size: 16 large, 0 medium, 8 small.
     */
    public static final class Font {
        
        private int size;
        
        
        public Font(int size) {
            this.size = size;
        } // end Font()
        
        
        public int getSize() {
            return size;
        } // end-method getSize()
        
    } // end-class Font
    
    
    /**
     * The UTF-8 bytes of s; null stays null.
     */
    public static byte[] toBytes(String s) {
        if (s == null) {
            return null;
        } // end-if
        
        return s.getBytes(StandardCharsets.UTF_8);
    } // end-method toBytes()
    
    
    /**
     * Whether s holds anything but white space.
     */
    public static boolean hasText(String s) {
        return (s != null) && (s.trim().length() > 0);
    } // end-method hasText()
    
    
    public static boolean isEmpty(String s) {
        return (s == null) || (s.length() == 0);
    } // end-method isEmpty()
    
    
    public static String valueOrEmpty(String s) {
        return (s == null) ? "" : s;
    } // end-method valueOrEmpty()
    
    
    /**
     * The number in s, or 0 when s holds none.
     */
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        } // end-try
    } // end-method parseInt()
    
    
    /**
     * Whether s is a non-empty run of digits.
     */
    public static boolean isNumeric(String s) {
        if (isEmpty(s)) {
            return false;
        } // end-if
        
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            } // end-if
        } // end-for i
        
        return true;
    } // end-method isNumeric()
    
    
    public static int parseNumber(String s) {
        return parseInt(s);
    } // end-method parseNumber()
    
    
    /**
     * Splits s at each occurrence of sep; empty parts are kept.
     */
    public static String[] split(String s, String sep) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        
        while ((end = s.indexOf(sep, start)) != -1) {
            parts.addElement(s.substring(start, end));
            start = end + sep.length();
        } // end-while
        
        parts.addElement(s.substring(start));
        
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    } // end-method split()
    
    
    public static boolean containsText(String s, String text) {
        return (s != null) && (s.indexOf(text) != -1);
    } // end-method containsText()
    
    
    public static int indexOf(String s, String text, int from) {
        return s.indexOf(text, from);
    } // end-method indexOf()
    
    
    /**
     * The font size the device shows text in by default.
     */
    public static String defaultFontSpec() {
        return "medium";
    } // end-method defaultFontSpec()
    
    
    /**
     * The font for a CSS font-size of small, medium or large; anything else is medium.
     */
    public static Font toFont(String spec) {
        if ("large".equals(spec)) {
            return new Font(16);
        } else if ("small".equals(spec)) {
            return new Font(8);
        } // end-if
        
        return new Font(0);
    } // end-method toFont()
    
    
    /**
     * The width of one character of the font in pixels.
     */
    public static int charWidth(Font font) {
        if (font.getSize() == 16) {
            return 16;
        } else if (font.getSize() == 8) {
            return 10;
        } // end-if
        
        return 12;
    } // end-method charWidth()
    
    
    public static void clearImage(ImageResource image) {
        image.src = null;
        image.alt = null;
        image.data = null;
    } // end-method clearImage()
    
    
    public static void setAltText(ImageResource image, String alt) {
        image.alt = alt;
    } // end-method setAltText()
    
} // end-class StringUtil
