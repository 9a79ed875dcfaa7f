package com.tools.netgel.wifile.http;

import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * The answer to one request.
 */
public class HttpResponse {
    private static final String HTML = "text/html; charset=UTF-8";
    final NanoHTTPD.Response response;

    private HttpResponse(NanoHTTPD.Response response) {
        this.response = response;
    }

    /**
     * A page, or a short answer such as "OK!", as HTML in UTF-8.
     */
    public static HttpResponse textResponse(String text) {
        return new HttpResponse(NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, HTML, text));
    }

    /**
     * A page that a query changed: the browser shows it under its bare address uri, so that a
     * reload does not send the change again.
     */
    public static HttpResponse htmlResponse(String html, String uri) {
        return textResponse(html.replaceFirst("<head>", "<head><script>history.replaceState(null, '', '" + uri + "');</script>"));
    }

    /**
     * Sends the browser to location.
     */
    public static HttpResponse redirectResponse(String location) {
        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.FOUND, HTML, "");
        response.addHeader("Location", location);
        return new HttpResponse(response);
    }

    /**
     * Streams data as a download under fileName.
     */
    public static HttpResponse streamResponse(HttpStatus status, String mimeType, InputStream data, String fileName) {
        NanoHTTPD.Response response = NanoHTTPD.newChunkedResponse(status.status, mimeType, data);
        response.addHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        return new HttpResponse(response);
    }
}
