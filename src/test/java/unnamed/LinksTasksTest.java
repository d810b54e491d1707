/*
 * Checks how links, anchors, do elements, card events and the template print, and what the paging
 * property records on the frame.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Links, tasks and card events.
 */
class LinksTasksTest {
    
    @TempDir
    Path dir;
    
    
    @Test
    void numericLinksRecordTheLowestPageLinkWhilePaging() throws Exception {
        // The labels 3, 5 and 2 are numeric; with paging on, the frame keeps the target of the
        // lowest, 2.
        String deck = Decks.write(dir, "links.wml", "<card><p><a href=\"next.wml\" confirm=\"Sure?\">3"
                + "</a> <a href=\"p5.wml\">5</a> <a href=\"p2.wml\">2</a></p></card>");
        String base = dir.toFile().toURI().toString();
        
        // A system property, cleared in finally so other tests run without paging.
        System.setProperty("paging", "true");
        
        try {
            String page = Decks.run(false, deck);
            assertTrue(page.contains("[3] -> " + base + "next.wml (confirm: Sure?) [5]"), page);
            assertEquals(base + "p2.wml", new String(Decks.handler.frame.linkSource));
            assertEquals(10, Decks.handler.frame.linkOffset);
        } finally {
            System.clearProperty("paging");
        } // end-try
        
        // Without the property, no page link is recorded.
        Decks.run(false, deck);
        assertNull(Decks.handler.frame.linkSource);
    } // end-method numericLinksRecordTheLowestPageLinkWhilePaging()
    
    
    @Test
    void anchorsAndDoTasksCarryTheirTargets() throws Exception {
        String base = dir.toFile().toURI().toString();
        // The onenterforward refresh runs its setvar on load, which the last assertion checks.
        String page = Decks.run(false, Decks.write(dir, "tasks.wml", "<card><p>"
                + "<anchor>Go<go href=\"x.wml\" method=\"post\"><postfield name=\"a\" value=\" 1  2 \"/>"
                + "<setvar name=\"v\" value=\"2\"/></go></anchor>"
                + "<do type=\"accept\" label=\"OK\"><go href=\"ok.wml\" accept-charset=\"ISO-8859-1\"/></do>"
                + "<do type=\"help\"><prev/></do><do type=\"refresh\"/><do><go href=\"no.wml\"/></do>"
                + "<onevent type=\"onenterforward\"><refresh><setvar name=\"stored\" value=\"yes\"/>"
                + "</refresh></onevent></p></card>"));
        
        // The post field keeps its inner spaces ("1  2") and loses the outer ones, and the accept
        // task keeps its own accept-charset. Help with prev points back at tasks.wml, and a
        // refresh do without a task prints ext:refresh.
        assertTrue(page.contains("[Go] -> " + base + "x.wml POST charset=UTF-8 &a=1  2 $v=2 "
                + "do [OK] -> " + base + "ok.wml charset=ISO-8859-1 "
                + "do [help] -> " + base + "tasks.wml do [refresh] -> ext:refresh\n"), page);
        // A do without a type is not shown.
        assertFalse(page.contains("no.wml"), page);
        assertEquals("yes", BrowserContext.variables.get("stored"));
    } // end-method anchorsAndDoTasksCarryTheirTargets()
    
    
    @Test
    void cardEventsBecomeDeferredTasks() throws Exception {
        String base = dir.toFile().toURI().toString();
        // The template's do appears on the card. Besides the three event attributes, only the
        // typed onevent becomes a task; the untyped one is left out.
        String page = Decks.run(false, Decks.write(dir, "events.wml",
                "<template><do type=\"options\" label=\"Menu\"><go href=\"menu.wml\"/></do></template>"
                + "<card ontimer=\"t.wml\" onenterforward=\"#f\" onenterbackward=\"b.wml\">"
                + "<onevent type=\"onenterbackward\"><go href=\"back.wml\"/></onevent>"
                + "<onevent><go href=\"untyped.wml\"/></onevent><timer value=\"50\"/></card>"));
        
        // Timer value 50 prints as "timer 5". An attribute task comes before an onevent of the
        // same type, and "#f" resolves to events.wml#f.
        assertEquals("do [Menu] -> " + base + "menu.wml charset=UTF-8\n----\ntimer 5\n"
                + "task ontimer -> " + base + "t.wml charset=UTF-8\n"
                + "task onenterforward -> " + base + "events.wml#f charset=UTF-8\n"
                + "task onenterbackward -> " + base + "b.wml charset=UTF-8\n"
                + "task onenterbackward -> " + base + "back.wml charset=UTF-8\n", page);
    } // end-method cardEventsBecomeDeferredTasks()
    
} // end-class LinksTasksTest
