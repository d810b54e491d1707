/*
 * Checks card selection by fragment, text styles as SGR codes, block splitting, and that a second
 * address leaves nothing of the first page. It also checks how the parser treats entities, quotes
 * and declarations.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Showing a card, reset and reuse, and the parser's rules.
 */
class ShowCardTest {
    
    @TempDir
    Path dir;
    
    /**
     * The 32,32,32 colour code that the text runs on these cards carry.
     */
    private static final String CARD = "\u001b[38;2;32;32;32m";
    
    
    @Test
    void showsOnlyTheCardAskedForWithItsStyles() throws Exception {
        String deck = Decks.write(dir, "deck.wml",
                "<card id=\"one\" title=\"First\"><p>One<hr/></p></card>\n"
                + "<card id=\"two\" title=\"Second\"><p>Two <b>bold</b> <u>under</u></p></card>");
        
        // Styled output keeps the SGR codes, so it can be compared exactly.
        String two = Decks.run(true, deck + "#two");
        // Bold adds 1 and underline adds 4 ahead of the colour; the spaces between runs stay
        // unstyled.
        assertEquals("== Second ==\n\n" + CARD + "Two\u001b[0m \u001b[1;38;2;32;32;32mbold\u001b[0m"
                + " \u001b[4;38;2;32;32;32munder\u001b[0m\n", two);
        
        String one = Decks.run(false, deck + "#one");
        // "#one" shows only that card, with hr printed as "----".
        assertTrue(one.startsWith("== First ==\n\nOne\n----\n"), one);
        assertFalse(one.contains("Two"), one);
        
        String all = Decks.run(false, deck);
        // Without a fragment both cards print, with a blank line between them.
        assertTrue(all.contains("One\n----\n\nTwo bold under\n"), all);
    } // end-method showsOnlyTheCardAskedForWithItsStyles()
    
    
    @Test
    void splitsLongParagraphIntoBlocks() throws Exception {
        StringBuffer lines = new StringBuffer();
        
        for (int i = 1; i <= 41; i++) {
            lines.append("line").append(i).append("<br/>");
        } // end-for i
        
        // a 240-pixel screen and 12-pixel characters allow 40 text chunks a block
        String page = Decks.run(false, Decks.write(dir, "long.wml",
                "<card><p>" + lines + "</p></card>"));
        // The 41st line starts a new block, set off by a blank line.
        assertTrue(page.contains("line39\nline40\n\nline41\n"), page);
    } // end-method splitsLongParagraphIntoBlocks()
    
    
    @Test
    void resetLeavesNothingOfTheLastPage() throws Exception {
        System.setProperty("paging", "true");
        
        try {
            String first = Decks.write(dir, "a.wml", "<card title=\"A\" ontimer=\"t.wml\">"
                    + "<timer value=\"30\"/><p>Alpha <a href=\"a1.wml\">1</a></p></card>");
            String second = Decks.write(dir, "b.wml",
                    "<card title=\"B\"><p>Beta <a href=\"b3.wml\">3</a></p></card>");
            
            // Both addresses are shown in turn, with the second page last.
            String page = Decks.run(false, first, second);
            String last = page.substring(page.indexOf("== B =="));
            
            // The first page's timer value 30 prints as "timer 3", followed by its ontimer task.
            assertTrue(page.contains("timer 3\ntask ontimer"), page);
            // The second page shows neither the timer nor the task, and its link has no charset.
            assertEquals("== B ==\n\nBeta [3] -> " + dir.toFile().toURI() + "b3.wml\n", last);
            // The recorded page link belongs to the second page, not to a1.wml.
            assertEquals(dir.toFile().toURI() + "b3.wml", new String(Decks.handler.frame.linkSource));
        } finally {
            System.clearProperty("paging");
        } // end-try
    } // end-method resetLeavesNothingOfTheLastPage()
    
    
    @Test
    void parsesEntitiesQuotesAndSkipsDeclarations() throws Exception {
        // The DOCTYPE is skipped. &#65; and &#x42; give A and B, and &nbsp; gives a no-break
        // space. Inside attributes, the href's &amp; and the > in confirm are read as text.
        String deck = Decks.write(dir, "p.wml", "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\""
                + " \"x.dtd\"><card><p>a &amp; b &#65;&#x42; &quot;q&quot;&nbsp;<br/>"
                + "<a href='n.wml?x=1&amp;y=2' confirm=\"a > b\">go</a></p></card>");
        
        String page = Decks.run(false, deck);
        assertEquals("a & b AB \"q\"\u00a0\n[go] -> " + dir.toFile().toURI()
                + "n.wml?x=1&y=2 (confirm: a > b)\n", page);
    } // end-method parsesEntitiesQuotesAndSkipsDeclarations()
    
} // end-class ShowCardTest
