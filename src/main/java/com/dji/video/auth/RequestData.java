package com.dji.video.auth;

import java.io.IOException;

/**
 * One request to the account server: its params are posted to url.
 */
public class RequestData {
    final RequestType type;
    final String url;
    final String params;

    public RequestData(RequestType type, String url, String params) {
        this.type = type;
        this.url = url;
        this.params = params;
    }

    /**
     * Returns the server's reply body, or "" when the request fails.
     */
    public String getResult() {
        try {
            // A null params sends a GET instead of a POST.
            return HttpUtils.request(url, params);
        } catch (IOException e) {
            // A failure and an empty reply both give "", so callers cannot tell them apart.
            return "";
        }
    }
}
