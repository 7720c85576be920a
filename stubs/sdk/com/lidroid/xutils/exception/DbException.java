// Stand-in for xUtils 2's storage failure (com.lidroid.xutils.exception.DbException), which no
// registry serves: the checked exception a download manager's bookkeeping throws.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
