/*
 * Runs one-card decks with text inputs and selects through the whole start. It checks the printed
 * field and option lines and the session variables that selects set.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Text input and selects.
 */
class FormTest {
    
    @TempDir
    Path dir;
    
    
    @Test
    void textFieldsTakeTheirValuesKindsAndLimits() throws Exception {
        // The onenterforward refresh sets preset before the card is shown, so that field shows the
        // variable rather than its value attribute.
        String page = Decks.run(false, Decks.write(dir, "input.wml", "<card><onevent type=\"onenterforward\">"
                + "<refresh><setvar name=\"preset\" value=\"from var\"/></refresh></onevent><p>"
                + "<input name=\"user\" value=\" ann \" maxlength=\"10\"/><input type=\"password\" name=\"pw\" format=\"N*\"/>"
                + "<input name=\"age\" format=\"NNN\"/><input name=\"x\" disabled=\"true\" value=\"fixed\"/>"
                + "<input name=\"preset\" value=\"attr\"/></p></card>"));
        
        // Values are trimmed (" ann " becomes "ann") and a field without maxlength shows 8192. The
        // password type wins over its N* format, NNN makes a field numeric, and disabled makes it
        // read-only.
        assertTrue(page.contains("[user: ann (text, max 10)] [pw:  (password, max 8192)] "
                + "[age:  (numeric, max 8192)] [x: fixed (text, max 8192, read-only)] "
                + "[preset: from var (text, max 8192)]\n"), page);
    } // end-method textFieldsTakeTheirValuesKindsAndLimits()
    
    
    @Test
    void selectsMarkTheSelectedOptionAndSetTheirVariables() throws Exception {
        // Relative addresses resolve against the deck's file URI, which begins with this base.
        String base = dir.toFile().toURI().toString();
        String page = Decks.run(false, Decks.write(dir, "select.wml", "<card><p>"
                + "<select name=\"sc\" value=\"b\"><option value=\"a\">A</option><option value=\"b\">B"
                + "</option><option value=\"c\" onpick=\"c.wml\">C</option></select>"
                + "<select iname=\"si\" ivalue=\"2\" multiple=\"true\"><option>One</option><option>Two"
                + "<onevent type=\"onpick\"><go href=\"two.wml\"/></onevent></option><option>Three"
                + "</option></select></p></card>"));
        
        // Options without a value are numbered from 1. The first select marks by value, the second
        // by its one-based ivalue. An onpick prints resolved, whether it comes as an attribute or
        // as an onevent link.
        assertEquals("select sc\n  ( ) A = a\n  (*) B = b\n  ( ) C = c onpick " + base + "c.wml\n"
                + "select si (multiple)\n  ( ) One = 1\n  (*) Two = 2 -> " + base + "two.wml charset=UTF-8\n"
                + "  ( ) Three = 3\n", page.substring(page.indexOf("select")));
        assertEquals("b", BrowserContext.variables.get("sc"));
        assertEquals("2", BrowserContext.variables.get("si"));
    } // end-method selectsMarkTheSelectedOptionAndSetTheirVariables()
    
} // end-class FormTest
