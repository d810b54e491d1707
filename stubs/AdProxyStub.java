package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN, not part of the browser: the ad service and the ExtraProxy service, on loopback.
 * POST /ad with "v;ad" answers the ad's text; GET /proxy?url=U loads U and answers its bytes,
 * printing "proxy U". Run: java stubs/AdProxyStub.java [port]
 */
public final class AdProxyStub {
    
    /**
     * Starts both services on 127.0.0.1; port 0 takes a free port.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        
        server.createContext("/ad", exchange -> {
            String[] request = new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8).split(";", 2);
            reply(exchange, 200, ("Ad " + request[request.length - 1] + " (v" + request[0] + ")")
                    .getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/proxy", exchange -> {
            String url = URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring(4),
                    StandardCharsets.UTF_8);
            System.out.println("proxy " + url);
            
            try (InputStream in = new URL(url).openStream()) {
                reply(exchange, 200, in.readAllBytes());
            } catch (IOException e) {
                reply(exchange, 404, new byte[0]);
            } // end-try
        });
        server.start();
        return server;
    } // end-method start()
    
    
    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, (body.length == 0) ? -1 : body.length);
        
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        } // end-try
    } // end-method reply()
    
    
    public static void main(String[] args) throws IOException {
        int port = start((args.length > 0) ? Integer.parseInt(args[0]) : 8089).getAddress()
                .getPort();
        System.out.println("ad service http://127.0.0.1:" + port + "/ad, proxy http://127.0.0.1:"
                + port + "/proxy");
    } // end-method main()
    
} // end-class AdProxyStub
