/*
 * Compares printed pages for two things: images loaded from files beside the deck, and the
 * ExtraProxy and UCAD comment directives, served by a local HTTP service that AdProxyStub starts.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Images and page directives, through the frame and the stand-in services.
 */
class FrameTest {
    
    @TempDir
    Path dir;
    
    
    @Test
    void theFrameLoadsImagesWhereverTheyStand() throws Exception {
        // 1234 bytes, so a loaded image shows a known size.
        Files.write(dir.resolve("pic.png"), new byte[1234]);
        String base = dir.toFile().toURI().toString();
        String page = Decks.run(false, Decks.write(dir, "img.wml", "<card><p>"
                + "<img src=\"pic.png\" alt=\"Pic\"/> <img src=\"gone.png\" alt=\"Gone\"/> <img alt=\"NoSrc\"/>"
                + "<a href=\"n.wml\"><img src=\"pic.png\" alt=\"InLink\"/></a>"
                + "<anchor><img src=\"pic.png\" alt=\"Anchor\"/><go href=\"x.wml\"/></anchor></p></card>"));
        
        // A missing file prints only its alt text, and an img without src prints nothing. The
        // image inside an a gets that link's brackets and target.
        assertEquals("[img Pic, 1234 bytes] [img Gone] [[img InLink, 1234 bytes]] -> " + base + "n.wml"
                + " [img Anchor, 1234 bytes] -> " + base + "x.wml charset=UTF-8\n", page);
        
        // after reset the frame is gone; the four images still go on the page, unloaded
        Decks.handler.reset();
        // Reloads the same deck straight into the reset handler and counts the images the browser
        // then holds.
        Decks.handler.loadCard(Files.newInputStream(dir.resolve("img.wml")), null);
        assertEquals(8, Decks.handler.browser.images.size());
    } // end-method theFrameLoadsImagesWhereverTheyStand()
    
    
    @Test
    @Timeout(30)
    void directivesPlaceAdsAndRouteLoadsThroughTheService() throws Exception {
        // Port 0 takes a free port, which is read back to build the service address.
        HttpServer stub = AdProxyStub.start(0);
        String service = "http://127.0.0.1:" + stub.getAddress().getPort();
        
        Files.write(dir.resolve("via.png"), new byte[321]);
        // When via.png goes through the service, the stub prints "proxy U". It runs in this
        // process, so that line lands in the captured output ahead of the page.
        String deck = Decks.write(dir, "ads.wml", "<!--ExtraProxy \"" + service + "/proxy\" urls=\"via.png\"-->"
                + "<card><p><img src=\"via.png\" alt=\"Via\"/> A <!--UCAD[v=1;ad=x]--> B"
                + " <!--UCAD[v=0;ad=y]--> C <!--UCAD[v=1;ad=z]--> D</p></card>");
        
        try {
            UcadConfig.adUrl = service + "/ad";
            String page = Decks.run(false, deck);
            
            // v=0 asks for nothing but counts, so the third directive is past maxAds (2)
            assertEquals("proxy " + dir.toFile().toURI() + "via.png\n"
                    + "[img Via, 321 bytes] A Ad x (v1) B C D\n", page);
            
            // With no ad address, the directives leave nothing on the page.
            UcadConfig.adUrl = "";
            assertTrue(Decks.run(false, deck).endsWith("[img Via, 321 bytes] A B C D\n"));
        } finally {
            // adUrl is static, so it is cleared even on failure, keeping ads out of other tests.
            UcadConfig.adUrl = "";
            stub.stop(0);
        } // end-try
    } // end-method directivesPlaceAdsAndRouteLoadsThroughTheService()
    
} // end-class FrameTest
