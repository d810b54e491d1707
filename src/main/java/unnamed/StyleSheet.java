package unnamed;

import java.util.Hashtable;

/**
 * CSS rules by tag name; a later rule for the same property wins.
 */
public final class StyleSheet {
    
    /**
     * Property tables by selector ("*" for every tag).
     */
    private Hashtable rules = new Hashtable();
    
    
    /**
     * Adds the rules of css, written as "sel, sel {prop:value; ...}"; base and origin are not used.
     */
    public void parse(Object base, String css, int origin) {
        int start = 0;
        int open;
        
        while ((open = css.indexOf('{', start)) != -1) {
            int close = css.indexOf('}', open);
            
            if (close == -1) {
                close = css.length();
            } // end-if
            
            String[] selectors = StringUtil.split(css.substring(start, open), ",");
            String[] decls = StringUtil.split(css.substring(open + 1, close), ";");
            
            for (int i = 0; i < selectors.length; i++) {
                String sel = selectors[i].trim();
                Hashtable props = (Hashtable) rules.get(sel);
                
                if (props == null) {
                    props = new Hashtable();
                    rules.put(sel, props);
                } // end-if
                
                for (int j = 0; j < decls.length; j++) {
                    int x = decls[j].indexOf(':');
                    
                    if (x != -1) {
                        props.put(decls[j].substring(0, x).trim(),
                                decls[j].substring(x + 1).trim());
                    } // end-if
                } // end-for j
            } // end-for i
            
            start = close + 1;
        } // end-while
    } // end-method parse()
    
    
    /**
     * Puts the properties of the "*" rule, then those of the tag's own rule, into style.
     */
    public void apply(String tagName, Hashtable style) {
        String[] selectors = {"*", tagName};
        
        for (int i = 0; i < selectors.length; i++) {
            Hashtable props = (Hashtable) rules.get(selectors[i]);
            
            if (props != null) {
                style.putAll(props);
            } // end-if
        } // end-for i
    } // end-method apply()
    
} // end-class StyleSheet
