// Stand-in for xUtils 2's request type (com.lidroid.xutils.http.client.HttpRequest), which no
// registry serves: it carries the HTTP methods HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
