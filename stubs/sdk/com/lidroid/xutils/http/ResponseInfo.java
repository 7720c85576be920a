// Stand-in for xUtils 2's response (com.lidroid.xutils.http.ResponseInfo), which no registry
// serves: the result of a request, the body text for send() or the written File for download().
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
