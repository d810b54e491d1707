package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The page model and the browser's state: the items of the page in order, its links, images and
 * element styles, and the WML variables of the session.
 */
public final class BrowserContext {
    
    /**
     * The session's WML variables by name.
     */
    public static Hashtable variables = new Hashtable();
    
    /**
     * The browser session.
     */
    public static final class Session {
        public int sessionKey = 0;
    } // end-class Session
    
    /**
     * A link's target and what it sends.
     */
    public static final class Link {
        public String url;
        public int method;
        public String charset;
        
        /**
         * Post fields and variables as {name, value} pairs.
         */
        public Vector postFields = new Vector();
        public Vector variables = new Vector();
    } // end-class Link
    
    public FrameContext frame;
    public String documentUrl;
    public Session sessionInfo = new Session();
    public String encoding;
    public StringUtil.Font fontFace;
    public int screenWidth = 240;
    
    /**
     * The position of the next item on the page.
     */
    public int offset = 0;
    
    public String title;
    
    /**
     * The page's items in order; each is an Object[] whose first entry names its kind.
     */
    public Vector items = new Vector();
    public Vector links = new Vector();
    public Vector images = new Vector();
    
    /**
     * Element styles by element id.
     */
    public Vector styles = new Vector();
    
    private Hashtable style = null;
    private Stack blocks = new Stack();
    private Stack nodes = new Stack();
    private Object[] select = null;
    private boolean paragraphOpen = false;
    
    
    private void add(Object[] item) {
        items.addElement(item);
        offset = items.size();
    } // end-method add()
    
    
    private static String text(byte[] bytes) {
        return (bytes == null) ? null : new String(bytes, StandardCharsets.UTF_8);
    } // end-method text()
    
    
    /**
     * The link with this id, or null for 0, -1 and unknown ids.
     */
    public Link link(int id) {
        if ((id <= 0) || (id > links.size())) {
            return null;
        } // end-if
        
        return (Link) links.elementAt(id - 1);
    } // end-method link()
    
    
    /**
     * Makes a link to url and returns its id, counted from 1; flags and owner are not used.
     */
    public int createLink(byte[] url, int method, int flags, byte[] charset, Object owner) {
        Link link = new Link();
        
        links.addElement(link);
        navigate(url, method, charset, links.size());
        return links.size();
    } // end-method createLink()
    
    
    /**
     * Sets the target of the link; method 1 is post.
     */
    public void navigate(byte[] url, int method, byte[] charset, int linkId) {
        Link link = link(linkId);
        
        if (link != null) {
            link.url = text(url);
            link.method = method;
            link.charset = text(charset);
        } // end-if
    } // end-method navigate()
    
    
    public void addPostField(byte[] name, byte[] type, byte[] value, int linkId) {
        Link link = link(linkId);
        
        if (link != null) {
            link.postFields.addElement(new String[] {text(name), text(value)});
        } // end-if
    } // end-method addPostField()
    
    
    public void addVariable(int linkId, byte[] name, byte[] value) {
        Link link = link(linkId);
        
        if (link != null) {
            link.variables.addElement(new String[] {text(name), text(value)});
        } // end-if
    } // end-method addVariable()
    
    
    /**
     * Places the link on the page with its text; kind is "wml:anchor" or "wml:do".
     */
    public void addLinkText(int linkId, String kind, String text, StringUtil.Font font) {
        add(new Object[] {"link", Integer.valueOf(linkId), kind, text, style});
    } // end-method addLinkText()
    
    
    public void setTitle(String title) {
        this.title = title;
    } // end-method setTitle()
    
    
    /**
     * Takes the style of the element for the items that follow.
     */
    public void bindElement(int id) {
        style = ((id >= 0) && (id < styles.size())) ? (Hashtable) styles.elementAt(id) : null;
    } // end-method bindElement()
    
    
    /**
     * Places a text field; kind 0 is text, 2 numeric and 3 password.
     */
    public void addTextField(int linkId, String name, Object label, String value, Object format,
            StringUtil.Font font, int rows, int maxLength, int x, int y, int kind,
            boolean readOnly) {
        add(new Object[] {"field", name, value, Integer.valueOf(maxLength),
                Integer.valueOf(kind), Boolean.valueOf(readOnly)});
    } // end-method addTextField()
    
    
    public void startSelect(int linkId, String name, StringUtil.Font font, boolean multiple) {
        select = new Object[] {"select", name, Boolean.valueOf(multiple), new Vector()};
        add(select);
    } // end-method startSelect()
    
    
    /**
     * Adds the option to the open select, if any.
     */
    public void addOption(int linkId, byte[] text, byte[] value, byte[] onpick,
            boolean selected) {
        if (select != null) {
            ((Vector) select[3]).addElement(new Object[] {text(text), text(value), text(onpick),
                    Boolean.valueOf(selected), Integer.valueOf(linkId)});
        } // end-if
    } // end-method addOption()
    
    
    public void endSelect(int linkId) {
        select = null;
    } // end-method endSelect()
    
    
    /**
     * Places an image and returns its id, an index in images.
     */
    public int addImage(byte[] src, byte[] alt, Object image) {
        return addImageLink(0, null, null, src, alt, 0, 0, false);
    } // end-method addImage()
    
    
    /**
     * Places an image that runs the link and returns its id.
     */
    public int addImageLink(int linkId, byte[] fits, Object image, byte[] src, byte[] alt,
            int width, int height, boolean scale) {
        ImageResource resource = new ImageResource();
        
        resource.src = text(src);
        resource.alt = text(alt);
        images.addElement(resource);
        add(new Object[] {"img", resource, Integer.valueOf(linkId)});
        return images.size() - 1;
    } // end-method addImageLink()
    
    
    /**
     * Opens a node: a link to target, or "img" for an image of its own.
     */
    public void startNode(String target, String confirm) {
        nodes.push(target);
        add(new Object[] {"node", target, confirm});
    } // end-method startNode()
    
    
    public void endNode() {
        if (!nodes.empty()) {
            nodes.pop();
            add(new Object[] {"/node"});
        } // end-if
    } // end-method endNode()
    
    
    /**
     * The target of the open node, or null.
     */
    public byte[] currentLinkData() {
        return nodes.empty() ? null : StringUtil.toBytes((String) nodes.peek());
    } // end-method currentLinkData()
    
    
    public void addText(char[] chars) {
        add(new Object[] {"text", new String(chars), style});
    } // end-method addText()
    
    
    /**
     * Draws a horizontal rule.
     */
    public void horizontalRule() {
        add(new Object[] {"hr"});
    } // end-method horizontalRule()
    
    
    public void endLine() {
        add(new Object[] {"br"});
    } // end-method endLine()
    
    
    public void openParagraph() {
        paragraphOpen = true;
        add(new Object[] {"p"});
    } // end-method openParagraph()
    
    
    /**
     * Closes the open paragraph; does nothing when none is open.
     */
    public void closeParagraph() {
        if (paragraphOpen) {
            paragraphOpen = false;
            add(new Object[] {"/p"});
        } // end-if
    } // end-method closeParagraph()
    
    
    public void pushBlock(BlockState block) {
        blocks.push(block);
    } // end-method pushBlock()
    
    
    /**
     * Starts laying out the last pushed block.
     */
    public void beginBlock() {
        add(new Object[] {"block", blocks.peek()});
    } // end-method beginBlock()
    
    
    /**
     * Empties the page.
     */
    public void clear() {
        title = null;
        items.removeAllElements();
        links.removeAllElements();
        images.removeAllElements();
        styles.removeAllElements();
        offset = 0;
    } // end-method clear()
    
    
    /**
     * Forgets the open blocks, nodes, select and paragraph and the bound style.
     */
    public void resetLayout() {
        blocks.removeAllElements();
        nodes.removeAllElements();
        select = null;
        paragraphOpen = false;
        style = null;
    } // end-method resetLayout()
    
} // end-class BrowserContext
