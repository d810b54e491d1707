package unnamed;

/**
 * Holds the document charset; wraps string lists as frame requests.
 */
public final class ArrayUtil {
    
    private String charset;
    
    
    public ArrayUtil(String charset) {
        this.charset = charset;
    } // end ArrayUtil()
    
    
    /**
     * The charset the document is decoded with.
     */
    public String charset() {
        return charset;
    } // end-method charset()
    
    
    /**
     * Copies the strings into a new Object array.
     */
    public static Object[] wrap(String[] items) {
        Object[] result = new Object[items.length];
        
        System.arraycopy(items, 0, result, 0, items.length);
        return result;
    } // end-method wrap()
    
} // end-class ArrayUtil
