/*
 * Turns parsed markup events into calls on a BrowserContext, building the text, links, form
 * fields, selects, images and deferred event tasks of one card. onStartTag and onEndTag choose
 * their action from an integer tag code, and most branches do nothing unless cardActive is set. A
 * card start sets it when its id equals baseUrl, or for any card when baseUrl is null;
 * eventSentinel lets several tags work inside a template section. callbackId holds the link id
 * made by an opening tag (anchor, onevent, do), so nested go, prev, setvar, postfield and option
 * tags attach to that link until the closing tag clears it. loadCard sets baseUrl, prepares the
 * layout and styles and hands the stream to the inherited parse, while reset clears per-page state
 * between documents.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class WmlFormHandler extends TagHandler {
    
    /**
     * -1 means no card is active. A card start that matches baseUrl sets it to 1, and the matching
     * card end sets it back to -1; nearly every branch tests it before touching the browser.
     */
    private int cardActive = -1;
    /**
     * Stays -1 until a timer tag inside an active card parses; then it holds the attribute value
     * divided by 10 (integer division). reset() sets it back to -1.
     */
    public long timerDelay = -1;
    
    /**
     * Numbers options that lack a value attribute, so three such options in one select get "1",
     * "2" and "3"; the select end sets it back to 0.
     */
    private int valueCounter = 0;
    private int lowestPageNumber = 999;
    
    /**
     * Link data of the open <a> element, taken from browser.currentLinkData(). It is non-null only
     * between the start and end of an <a> with an href inside an active card. onText uses it for
     * page-number links, and the image branch uses it to skip the wrapping "img" node.
     */
    private byte[] linkData = null;
    
    /**
     * True between an anchor start and end inside an active card; onText then buffers text in
     * anchorText instead of rendering it.
     */
    private boolean inAnchor = false;
    /**
     * Each text chunk inside an anchor replaces the previous one, so only the latest chunk before
     * a flushAnchor() call is written as link text.
     */
    private String anchorText = null;
    
    /**
     * Link id from browser.createLink for the tag that is currently open; 0 means no link. The end
     * tags of anchor, onevent, do and option set it back to 0 when they finish with it.
     */
    private int callbackId = 0;
    
    /**
     * Card id chosen by loadCard(); null lets every card in the document become active.
     */
    private String baseUrl = null;
    
    /**
     * Non-null only between the start and end of <template>; lets several tags act outside an
     * active card.
     */
    private Object eventSentinel = null;
    /**
     * Task created at an onevent start from its type attribute. Mode 1 makes setVariable() write
     * directly to BrowserContext.variables. At the onevent end it is either attached to the open
     * option or queued, and in both cases it is cleared.
     */
    private PendingTask pendingEvent = null;
    /**
     * Name-to-value map of the inputs and selects seen while a card is active; created on first
     * use and cleared by reset().
     */
    private Hashtable pageVariables = null;
    
    /**
     * Maps each select's iname to its trimmed ivalue, or to "" when ivalue is empty; filled only
     * while a card is active.
     */
    private Hashtable selectDefaults = null;
    /**
     * Queued card and onevent tasks, null until the first addTask(). A card's own events come
     * first in the fixed order ontimer, onenterforward, onenterbackward, and onevent tasks follow
     * in document order.
     */
    public Vector deferredTasks = null;
    
    /**
     * True between a select start and end inside an active card; onText stores text as optionText
     * instead of rendering it, and option starts record their values.
     */
    private boolean inSelect = false;
    /**
     * Taken from the name attribute, else from iname, else "". At the select end it is stored with
     * selectValue in BrowserContext.variables when both have text.
     */
    private String selectName = null;
    private String selectValue = null;
    /**
     * optionKey and optionDefault hold iname and the trimmed ivalue; optionDefault is compared
     * with each option's 1-based position to pick the default.
     */
    private String optionKey = null;
    private String optionDefault = null;
    /**
     * When true, an option is never selected by matching selectValue; only the ivalue position
     * match can select it.
     */
    private boolean multipleSelect = false;
    /**
     * One Object[4] per completed option: text, value bytes, resolved onpick URL and any event
     * task attached to that option.
     */
    private Vector optionList = null;
    
    /**
     * Set at an option start inside a select and cleared when the option completes; while set, an
     * onevent end hands its task to the option instead of queuing it.
     */
    private boolean optionPending = false;
    private String optionValue = null;
    private String optionOnpickScript = null;
    private String optionText = null;
    /**
     * Event task that an onevent inside the current option produced; it goes into the option's
     * entry and is cleared at the option end.
     */
    private PendingTask pendingOption = null;
    
    /**
     * doTaskPending is set only when a do start passes its checks, so the do end writes the label
     * only for tags that really began. doLabel is the label attribute when present, otherwise the
     * type.
     */
    private boolean doTaskPending = false;
    private String doLabel = null;
    
    /**
     * Number of text chunks a block may hold before a line break starts a new block; it stays at
     * Integer.MAX_VALUE until a card start computes it.
     */
    private int maxLines = Integer.MAX_VALUE;
    /**
     * One int[1] counter per open paragraph. onText adds 1 to the top counter, startBlock() sets
     * it to 0, and the paragraph end pops it.
     */
    private Stack blockStack = null;
    
    /**
     * Shared by every instance and built lazily by the first constructor call.
     */
    private static StyleSheet styleSheet = null;
    
    /**
     * Tag codes passed with the style sheet to the inherited parse in loadCard(); six of the eight
     * also appear as cases in onStartTag.
     */
    private static int[] styleKeys = {
        117846, 3347973, -1321546630, 110364485, 3198432, 3152, -905767035,
        2009099354};
    
    
    /**
     * Assigned to the inherited fontKeys before the stream is parsed; both codes are also cases in
     * onStartTag.
     */
    private static int[] fontSizeKeys = {
        3046160, 112};
    /**
     * Counts UCAD scripts that reached the limit check in onSpecialUrl(); reset() sets it back to
     * 0.
     */
    private byte ucadCount = 0;
    
    
    public WmlFormHandler(BrowserContext browser,
    		ArrayUtil charsetProvider,
    		FrameContext frame,
    		RenderOptions options) {
        
        super(browser, charsetProvider, frame, options);
        
        // Only the first handler builds the sheet; later handlers reuse it, with the card and link
        // colours taken from Config.palette at that moment.
        if (styleSheet == null) {
            
            StringBuffer buff = new StringBuffer();
            
            /* global styles */
            buff.append("*{line-height:1.2}");
            buff.append("p {margin: 5px 0px}");
            buff.append("strong, b {font-weight:bold}");
            buff.append("u {text-decoration:underline}");
            buff.append("input,select,textarea {margin:2px 1px}");
            
            /* wml specific styles */
            buff.append("card {color:#")
                    .append(Integer.toHexString(Config.palette[141])).append("}");
            
            /* links */
            buff.append("a {color:#")
                    .append(Integer.toHexString(Config.palette[142]))
                    .append("}");
            
            styleSheet = new StyleSheet();
            // The assembled rules are parsed once into the shared sheet, here with a null first
            // argument and 0 as the last.
            styleSheet.parse(null, buff.toString(), 0);
        } // end-if
        
    } // end WmlFormHandler()
    
    
    /**
     * Action depends on tagCode alone; a code with no case falls to default and does nothing.
     */
    public final void onStartTag(String tagName, int tagCode) {
        switch (tagCode) {
            // Reads the name and value attributes and either stores them or attaches them to the
            // current link; see setVariable().
            case -905767035:
                setVariable();
                
                break;
            
            case 110364485:
                parseTimer();
                
                break;
            
            case -1321546630:
                // A fresh object marks the template scope; the matching end tag draws a horizontal
                // rule and clears it.
                eventSentinel = new Object();
                
                break;
            
            // Anchor start: inside an active card it marks inAnchor and creates a bare "ext:"
            // link. Nested go, prev, setvar and postfield tags attach to this link id, and the
            // buffered text is written by flushAnchor().
            case -1413299531: {
                WmlFormHandler handler = this;
                
                if (cardActive != -1) {
                    handler.inAnchor = true;
                    handler.callbackId = handler.browser.createLink(
                            StringUtil.toBytes("ext:"), 0, 0, null,
                            null);
                } // end-if
                
                break;
            }
            
            
            case -1320208357: { // <onevent>
                WmlFormHandler handler = this;
                
                if (cardActive != -1) {
                    String type = handler.getAttribute("type");
                    
                    // An onevent with no type is ignored without creating a link, so pendingEvent
                    // stays null and the end tag returns early.
                    if ((type == null) || (type.length() == 0)) {
                        return;
                    } // end-if
                    
                    // set up callback link for events
                    handler.callbackId = handler.browser.createLink(
                            StringUtil.toBytes("ext:"), 0, 0, null,
                            null);
                    handler.pendingEvent = new PendingTask(type);
                } // end-if
                
                break;
            }
            
            // Option start: records the option's value and resolved onpick URL while inside a
            // select. An option without onpick gets "" as its script.
            case -1010136971: {
                WmlFormHandler handler = this;
                
                if (cardActive != -1) {
                    String onpick = "";
                    String script = handler.getAttribute("onpick");
                    
                    if (StringUtil.hasText(script)) {
                        onpick = UrlResolver.resolveWithBase(
                                handler.browser.frame,
                                handler.browser.documentUrl, script);
                    } // end-if
                    
                    String value = handler.getAttribute("value");
                    
                    // options without a value are numbered
                    if (StringUtil.isEmpty(value)) {
                        handler.valueCounter++;
                        value = String.valueOf(handler.valueCounter);
                    } // end-if
                    
                    // The trimmed value is kept even when trimming leaves it empty; outside a
                    // select it is discarded.
                    String trimmed = TextUtil.trimText(value, 1, 0);
                    
                    if (handler.inSelect) {
                        handler.optionPending = true;
                        handler.optionValue = trimmed;
                        handler.optionOnpickScript = onpick;
                    } // end-if
                } // end-if
                
                break;
            }
            
            // Input start: builds a text field in an active card. The value comes, in falling
            // priority, from the session lookup, the trimmed value attribute,
            // BrowserContext.variables under the field name, and finally "".
            case 100358090: {
                WmlFormHandler handler = this;
                
                if (cardActive != -1) {
                    
                    int count = handler.attributeCount();
                    
                    // An input without attributes creates no field.
                    if (count <= 0) {
                        return;
                    } // end-if
                    
                    int inputType = 0;
                    // Maximum length defaults to 8 * 1024 = 8192 characters unless maxlength has
                    // text, which is then parsed.
                    int maxLength = 8 * 1024;
                    boolean readOnly = false;
                    
                    String name = handler.getAttribute("name");
                    String value = handler.getAttribute("value");
                    
                    String type = handler.getAttribute("type");
                    
                    String tmp = handler.getAttribute("disabled");
                    
                    // Only the exact lowercase "true" makes the field read-only.
                    if ("true".equals(tmp)) {
                        readOnly = true;
                        tmp = null;
                    } // end-if
                    
                    tmp = handler.getAttribute("maxlength");
                    
                    if (StringUtil.hasText(tmp)) {
                        maxLength = StringUtil.parseInt(tmp);
                    } // end-if
                    
                    tmp = handler.getAttribute("format");
                    
                    // set number-only input
                    if (!Capabilities.supportsFormat()) {
                        if (StringUtil.hasText(tmp)) {
                            if (tmp.indexOf('N') != -1) {
                                inputType = 2;
                            } // end-if
                        } // end-if
                    } // end-if
                    
                    // Trimmed text replaces the raw value only when it still has text.
                    tmp = TextUtil.trimText(value, 1,
                            0);
                    
                    if (StringUtil.hasText(tmp)) {
                        value = tmp;
                    } // end-if
                    
                    if (StringUtil.isEmpty(value)) {
                        value = (String) BrowserContext.variables.get(name);
                        value = StringUtil.valueOrEmpty(value);
                    } // end-if
                    
                    // "password" sets type 3 after the format check, so it replaces a numeric
                    // type.
                    if ("password".equals(type)) {
                        inputType = 3;
                    } // end-if
                    
                    // make sure we have a session key
                    if (handler.browser.sessionInfo.sessionKey == 0) {
                        (handler.browser.sessionInfo)
                                .sessionKey = TextUtil.
                                        nextKey((handler.
                                                browser.
                                                encoding));
                    } // end-if
                    
                    // A value stored under the session key and field name takes priority over the
                    // value found above.
                    String temp = TextUtil.lookupVariable(
                            (handler.browser.sessionInfo)
                                    .sessionKey, name);
                    
                    if (StringUtil.hasText(temp)) {
                        value = temp;
                    } // end-if
                    
                    // tell the browser to create the text
                    // field
                    handler.browser.bindElement(handler.elementId);
                    
                    handler.browser.addTextField(handler.callbackId, name, null,
                            value, null,
                            (handler.browser.
                            fontFace),
                            1,
                            maxLength, -1,
                            1,
                            inputType, readOnly);
                    
                    // The final value is recorded in pageVariables, which only happens while a
                    // card is active.
                    handler.putVariable(name, value);
                } // end-if
                
                break;
            }
            
            // Post-field start: in an active card or a template it adds a name/value pair to the
            // current link. The value is trimmed with mode 2, and no field is added when
            // callbackId is -1.
            case 2009099354: {
                WmlFormHandler handler = this;
                
                int count = handler.attributeCount();
                
                if ((count > 0) && ((handler.cardActive != -1)
                        || (handler.eventSentinel != null))) {
                    String name = handler.getAttribute("name");
                    
                    String value = TextUtil.trimText(handler.getAttribute(
                            "value"), 2,
                            0);
                    
                    if (handler.callbackId != -1) {
                        handler.browser.addPostField(StringUtil.toBytes(name), null,
                                StringUtil.toBytes(value), handler.callbackId);
                    } // end-if
                } // end-if
                
                break;
            }
            
            
            // Affects only an onevent task that is open at this point; without one the tag has no
            // effect.
            case 1085444827:
                if ((cardActive != -1) || (eventSentinel != null)) {
                    // variables set inside this task go straight to storage
                    if (pendingEvent != null) {
                        pendingEvent.mode = 1;
                    } // end-if
                } // end-if
                
                break;
            
            
            // Card start: builds up to three event tasks from ontimer, onenterforward and
            // onenterbackward. Each task gets a link to its script resolved against the frame and
            // encoded with the current charset.
            case 3046160: { // <card>
                WmlFormHandler handler = this;
                
                PendingTask[] cardEvents = new PendingTask[3];
                
                String tmp = handler.getAttribute("ontimer");
                if (StringUtil.hasText(tmp)) {
                    cardEvents[0] = new PendingTask("ontimer");
                    String script = UrlResolver.resolve(
                            (handler.browser.
                            frame), tmp);
                    
                    int id = handler.browser.createLink(StringUtil.toBytes(script), 0,
                            0,
                            StringUtil.toBytes(handler.charsetProvider.charset()), null);
                    cardEvents[0].taskId = id;
                } // end-if
                
                tmp = handler.getAttribute("onenterforward");
                if (StringUtil.hasText(tmp)) {
                    cardEvents[1] = new PendingTask("onenterforward");
                    String script = UrlResolver.resolve(
                            (handler.browser.
                            frame), tmp);
                    
                    int id = handler.browser.createLink(StringUtil.toBytes(script), 0,
                            -1,
                            StringUtil.toBytes(handler.charsetProvider.charset()), null);
                    cardEvents[1].taskId = id;
                } // end-if
                
                tmp = handler.getAttribute("onenterbackward");
                if (StringUtil.hasText(tmp)) {
                    cardEvents[2] = new PendingTask("onenterbackward");
                    String script = UrlResolver.resolve(
                            (handler.browser.
                            frame), tmp);
                    
                    int id = handler.browser.createLink(StringUtil.toBytes(script), 0,
                            -1,
                            StringUtil.toBytes(handler.charsetProvider.charset()), null);
                    cardEvents[2].taskId = id;
                } // end-if
                
                String id = handler.getAttribute("id");
                String title = handler.getAttribute("title");
                
                // The card becomes active when no card id was requested or the id matches; its
                // title is set only then.
                if ((handler.baseUrl == null) || handler.baseUrl.equals(id)) {
                    handler.cardActive = 1;
                    // set the card title
                    handler.browser.setTitle(title);
                } // end-if
                
                // store the events
                for (int x = 0; x < cardEvents.length; x++) {
                    PendingTask temp = cardEvents[x];
                    
                    if (temp != null) {
                        handler.addTask(temp);
                    } // end-if
                    
                    cardEvents[x] = null;
                } // end-for x
                
                int charWidth = StringUtil.charWidth(handler
                        .browser.fontFace);
                
                // Example: a 240-pixel screen and a character width of 12 give 20, doubled to 40
                // text chunks per block; a width of zero throws ArithmeticException.
                handler.maxLines = handler.browser.screenWidth / charWidth;
                handler.maxLines = handler.maxLines << 1;
                
                break;
            }
            
            
            // Do start: needs attributes and either an active card or a template. It creates the
            // link that nested go, prev and setvar tags attach to.
            case 3211: { // <do>
                WmlFormHandler handler = this;
                
                
                int count = handler.attributeCount();
                
                
                if ((count <= 0)
                        || ((handler.cardActive == -1)
                        && (handler.eventSentinel == null))) {
                    return;
                } // end-if
                
                String actText = null;
                String tmp = handler.getAttribute("type");
                
                if (handler.hasAttribute("label")) {
                    actText = handler.getAttribute("label");
                } // end-if
                
                // Without a label attribute the type text is shown; for example type "accept" and
                // no label give the label "accept".
                if (actText == null) {
                    actText = tmp;
                } // end-if
                
                handler.doTaskPending = true;
                handler.doLabel = actText;
                
                String callback = "ext:";
                
                // Only the type "refresh" gets the special "ext:refresh" link; every other type
                // gets a bare "ext:" link.
                if ("refresh".equals(tmp)) {
                    callback = "ext:refresh";
                } // end-if
                
                handler.callbackId =
                        handler.browser.createLink(StringUtil.toBytes(callback), 0, 0, null,
                        null);
                break;
            }
            
            // Go start: allowed inside an active card, a template or an anchor, and only with
            // attributes. It sends the resolved href to the browser under the current callbackId.
            case 3304: { // <go>
                WmlFormHandler handler = this;
                
                if (((handler.cardActive != -1) || (handler.eventSentinel != null)
                        || handler.inAnchor)
                        && (handler.attributeCount() > 0)) {
                    String url = handler.getAttribute("href");
                    
                    url = UrlResolver.resolveWithBase((handler.browser.frame),
                            handler.browser.documentUrl, url);
                    
                    String tmp = handler.getAttribute("method");
                    String enc = handler.getAttribute(
                            "accept-charset");
                    
                    // Without accept-charset the document charset from charsetProvider is used.
                    if (StringUtil.isEmpty(enc)) {
                        enc = handler.charsetProvider.charset();
                    } // end-if
                    
                    // A method of "post" in any letter case gives 1; anything else, including a
                    // missing method, gives 0.
                    byte method = (byte) ("post".equalsIgnoreCase(tmp)
                            ? 1 : 0);
                    
                    byte[] urlBytes = StringUtil.toBytes(url);
                    byte[] encBytes = StringUtil.toBytes(enc);
                    
                    handler.browser.navigate(urlBytes, method, encBytes,
                            handler.callbackId);
                } // end-if
                
                break;
            }
            
            // Horizontal rule start: draws a rule bound to the current element, only inside an
            // active card.
            case 3338: { // <hr>
                WmlFormHandler handler = this;
                
                if (cardActive == -1) {
                    return;
                } // end-if
                
                handler.browser.bindElement(handler.elementId);
                handler.browser.horizontalRule();
                
                break;
            }
            
            
            // Line break start: inside an active card it flushes buffered anchor text, ends the
            // line and may start a new block.
            case 3152: { // <br>
                WmlFormHandler handler = this;
                
                if (cardActive == -1) {
                    return;
                } // end-if
                
                // Flushing first puts buffered anchor text before the break; flushAnchor() itself
                // does nothing outside an anchor.
                if (handler.callbackId != -1) {
                    handler.flushAnchor();
                } // end-if
                
                handler.browser.endLine();
                
                // start a new block once the current one holds too many lines
                boolean morePage = false;
                
                // Example: with maxLines 40, the break that follows the 40th text chunk in a
                // paragraph closes it and starts a block whose counter is 0 again.
                if ((handler.blockStack != null) && !handler.blockStack.empty()) {
                    int[] blockState = (int[]) handler.
                            blockStack.peek();
                    
                    if (blockState[0] >= handler.maxLines) {
                        morePage = true;
                    } // end-if
                    
                } // end-if
                
                if (morePage) {
                    handler.browser.closeParagraph();
                    handler.startBlock();
                } // end-if
                
                break;
            }
            
            
            // Image start: inside an active card with a non-empty src it adds an image whose kind
            // depends on the enclosing link.
            case 104387: { // <img>
                WmlFormHandler handler = this;
                
                if ((cardActive == -1)
                        || (handler.attributeCount() <= 0)) {
                    return;
                } // end-if
                
                String origSrc = handler.getAttribute(
                        "src");
                
                if (StringUtil.isEmpty(origSrc)) {
                    return;
                } // end-if
                
                // src is resolved twice, first against the frame and then against the document
                // URL; origSrc keeps the frame-resolved form.
                origSrc = UrlResolver.resolve(
                        (handler.browser.frame),
                        origSrc);
                String src = UrlResolver.resolveAgainst(((
                        handler.browser.documentUrl)), origSrc);
                
                String imgAlt = handler.getAttribute(
                        "alt");
                imgAlt = TextUtil.trimText(imgAlt, 1,
                        0);
                
                // set appropriate place holder image
                if (Config.mode == 0) {
                    StringUtil.clearImage(ImageResource.placeholder);
                    
                    if (StringUtil.hasText(imgAlt)) {
                        StringUtil.setAltText(ImageResource.placeholder
                                , imgAlt);
                    } // end-if
                } // end-if
                
                int imageId;
                
                // A non-zero callbackId means an anchor, do or onevent link is open, so the image
                // becomes part of that link and gets a one-byte fits buffer.
                if (handler.callbackId != 0) {
                    byte[] fits = new byte[1];
                    
                    handler.browser.bindElement(handler.elementId);
                    
                    imageId = handler.browser.addImageLink(handler.callbackId, // callback link id
                            fits,
                            null,
                            StringUtil.toBytes(src),
                            StringUtil.toBytes(imgAlt), 0,
                            0, false);
                } else {
                    // inside a link
                    if (handler.linkData != null) {
                        handler.browser.bindElement(handler.elementId);
                        imageId = handler.browser.addImage(StringUtil.toBytes(src),
                                StringUtil.toBytes(imgAlt),
                                null);
                    } else {
                        handler.browser.startNode("img",null);
                        handler.browser.bindElement(handler.elementId);
                        imageId = handler.browser.addImage(StringUtil.toBytes(src),
                                                                  StringUtil.toBytes(imgAlt),
                                    null);
                        handler.browser.endNode();
                    } // end-if
                } // end-if
                
                // Hands the image id and the frame-resolved source to the frame, when there is one;
                // origSrc is passed here, not the document-resolved src.
                if (handler.frame != null) {
                    handler.frame.post(new Object[] {
                            new int[] {
                                    1, imageId}, origSrc}, handler, true);
                } // end-if
                break;
            }
            
            // Code 98 is ignored; returning here is the same as breaking.
            case 98:
                return;
            
            // Paragraph start: opens a paragraph, pushes a new counter for it and starts a block.
            // Nested paragraphs stack their counters, so only the innermost one is counted.
            case 112: { // <p>
                // paragraph start flag
                WmlFormHandler handler = this;
                handler.browser.bindElement(handler.elementId);
                handler.browser.openParagraph();
                
                if (handler.blockStack == null) {
                    handler.blockStack = new Stack();
                } // end-if
                
                handler.blockStack.push(new int[] {
                            0});
                handler.startBlock();
                
                break;
            }
            
            // Prev start: navigates back under the current link; see navigateBack().
            case 3449395: // <prev>
                navigateBack();
                
                break;
            
            // Select start: opens a select list; see beginSelect().
            case -906021636:
                beginSelect();
                
                break;
            
            case -891980137:
                return;
            
            // Link start: inside an active card an <a> with an href opens a link node with the
            // resolved URL and the confirm attribute. Its link data is kept for onText.
            case 97: { // <a>
                WmlFormHandler handler = this;
                
                if (cardActive != -1) {
                    String href = handler.getAttribute("href");
                    
                    if (!StringUtil.isEmpty(href)) {
                        String url = UrlResolver.resolveWithBase(
                                handler.browser.frame,
                                handler.browser.documentUrl, href);
                        handler.browser.startNode(url,
                                handler.getAttribute("confirm"));
                        handler.linkData = handler.browser.currentLinkData();
                    } // end-if
                } // end-if
                
                break;
            }
            
            case 3198432:
                return;
            
            default:
                
                break;
        } // end-switch
        
    } // end-method onStartTag()
    
    /**
     * Finishes the work begun by the matching start tag and clears the per-tag state that start
     * set.
     */
    public final void onEndTag(String tagName, int tagCode) {
        switch (tagCode) {
            // Deactivates only a card that was active and then sets the inherited dirty flag;
            // ending an inactive card changes nothing.
            case 3046160: // <card>
                if (cardActive != -1) {
                    cardActive = -1;
                    dirty = true;
                } // end-if
                
            break;
            
            // Onevent end: inside an option, the task takes the current link and waits in
            // pendingOption, and callbackId is kept until the option ends. Otherwise the task is
            // queued only if a link exists, and the link is then cleared.
            case -1320208357: { // <onevent>
                
                WmlFormHandler handler = this;
                
                if ((handler.cardActive == -1)
                        || (handler.pendingEvent == null)) {
                    return;
                } // end-if
                
                if (handler.optionPending) {
                    handler.pendingEvent.taskId = handler.callbackId;
                    handler.pendingOption = handler.pendingEvent;
                } else if (handler.callbackId != 0) {
                    handler.pendingEvent.taskId = handler.callbackId;
                    handler.callbackId = 0;
                    handler.addTask(handler.pendingEvent);
                } // end-if
                
                handler.pendingEvent = null;
                
                break;
            }
            
            
            // Anchor end: writes any buffered text, then leaves anchor mode and drops its link.
            case -1413299531: {
                WmlFormHandler handler = this;
                
                if ((handler.cardActive == -1) || !handler.inAnchor) {
                    return;
                } // end-if
                
                // flush anchor
                handler.flushAnchor();
                
                handler.inAnchor = false;
                handler.callbackId = 0;
                
                break;
            }
            
            case 1085444827:
                break;
                
            case -905767035:
                break;
                
            // Template end: draws a horizontal rule and clears eventSentinel, so tags after it
            // need an active card again.
            case -1321546630:
                browser.horizontalRule();
                eventSentinel = null;
                
                break;
            
            case 3449395: // <prev>
            case 98:
                break;
            
            // Paragraph end: after closing the paragraph, its counter is popped so the enclosing
            // paragraph's counter, if any, is on top again. The empty-stack check covers end tags
            // that have no matching start.
            case 112: { // <p>
                // paragraph end flag
                browser.closeParagraph();
                
                WmlFormHandler handler = this;
                
                browser.closeParagraph();
                
                if ((handler.blockStack != null) && !handler.blockStack.empty()) {
                    handler.blockStack.pop();
                } // end-if
                
                break;
            }
            
            case 3152: // <br>
            case 104387: // <img>
                break;
            
            // Link end: closes the link node and clears linkData, so later text no longer counts
            // as link text for paging.
            case 97: { // <a>
                WmlFormHandler handler = this;
                
                if (handler.cardActive == -1) {
                    return;
                } // end-if
                
                handler.browser.endNode();
                handler.linkData = null;
            } break;
            
            case 3304: // <go>
            case 3338: // <hr>
                break;
            
            // Do end: writes the label as "wml:do" link text under the do link, then clears the do
            // state and the link id.
            case 3211: { // <do>
                WmlFormHandler handler = this;
                
                if ((handler.cardActive == -1) && (handler.eventSentinel == null)) {
                    return;
                } // end-if
                
                // only write the text if the do task was started
                if (handler.doTaskPending) {
                    handler.browser.addLinkText(handler.callbackId, "wml:do",
                            handler.doLabel,
                            (handler.browser.fontFace));
                } // end-if
                
                handler.doTaskPending = false;
                handler.callbackId = 0;
                
                break;
            }
            
            
            case 110364485:
                break;
                
            case -891980137:
                break;
                
            // Select end: closes the list in the browser and stores the iname/ivalue pair and the
            // name/value pair in BrowserContext.variables when each has text. All select state,
            // including the option numbering, is then reset.
            case -906021636: {
                WmlFormHandler handler = this;
                
                if (handler.cardActive == -1) {
                    return;
                } // end-if
                
                handler.browser.endSelect(handler.callbackId);
                
                if (StringUtil.hasText(handler.optionKey)
                        && StringUtil.hasText(handler.optionDefault)) {
                    (BrowserContext.variables).put(
                            handler.optionKey, (handler.optionDefault));
                } // end-if
                
                if (StringUtil.hasText(handler.selectName)
                        && StringUtil.hasText(handler.selectValue)) {
                    BrowserContext.variables.put(handler.selectName,
                            handler.selectValue);
                } // end-if
                
                handler.optionPending = false;
                handler.inSelect = false;
                handler.optionList = null;
                handler.selectName = null;
                handler.selectValue = null;
                handler.optionKey = null;
                handler.optionDefault = null;
                handler.valueCounter = 0;
                
                break;
            }
            
            case 2009099354:
            case 100358090:
                break;
            
            // Option end: decides whether the option is selected, records it in optionList when it
            // was started inside a select, and adds it to the browser list.
            case -1010136971: {
                WmlFormHandler handler = this;
                
                if (handler.cardActive != -1) {
                    if (handler.optionText == null) {
                        handler.optionText = "";
                    } // end-if
                    
                    boolean selected = false;
                    
                    // complete option
                    if (handler.optionPending) {
                        int index = handler.optionList.size();
                        
                        // For a single select, an option whose value equals selectValue is
                        // selected. Otherwise its 1-based position is compared with ivalue.
                        // Example: ivalue "2" selects the second option (index 1 gives "2") and,
                        // if the select had no value, makes that option's value the select value.
                        if (!handler.multipleSelect
                                &&
                                (handler.optionValue != null)
                                &&
                                handler.optionValue
                                .equals((handler.selectValue))) {
                            selected = true;
                        } else if ((Integer.toString(
                                index + 1)
                                .equals(
                                handler.optionDefault))) {
                            selected = true;
                            
                            if (StringUtil.isEmpty(handler
                                    .selectValue)) {
                                handler.selectValue = handler
                                        .optionValue;
                            } // end-if
                            
                        } // end-if
                        
                        Object[] option = {
                                handler.optionText,
                                StringUtil.toBytes(handler
                                .optionValue),
                                handler.optionOnpickScript,
                                handler.pendingOption};
                        handler.optionList.addElement(option);
                        handler.optionPending = false;
                    } // end-if
                    
                    // addOption is called even for an option that was not started inside a select,
                    // in which case the value and script may be null.
                    handler.browser.addOption(handler.callbackId, StringUtil.toBytes(
                            handler.optionText),
                            StringUtil.toBytes(
                            handler.optionValue),
                            StringUtil.toBytes(
                            handler.optionOnpickScript),
                            selected);
                    
                    // The option's event link ends with the option.
                    if (handler.pendingOption != null) {
                        handler.callbackId = 0;
                    } // end-if
                    
                    handler.optionText = null;
                    handler.optionValue = null;
                    handler.optionOnpickScript = null;
                    handler.pendingOption = null;
                } // end-if
                
                break;
            }
            
            case 3198432:
                break;
            
            default:
                
                break;
        } // end-switch
        
    } // end-method onEndTag()
    
    
    /**
     * Builds the back target: the frame's current URL unless it starts with "ext:", otherwise
     * "ext:back". For example, a current URL of "ext:home" gives "ext:back". It navigates only
     * inside an onevent, an anchor or a do task, using the current link id.
     */
    private final void navigateBack() {
        if ((cardActive == -1) && (eventSentinel == null)) {
            return;
        } // end-if
        
        // try to get link
        String currLoc = null;
        
        if ((frame != null) && (frame.current != null)) {
            if ((frame.current.url != null)
                    && !frame.current.url.startsWith("ext:")) {
                currLoc = frame.current.url;
            } // end-if
        } // end-if
        
        String link = "ext:back";
        
        if (StringUtil.hasText(currLoc)) {
            link = currLoc;
        } // end-if
        
        // only inside an onevent, an anchor or a do task
        if ((pendingEvent != null) || inAnchor || doTaskPending) {
            browser.navigate(StringUtil.toBytes(link), 0, null,
                    callbackId);
        } // end-if
        
    } // end-method navigateBack()
    
    
    /**
     * Reads the select's attributes into the select fields, starts a fresh option list and opens
     * the list in the browser under the current link.
     */
    private final void beginSelect() { // <select>
        WmlFormHandler handler = this;
        
        if (handler.cardActive == -1) {
            return;
        } // end-if
        
        handler.inSelect = true;
        
        String name = handler.getAttribute("name");
        String value = handler.getAttribute("value");
        String iname = handler.getAttribute("iname");
        String ivalue = handler.getAttribute("ivalue");
        boolean multiple = false;
        String tmp = handler.getAttribute("multiple");
        
        // The multiple attribute counts in any letter case, so "TRUE" also enables multiple
        // selection.
        if ((tmp != null)
                && ("true".equals(tmp.toLowerCase()))) {
            multiple = true;
        } // end-if
        
        value = TextUtil.trimText(value, 1, 0);
        ivalue = TextUtil.trimText(ivalue, 1,
                0);
        
        tmp = "";
        
        if (name != null) {
            tmp = name;
        } else if (iname != null) {
            tmp = iname;
        } // end-if
        
        // The name chosen above is stored even when it is "", and is then recorded in
        // pageVariables with an empty value.
        handler.selectName = tmp;
        handler.selectValue = value;
        handler.optionKey = iname;
        handler.optionDefault = ivalue;
        handler.multipleSelect = multiple;
        
        if (handler.optionList != null) {
            handler.optionList.removeAllElements();
            handler.optionList = null;
        } // end-if
        
        handler.optionList = new Vector();
        
        handler.putVariable(tmp, "");
        
        if (StringUtil.hasText(iname)) {
            String val = "";
            
            if ((ivalue != null) && (ivalue.length() != 0)) {
                val = ivalue;
            } // end-if
            
            if (handler.cardActive != -1) {
                if (handler.selectDefaults == null) {
                    handler.selectDefaults = new Hashtable();
                } // end-if
                
                handler.selectDefaults.put(iname, val);
            } // end-if
        } // end-if
        
        // Binding first ties the list to the current element; the browser list uses the current
        // callbackId, which may be 0.
        handler.browser.bindElement(handler.elementId);
        handler.browser.startSelect(handler.callbackId, handler.selectName,
                handler.browser.fontFace,
                handler.multipleSelect);
    } // end-method beginSelect()
    
    
    /**
     * Needs attributes and either an active card, a template or an open do task. The trimmed value
     * replaces the raw one only when it has text.
     */
    private final void setVariable() {
        WmlFormHandler handler = this;
        
        int count = handler.attributeCount();
        
        if (count <= 0) {
            return;
        } // end-if
        
        if ((handler.cardActive == -1) && (handler.eventSentinel == null)
                && !handler.doTaskPending) {
            return;
        } // end-if
        
        String name = handler.getAttribute("name");
        String value = handler.getAttribute("value");
        String tmp = TextUtil.trimText(value, 1, 0);
        
        if (StringUtil.hasText(tmp)) {
            value = tmp;
        } // end-if
        
        // Inside an onevent task in mode 1 the variable goes straight to BrowserContext.variables.
        // Otherwise it is attached to the current link unless callbackId is -1.
        if ((handler.pendingEvent != null)
                && (handler.pendingEvent.mode == 1)) {
            // set variable into storage
            BrowserContext.variables.put(name, value);
        } else {
            if (handler.callbackId != -1) {
                handler.browser.addVariable(handler.callbackId, StringUtil.toBytes(name),
                        StringUtil.toBytes(value));
            } // end-if
        } // end-if
        
    } // end-method setVariable()
    
    
    /**
     * Works only inside an active card. A non-empty value is parsed and divided by 10 with integer
     * division, so "25" gives 2. A value that does not parse leaves timerDelay unchanged.
     */
    private final void parseTimer() {
        WmlFormHandler handler = this;
        
        if (handler.cardActive == -1) {
            return;
        } // end-if
        
        String timer = handler.getAttribute("value");
        
        if (StringUtil.isEmpty(timer)) {
            return;
        } // end-if
        
        try {
            timerDelay = Long.parseLong(timer) / 10;
        } catch (NumberFormatException e) {
            return;
        } // end-try
        
    } // end-method parseTimer()
    
    
    /**
     * Writes the buffered anchor text once as "wml:anchor" link text under the current link.
     * Clearing anchorText makes a second flush do nothing until new text arrives.
     */
    private void flushAnchor() { // <anchor>
        if (!inAnchor) {
            return;
        } // end-if
        
        if (StringUtil.hasText(anchorText)) {
            browser.addLinkText(callbackId, "wml:anchor", anchorText,
                    (browser.fontFace));
            anchorText = null;
        } // end-if
        
    } // end-method flushAnchor()
    
    
    /**
     * Tasks are dropped while no card is active; the vector is created on the first accepted task.
     */
    private void addTask(PendingTask task) {
        if (cardActive == -1) {
            return;
        } // end-if
        
        if (deferredTasks == null) {
            deferredTasks = new Vector();
        } // end-if
        
        deferredTasks.addElement(task);
    } // end-method addTask()
    
    
    /**
     * Values are dropped while no card is active; the map is created on the first stored value.
     */
    private void putVariable(String key,
                                             String val) {
        if (cardActive == -1) {
            return;
        } // end-if
        
        if (pageVariables == null) {
            pageVariables = new Hashtable();
        } // end-if
        
        (pageVariables).put(key, val);
    } // end-method putVariable()
    
    
    /**
     * Pushes and begins a new block tagged with the current elementId, then sets the innermost
     * paragraph counter to 0 so line-break paging counts from the new block.
     */
    private void startBlock() {
        BlockState block =
                new BlockState();
        
        block.setElementId(elementId);
        browser.pushBlock(block);
        browser.beginBlock();
        
        if ((blockStack != null) && !blockStack.empty()) {
            ((int[]) blockStack.peek())[0] = 0;
        } // end-if
        
    } // end-method startBlock()
    
    
    /**
     * Ignores text outside an active card and empty text. Trimmed text becomes the option text
     * inside a select (the last chunk wins) or the anchor text inside an anchor; otherwise it is
     * rendered and counted.
     */
    public final void onText(String val) {
        WmlFormHandler handler = this;
        
        if (handler.cardActive == -1) {
            return;
        } // end-if
        
        if (StringUtil.isEmpty(val)) {
            return;
        } // end-if
        
        String tmp = TextUtil.trimText(val, 1,
                0);
        
        if (inSelect) {
            optionText = tmp;
            return;
        } else if (inAnchor) {
            anchorText = tmp;
        } else {
            handler.browser.bindElement(elementId);
            handler.browser.addText(tmp.toCharArray());
            
            if ((handler.blockStack != null) && !handler.blockStack.empty()) {
                
                int[] blockState = (int[]) handler.
                        blockStack.peek();
                // Each rendered chunk counts as one line towards maxLines, however long it is.
                blockState[0] += 1;
            } // end-if
            
            // inside a link: remember the link with the lowest page number
            if ((linkData != null) && Config.pagingEnabled()) {
                if (StringUtil.isNumeric(tmp)) {
                    int pageNr = StringUtil.parseNumber(tmp);
                    
                    // Numeric link text above the current minimum is ignored; an equal number
                    // records the later link. Example: texts "3", "5", "2" record the link of 3,
                    // then that of 2. lowestPageNumber starts at 999 and reset() sets it back.
                    if (pageNr > lowestPageNumber) {
                        return;
                    } // end-if
                    
                    lowestPageNumber = pageNr;
                    
                    if (frame != null) {
                        frame.linkSource = linkData;
                        frame.linkOffset = browser.offset;
                    } // end-if
                    
                } // end-if
                
            } // end-if
            
        } // end-if
        
    } // end-method onText()
    
    
    /**
     * Handles two kinds of special scripts: ad requests that start with "UCAD[" and a second
     * directive recognised by its marker text. Parsing failures of either kind are swallowed.
     */
    public final void onSpecialUrl(String script) {
        
        // The counter increases only when the first two tests pass and is compared before it
        // increases. With maxAds 2, the first two UCAD scripts pass and the third is skipped.
        if (script.startsWith("UCAD[")
                && StringUtil.hasText(UcadConfig.adUrl) &&
                (ucadCount++ < UcadConfig.maxAds)) {
            
            if (script.length() < 7) {
                return;
            } // end-if
            
            String version = null;
            String ad = null;
            
            // term-delimited attributes
            try {
                // k=v unit
                String[] vals = StringUtil.split(script.
                        substring(5, script.length()
                        - 1).
                        trim(), ";");
                
                // split name from values
                for (int i = 0; i < vals.length; i++) {
                    int x = vals[i].indexOf('=');
                    
                    if (x == -1) {
                        continue;
                    } // end-if
                    
                    if ("v".equals(vals[i].substring(0, x).toLowerCase())) {
                        version = vals[i].substring(x + 1, vals[i].length());
                    } // end-if
                    
                    if ("ad".equals(vals[i].substring(0, x).toLowerCase())) {
                        ad = vals[i].substring(x + 1, vals[i].length());
                    } // end-if
                    
                } // end-for i
                // Only version "1" is handled; it posts "1;x" (for the example above) with code 3
                // and blocks in wait() on this handler until notified. Any exception, including an
                // interrupt, is swallowed.
                if ("1".equals(version)) {
                    WmlFormHandler handler = this;
                    
                    String output = "";
                    output += version;
                    output += ";";
                    output += ad;
                    
                    try {
                        synchronized (handler) {
                            handler.frame.post(
                                    new Object[] {
                                    new int[] {
                                            3
                                    }, output}, handler, true);
                            handler.wait();
                            
                        } // end-synchronized
                        
                    } catch (Exception e) {
                        /* empty block */
                    } // end-try
                }
            } catch (Exception e) {
            } // end-try
            
        } else if (StringUtil.containsText(script, "ExtraProxy")) {
            try {
                // extract service URL
                int x = StringUtil.indexOf(script, "\"", 0);
                int y = StringUtil.indexOf(script, "\"",
                        x + 1);
                
                // Service is the text between the first two quotes, the URL list the text inside
                // urls="..."; without urls= or on any bad offset the whole directive is ignored.
                String service = script.substring(x + 1, y);
                x = StringUtil.indexOf(script, "urls=\"", y);
                y = StringUtil.indexOf(script, "\"", x + 7);
                
                String urls = script.substring(x + 6, y);
                
                // The service is resolved against the frame before the service and URL list are
                // wrapped and posted to the frame with the flag false.
                if ((x != -1) && StringUtil.hasText(service)
                        && StringUtil.hasText(urls)) {
                    service = UrlResolver.resolve(
                            (browser.frame),
                            service);
                    
                    Object[] loadData =
                            ArrayUtil.wrap(new String[] {
                                        service, urls});
                    frame.post(loadData, this, false);
                } // end-if
                
            } catch (Exception exception) {
            } // end-try
            
        } // end-if
        
    } // end-method onSpecialUrl()
    
    
    /**
     * Clears per-page maps, stacks, select and option data, pending tasks, frame, baseUrl, timer,
     * paging minimum and ad counter after the inherited reset. Fields not set here keep their
     * values.
     */
    public final void reset() {
        
        super.reset();
        
        if (pageVariables != null) {
            pageVariables.clear();
        } // end-if
        
        pageVariables = null;
        
        if (selectDefaults != null) {
            selectDefaults.clear();
        } // end-if
        
        if (blockStack != null) {
            blockStack.removeAllElements();
            blockStack = null;
        } // end-if
        
        selectDefaults = null;
        deferredTasks = null;
        pendingEvent = null;
        eventSentinel = null;
        selectValue = null;
        selectName = null;
        optionDefault = null;
        optionKey = null;
        optionValue = null;
        optionText = null;
        optionOnpickScript = null;
        frame = null;
        baseUrl = null;
        doLabel = null;
        anchorText = null;
        timerDelay = -1;
        lowestPageNumber = 999;
        ucadCount = 0;
        
    } // end-method reset()
    
    
    /**
     * Sets baseUrl so that only the card with this id becomes active, resets the layout, builds
     * the card font-size rule and parses the stream.
     */
    public final void loadCard(InputStream in, String url) {
        
        baseUrl = url;
        
        // With a frame, its history and the browser contents are cleared and the view refreshed;
        // without one, only the layout is reset.
        if (frame != null) {
            frame.clearHistory();
            browser.clear();
            
            browser.resetLayout();
            ViewUpdater.refresh(browser);
        } else {
            browser.resetLayout();
        } // end-if
        
        StringBuffer buff = new StringBuffer();
        
        // card style
        buff.append("card {font-size:");
        int size =
                StringUtil.toFont(StringUtil.defaultFontSpec()).getSize();
        
        // Font size 16 maps to "large", 0 to "medium" and any other size to "small"; for example,
        // size 8 gives "card {font-size:small}".
        if (size == 16) {
            buff.append("large");
        } else if (size == 0) {
            buff.append("medium");
        } else {
            buff.append("small");
        } // end-if
        
        buff.append("}");
        
        // set the styles
        super.parse(styleSheet, styleKeys, buff.toString());
        
        super.fontKeys = fontSizeKeys;
        super.parse(in);
        
    } // end-method loadCard()
    
} // end-class WmlFormHandler
