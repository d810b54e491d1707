package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The frame that shows a page: loads its images and ads on its own worker thread and keeps the
 * page link found by paging.
 */
public final class FrameContext implements Runnable {
    
    /**
     * A page shown in the frame.
     */
    public static final class Page {
        public String url;
        
        
        public Page(String url) {
            this.url = url;
        } // end Page()
    } // end-class Page
    
    /**
     * The page shown.
     */
    public Page current = null;
    
    /**
     * Target and page offset of the lowest-numbered page link.
     */
    public byte[] linkSource = null;
    public int linkOffset = 0;
    
    /**
     * Requests not yet handled, each {request, handler}.
     */
    private Vector queue = new Vector();
    private boolean busy = false;
    
    /**
     * Services by the URL they load, from ExtraProxy directives.
     */
    private Hashtable services = new Hashtable();
    
    
    public FrameContext() {
        Thread worker = new Thread(this, "frame");
        
        worker.setDaemon(true);
        worker.start();
    } // end FrameContext()
    
    
    /**
     * Forgets the page link of the last page.
     */
    public void clearHistory() {
        linkSource = null;
        linkOffset = 0;
    } // end-method clearHistory()
    
    
    /**
     * Hands the request to the worker thread and returns at once; forPage is not used.
     */
    public synchronized void post(Object request, TagHandler handler, boolean forPage) {
        queue.addElement(new Object[] {request, handler});
        notifyAll();
    } // end-method post()
    
    
    /**
     * Waits until every request posted so far has been handled.
     */
    public synchronized void waitIdle() throws InterruptedException {
        while (busy || !queue.isEmpty()) {
            wait();
        } // end-while
    } // end-method waitIdle()
    
    
    public void run() {
        while (true) {
            Object[] job;
            
            synchronized (this) {
                busy = false;
                notifyAll();
                
                while (queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    } // end-try
                } // end-while
                
                job = (Object[]) queue.remove(0);
                busy = true;
            } // end-synchronized
            
            handle((Object[]) job[0], (TagHandler) job[1]);
        } // end-while
    } // end-method run()
    
    
    /**
     * {int[]{1, imageId}, src} loads an image, {int[]{3}, "v;ad"} places an ad and wakes the
     * parser, {service, urls} routes the listed URLs through the service.
     */
    private void handle(Object[] request, TagHandler handler) {
        if (!(request[0] instanceof int[])) {
            StringTokenizer urls = new StringTokenizer((String) request[1], " ,");
            
            while (urls.hasMoreTokens()) {
                services.put(UrlResolver.resolve(this, urls.nextToken()), request[0]);
            } // end-while
        } else if (((int[]) request[0])[0] == 1) {
            byte[] data = load((String) request[1], null);
            
            if (data != null) {
                ((ImageResource) handler.browser.images.elementAt(((int[]) request[0])[1]))
                        .data = data;
            } // end-if
        } else {
            byte[] ad = load(UcadConfig.adUrl, (String) request[1]);
            
            if (ad != null) {
                handler.browser.addText(new String(ad, StandardCharsets.UTF_8).toCharArray());
            } // end-if
            
            synchronized (handler) {
                handler.notifyAll();
            } // end-synchronized
        } // end-if
    } // end-method handle()
    
    
    /**
     * The bytes at url, posting body when it is not null; a URL listed by an ExtraProxy
     * directive is asked of its service. Null when the load fails.
     */
    private byte[] load(String url, String body) {
        try {
            String service = (String) services.get(url);
            
            if (service != null) {
                url = service + "?url=" + URLEncoder.encode(url, "UTF-8");
            } // end-if
            
            URLConnection conn = new URL(url).openConnection();
            
            if (body != null) {
                conn.setDoOutput(true);
                
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                } // end-try
            } // end-if
            
            try (InputStream in = conn.getInputStream()) {
                return in.readAllBytes();
            } // end-try
        } catch (Exception e) {
            return null;
        } // end-try
    } // end-method load()
    
} // end-class FrameContext
