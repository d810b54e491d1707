/*
 * Turns the browser's item list into text and prints it in one write. Each item is an Object[]
 * whose first element names its kind. Inline kinds gather on a line buffer, and kinds that break
 * the flow first flush that line into the page buffer. Links, images and options get their target
 * from describe, which looks the link up by id. A stack pairs each opening node item with its
 * closing one, so node items must come nested and balanced.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The screen: a text stand-in that prints the page model on standard output, text runs in their
 * colour, bold and underline as terminal (SGR) codes.
 */
public final class ViewUpdater {
    
    /**
     * Indexed by the kind number in a field item's fifth element; number 1 prints an empty kind.
     */
    private static final String[] FIELD_KINDS = {"text", "", "numeric", "password"};
    
    
    /**
     * Prints the page; an empty page prints nothing.
     */
    public static void refresh(BrowserContext browser) {
        StringBuffer page = new StringBuffer();
        StringBuffer line = new StringBuffer();
        // Holds each open node until its closing item, which then writes node[1] as the target and
        // node[2] as the confirm text.
        Stack nodes = new Stack();
        
        if (browser.title != null) {
            page.append("== ").append(browser.title).append(" ==\n");
        } // end-if
        
        for (int i = 0; i < browser.items.size(); i++) {
            Object[] item = (Object[]) browser.items.elementAt(i);
            String kind = (String) item[0];
            
            if ("text".equals(kind)) {
                append(line, styled((String) item[1], (Hashtable) item[2]));
            } else if ("link".equals(kind)) {
                // A link item holds its id, a marker that is "wml:do" for do tasks, its label and
                // its style, e.g. "do [OK] -> …ok.wml charset=ISO-8859-1".
                append(line, ("wml:do".equals(item[2]) ? "do " : "")
                        + styled("[" + item[3] + "]", (Hashtable) item[4])
                        + describe(browser, ((Integer) item[1]).intValue()));
            } else if ("node".equals(kind)) {
                nodes.push(item);
                
                // An "img" node writes no brackets. Any other node opens one here, and since
                // append adds no space after "[", an image inside reads "[[img InLink, 1234
                // bytes]]".
                if (!"img".equals(item[1])) {
                    append(line, "[");
                } // end-if
            } else if ("/node".equals(kind)) {
                Object[] node = (Object[]) nodes.pop();
                
                // Appended directly, without append's space, so the bracket closes right on the
                // last word.
                line.append("img".equals(node[1]) ? "" : "] -> " + node[1]
                        + ((node[2] == null) ? "" : " (confirm: " + node[2] + ")"));
            } else if ("field".equals(kind)) {
                // Prints name, value, kind, limit and an optional read-only mark, e.g. "[x: fixed
                // (text, max 8192, read-only)]".
                append(line, "[" + item[1] + ": " + item[2] + " ("
                        + FIELD_KINDS[((Integer) item[4]).intValue()] + ", max " + item[3]
                        + (((Boolean) item[5]).booleanValue() ? ", read-only" : "") + ")]");
            } else if ("select".equals(kind)) {
                // A select takes lines of its own: the pending line goes first, then one line per
                // option, marked (*) when selected.
                flush(page, line, false);
                page.append("select ").append(item[1])
                        .append(((Boolean) item[2]).booleanValue() ? " (multiple)\n" : "\n");
                Vector options = (Vector) item[3];
                
                for (int j = 0; j < options.size(); j++) {
                    Object[] option = (Object[]) options.elementAt(j);
                    
                    page.append(((Boolean) option[3]).booleanValue() ? "  (*) " : "  ( ) ")
                            .append(option[0]).append(" = ").append(option[1])
                            .append(StringUtil.hasText((String) option[2])
                                    ? " onpick " + option[2] : "")
                            .append(describe(browser,
                                    ((Integer) option[4]).intValue())).append('\n');
                } // end-for j
            } else if ("img".equals(kind)) {
                ImageResource image = (ImageResource) item[1];
                
                // An image without data prints only its alt text; with data it adds the byte
                // count.
                append(line, "[img " + StringUtil.valueOrEmpty(image.alt)
                        + ((image.data == null) ? "" : ", " + image.data.length + " bytes")
                        + "]" + describe(browser, ((Integer) item[2]).intValue()));
            } else if ("hr".equals(kind)) {
                flush(page, line, false);
                page.append("----\n");
            } else if ("br".equals(kind)) {
                // Forced, so consecutive br items leave empty lines.
                flush(page, line, true);
            } else if ("block".equals(kind)) {
                flush(page, line, false);
                
                // Adds one blank line between blocks, but none at the top of the page or after a
                // blank line already there.
                if ((page.length() > 0) && !page.toString().endsWith("\n\n")) {
                    page.append('\n');
                } // end-if
            } else {
                flush(page, line, false);
            } // end-if
        } // end-for i
        
        flush(page, line, false);
        System.out.print(page);
    } // end-method refresh()
    
    
    /**
     * " -> " and the link's target, method, charset, post fields (&name=value) and variables ($name=value).
     */
    public static String describe(BrowserContext browser, int linkId) {
        BrowserContext.Link link = browser.link(linkId);
        
        // When the browser has no link for this id, the item gets no suffix at all.
        if (link == null) {
            return "";
        } // end-if
        
        StringBuffer buff = new StringBuffer(" -> ").append(link.url);
        
        // Method 1 prints POST; any other value prints nothing.
        buff.append((link.method == 1) ? " POST" : "");
        buff.append((link.charset == null) ? "" : " charset=" + link.charset);
        
        // Post fields come before variables, each list in its own order, e.g. " &a=1  2 $v=2".
        for (int i = 0; i < link.postFields.size(); i++) {
            String[] field = (String[]) link.postFields.elementAt(i);
            buff.append(" &").append(field[0]).append('=').append(field[1]);
        } // end-for i
        
        for (int i = 0; i < link.variables.size(); i++) {
            String[] variable = (String[]) link.variables.elementAt(i);
            buff.append(" $").append(variable[0]).append('=').append(variable[1]);
        } // end-for i
        
        return buff.toString();
    } // end-method describe()
    
    
    /**
     * Adds a word to the line, after a space unless the line is empty or ends with "[".
     */
    private static void append(StringBuffer line, String word) {
        if ((line.length() > 0) && (line.charAt(line.length() - 1) != '[')) {
            line.append(' ');
        } // end-if
        
        line.append(word);
    } // end-method append()
    
    
    /**
     * Writes the line to the page, an empty one only when force is set.
     */
    private static void flush(StringBuffer page, StringBuffer line, boolean force) {
        if (force || (line.length() > 0)) {
            page.append(line).append('\n');
        } // end-if
        
        // Emptied even when nothing was written.
        line.setLength(0);
    } // end-method flush()
    
    
    /**
     * The text in the style's colour, bold and underline.
     */
    private static String styled(String text, Hashtable style) {
        if (style == null) {
            return text;
        } // end-if
        
        // Each code is added with a leading ';', which substring(1) drops below; the order is
        // bold, underline, colour.
        StringBuffer codes = new StringBuffer();
        String color = (String) style.get("color");
        
        if ("bold".equals(style.get("font-weight"))) {
            codes.append(";1");
        } // end-if
        
        if ("underline".equals(style.get("text-decoration"))) {
            codes.append(";4");
        } // end-if
        
        if ((color != null) && color.startsWith("#")) {
            // Splits a #rrggbb colour into bytes: "#202020" is 0x202020, whose bytes 32, 32 and 32
            // give ";38;2;32;32;32".
            int rgb = Integer.parseInt(color.substring(1), 16);
            codes.append(";38;2;").append((rgb >> 16) & 255).append(';')
                    .append((rgb >> 8) & 255).append(';').append(rgb & 255);
        } // end-if
        
        // Without bold, underline or a #-colour the text stays unwrapped; a colour in any other
        // form is ignored.
        if (codes.length() == 0) {
            return text;
        } // end-if
        
        return "\033[" + codes.substring(1) + "m" + text + "\033[0m";
    } // end-method styled()
    
} // end-class ViewUpdater
