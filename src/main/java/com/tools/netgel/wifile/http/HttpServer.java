package com.tools.netgel.wifile.http;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * An HTTP server on the given port; each request is handed to serve.
 */
public abstract class HttpServer {
    private final NanoHTTPD server;

    public HttpServer(int port) {
        server = new NanoHTTPD(port) {
            @Override
            public Response serve(IHTTPSession session) {
                HttpResponse response = HttpServer.this.serve(new HttpSession(session));
                return response == null ? null : response.response;
            }
        };
    }

    public abstract HttpResponse serve(HttpSession session);

    public void start() throws IOException {
        server.start();
    }

    public void stop() {
        server.stop();
    }
}
