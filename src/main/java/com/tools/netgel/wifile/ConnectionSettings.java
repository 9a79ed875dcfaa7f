/*
 * Plain mutable holder of connection, display and progress values; it has no methods, so callers
 * set and read its fields directly.
 */
package com.tools.netgel.wifile;

class ConnectionSettings {

    int width;
    int height;

    String ipAddress;
    String port;
    String serverUrl;
    String displayName;
    String lastError;

    String sessionToken;

    String deviceName;
    String ssid;

    String password;
    String username;

    String mimeType;

    Color statusColor;

    public int timeoutSeconds;
    int retryCount;
    int progress;
    int maxProgress;

}
