// Stand-in for xUtils 2's HTTP failure (com.lidroid.xutils.exception.HttpException), which no
// registry serves: handed to RequestCallBack.onFailure with the status line or the I/O error.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
