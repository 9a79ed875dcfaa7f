package com.tools.netgel.wifile.http;

public enum HttpMethod {
    GET,
    PUT,
    POST
}
