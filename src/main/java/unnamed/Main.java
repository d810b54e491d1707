package unnamed;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * The start: shows each deck given, a file path or URL with an optional #cardid, in turn with one
 * handler, and prints the page, the timer and the deferred tasks.
 */
public final class Main {
    
    public static void main(String[] args) throws Exception {
        run(args);
    } // end-method main()
    
    
    /**
     * Shows the decks in turn, resetting the handler and giving it the frame again between them;
     * returns the handler.
     */
    static WmlFormHandler run(String[] args) throws Exception {
        WmlFormHandler handler = new WmlFormHandler(new BrowserContext(), new ArrayUtil("UTF-8"),
                new FrameContext(), new RenderOptions());
        FrameContext frame = handler.frame;
        
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                handler.reset();
                handler.frame = frame;
            } // end-if
            
            show(handler, args[i]);
        } // end-for i
        
        return handler;
    } // end-method run()
    
    
    /**
     * Loads the deck at address into the handler's browser, waits for the frame and prints the page.
     */
    static void show(WmlFormHandler handler, String address) throws Exception {
        int hash = address.indexOf('#');
        String card = (hash == -1) ? null : address.substring(hash + 1);
        String url = (hash == -1) ? address : address.substring(0, hash);
        
        // a file path, unless it starts with a scheme such as file: or http:
        if (url.indexOf(':') < 2) {
            url = new File(url).toURI().toString();
        } // end-if
        
        handler.browser.frame = handler.frame;
        handler.browser.documentUrl = url;
        handler.frame.current = new FrameContext.Page(url);
        
        try (InputStream in = new URL(url).openStream()) {
            handler.loadCard(in, card);
        } // end-try
        
        handler.frame.waitIdle();
        ViewUpdater.refresh(handler.browser);
        
        if (handler.timerDelay != -1) {
            System.out.println("timer " + handler.timerDelay);
        } // end-if
        
        for (int i = 0; (handler.deferredTasks != null) && (i < handler.deferredTasks.size());
                i++) {
            PendingTask task = (PendingTask) handler.deferredTasks.elementAt(i);
            System.out.println("task " + task.type
                    + ViewUpdater.describe(handler.browser, task.taskId));
        } // end-for i
    } // end-method show()
    
} // end-class Main
