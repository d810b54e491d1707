package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helper: writes decks and runs the start on them, catching what it prints.
 */
final class Decks {
    
    /**
     * The handler of the last run.
     */
    static WmlFormHandler handler;
    
    
    /**
     * Writes the cards as a deck named name in dir and returns its path.
     */
    static String write(Path dir, String name, String cards) throws Exception {
        Path file = dir.resolve(name);
        Files.writeString(file, "<?xml version=\"1.0\"?>\n<wml>\n" + cards + "\n</wml>\n");
        return file.toString();
    } // end-method write()
    
    
    /**
     * Runs the start on the addresses and returns what it printed, without SGR codes unless
     * styled is set.
     */
    static String run(boolean styled, String... addresses) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        
        System.setOut(new PrintStream(buff, true, StandardCharsets.UTF_8));
        
        try {
            handler = Main.run(addresses);
        } finally {
            System.setOut(out);
        } // end-try
        
        String printed = buff.toString(StandardCharsets.UTF_8);
        return styled ? printed : printed.replaceAll("\u001b\\[[0-9;]*m", "");
    } // end-method run()
    
} // end-class Decks
