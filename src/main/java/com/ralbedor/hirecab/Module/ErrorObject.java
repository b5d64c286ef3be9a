/*
 * Read-only holder of one err object; it has getters only, so callers can't change a parsed
 * status.
 */
package com.ralbedor.hirecab.Module;

/**
 * The server's err object: code 0 is success, any other code comes with a message saying what
 * was wrong.
 */
public class ErrorObject {
    int code;
    String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
