/*
 * Pairs an int code with a message; only the message has a getter, and the code stays
 * package-visible.
 */
package com.pelvara.app.oa.hybrid;

public class CodeMessage {
    int code;
    String message;

    public CodeMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }
    public String getMessage() {
        return message;
    }
}
