package com.tools.netgel.wifile.http;

import fi.iki.elonen.NanoHTTPD;

public enum HttpStatus {
    OK(NanoHTTPD.Response.Status.OK);

    final NanoHTTPD.Response.Status status;

    HttpStatus(NanoHTTPD.Response.Status status) {
        this.status = status;
    }
}
