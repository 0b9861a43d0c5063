// Stand-in for the helper SDK's ResultCode, not the real library.
package com.eunut.http.bean;

/**
 * Values of ResultObject.getCode().
 */
public final class ResultCode {
    public static final int SUCCESS = 200;
    public static final int FAIL = 500;

    private ResultCode() {
    }
}
