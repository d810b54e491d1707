package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a WML (XML) document and calls back for each start tag, end tag, text and comment; gives
 * each styled tag an element whose style the browser resolves by elementId.
 */
public abstract class TagHandler {
    
    private static final Pattern ATTRIBUTE = Pattern.compile(
            "([\\w:.-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
    private static final String[] ENTITIES = {"amp", "lt", "gt", "quot", "apos", "nbsp"};
    private static final String[] ENTITY_CHARS = {"&", "<", ">", "\"", "'", "\u00a0"};
    
    public BrowserContext browser;
    public FrameContext frame;
    public ArrayUtil charsetProvider;
    public RenderOptions options;
    
    /**
     * The innermost open element, an index in browser.styles; -1 when none is open.
     */
    public int elementId = -1;
    public boolean dirty = false;
    
    /**
     * Tag codes whose font-size sets browser.fontFace.
     */
    public int[] fontKeys = null;
    
    private StyleSheet sheet = null;
    private int[] plainKeys = null;
    private Hashtable attributes = new Hashtable();
    
    /**
     * The elementId to go back to at each open tag's end.
     */
    private Stack parents = new Stack();
    
    
    public TagHandler(BrowserContext browser, ArrayUtil charsetProvider, FrameContext frame,
            RenderOptions options) {
        this.browser = browser;
        this.charsetProvider = charsetProvider;
        this.frame = frame;
        this.options = options;
    } // end TagHandler()
    
    
    public abstract void onStartTag(String tagName, int tagCode);
    
    public abstract void onEndTag(String tagName, int tagCode);
    
    public abstract void onText(String text);
    
    /**
     * Called with the text of each comment.
     */
    public abstract void onSpecialUrl(String script);
    
    
    /**
     * The attribute of the tag being started, or null.
     */
    public String getAttribute(String name) {
        return (String) attributes.get(name);
    } // end-method getAttribute()
    
    
    public boolean hasAttribute(String name) {
        return attributes.containsKey(name);
    } // end-method hasAttribute()
    
    
    public int attributeCount() {
        return attributes.size();
    } // end-method attributeCount()
    
    
    /**
     * Forgets the open elements and attributes of the last document.
     */
    public void reset() {
        attributes.clear();
        parents.removeAllElements();
        elementId = -1;
        dirty = false;
    } // end-method reset()
    
    
    /**
     * Adds the css rules to the sheet used by the next parse; tags in keys take no style.
     */
    public void parse(StyleSheet sheet, int[] keys, String css) {
        sheet.parse(null, css, 0);
        this.sheet = sheet;
        this.plainKeys = keys;
    } // end-method parse()
    
    
    /**
     * Reads the document in the charset of charsetProvider and calls back for its parts.
     */
    public void parse(InputStream in) {
        String doc;
        
        try {
            doc = new String(in.readAllBytes(), charsetProvider.charset());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } // end-try
        
        int pos = 0;
        int n = doc.length();
        
        while (pos < n) {
            int lt = doc.indexOf('<', pos);
            
            if (lt == -1) {
                lt = n;
            } // end-if
            
            String text = doc.substring(pos, lt);
            
            if (text.trim().length() > 0) {
                onText(decode(text));
            } // end-if
            
            if (lt == n) {
                break;
            } // end-if
            
            if (doc.startsWith("<!--", lt)) {
                int end = doc.indexOf("-->", lt);
                
                end = (end == -1) ? n : end;
                onSpecialUrl(doc.substring(lt + 4, end).trim());
                pos = end + 3;
                continue;
            } // end-if
            
            // the tag ends at the first '>' outside quotes
            int gt = lt + 1;
            char quote = 0;
            
            while ((gt < n) && ((quote != 0) || (doc.charAt(gt) != '>'))) {
                char c = doc.charAt(gt);
                
                if ((quote == 0) && ((c == '"') || (c == '\''))) {
                    quote = c;
                } else if (c == quote) {
                    quote = 0;
                } // end-if
                
                gt++;
            } // end-while
            
            String tag = doc.substring(lt + 1, gt).trim();
            pos = gt + 1;
            
            if (tag.startsWith("?") || tag.startsWith("!")) {
                continue;
            } else if (tag.startsWith("/")) {
                endTag(tag.substring(1).trim());
            } else {
                boolean empty = tag.endsWith("/");
                
                if (empty) {
                    tag = tag.substring(0, tag.length() - 1);
                } // end-if
                
                String name = tag.split("\\s", 2)[0];
                startTag(name, tag.substring(name.length()));
                
                if (empty) {
                    endTag(name);
                } // end-if
            } // end-if
        } // end-while
    } // end-method parse()
    
    
    /**
     * Reads the attributes, opens the tag's element and calls onStartTag.
     */
    private void startTag(String name, String attrs) {
        int code = name.hashCode();
        
        attributes.clear();
        Matcher m = ATTRIBUTE.matcher(attrs);
        
        while (m.find()) {
            attributes.put(m.group(1), decode((m.group(3) != null) ? m.group(3) : m.group(4)));
        } // end-while
        
        parents.push(Integer.valueOf(elementId));
        
        if (!contains(plainKeys, code)) {
            Hashtable style = (elementId == -1) ? new Hashtable()
                    : new Hashtable((Hashtable) browser.styles.elementAt(elementId));
            
            if (sheet != null) {
                sheet.apply(name, style);
            } // end-if
            
            browser.styles.addElement(style);
            elementId = browser.styles.size() - 1;
            
            if (contains(fontKeys, code)) {
                browser.fontFace = StringUtil.toFont((String) style.get("font-size"));
            } // end-if
        } // end-if
        
        onStartTag(name, code);
    } // end-method startTag()
    
    
    /**
     * Calls onEndTag and goes back to the parent element.
     */
    private void endTag(String name) {
        onEndTag(name, name.hashCode());
        
        if (!parents.empty()) {
            elementId = ((Integer) parents.pop()).intValue();
        } // end-if
    } // end-method endTag()
    
    
    private static boolean contains(int[] keys, int code) {
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] == code) {
                    return true;
                } // end-if
            } // end-for i
        } // end-if
        
        return false;
    } // end-method contains()
    
    
    /**
     * Replaces the entities &amp; &lt; &gt; &quot; &apos; &nbsp; &#N; and &#xN;.
     */
    private static String decode(String s) {
        StringBuffer buff = new StringBuffer();
        int pos = 0;
        int amp;
        
        while ((amp = s.indexOf('&', pos)) != -1) {
            int semi = s.indexOf(';', amp);
            
            if (semi == -1) {
                break;
            } // end-if
            
            String name = s.substring(amp + 1, semi);
            String value = null;
            
            try {
                if (name.startsWith("#x")) {
                    value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
                } else if (name.startsWith("#")) {
                    value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
                } // end-if
            } catch (IllegalArgumentException e) {
                value = null;
            } // end-try
            
            for (int i = 0; i < ENTITIES.length; i++) {
                if (ENTITIES[i].equals(name)) {
                    value = ENTITY_CHARS[i];
                } // end-if
            } // end-for i
            
            buff.append(s, pos, amp).append((value == null) ? "&" : value);
            pos = (value == null) ? amp + 1 : semi + 1;
        } // end-while
        
        return buff.append(s.substring(pos)).toString();
    } // end-method decode()
    
} // end-class TagHandler
