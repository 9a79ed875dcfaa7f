package com.tools.netgel.wifile.http;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * One request: its method, address, query parameters, headers and body.
 */
public class HttpSession {
    private final NanoHTTPD.IHTTPSession session;

    HttpSession(NanoHTTPD.IHTTPSession session) {
        this.session = session;
    }

    public HttpMethod getMethod() {
        for (HttpMethod method : HttpMethod.values()) {
            if (method.name().equals(session.getMethod().name())) {
                return method;
            }
        }
        return null;
    }

    public String getUri() {
        return session.getUri();
    }

    public Map<String, List<String>> getParameters() {
        return session.getParameters();
    }

    public Map<String, String> getHeaders() {
        return session.getHeaders();
    }

    /**
     * Reads the body: each uploaded file's field gets its temporary path in files, and the text
     * fields join the parameters.
     */
    public void parseBody(Map<String, String> files) throws IOException, NanoHTTPD.ResponseException {
        session.parseBody(files);
    }

    /**
     * The form's text fields, once parseBody has run.
     */
    @SuppressWarnings("deprecation")
    public Map<String, String> getFiles() {
        return session.getParms();
    }
}
