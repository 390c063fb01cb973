// Stand-in for the OEM IPC SDK class com.oplus.epona.Response: a call's result (code, message,
// data). defaultError() is the default error response, error(message) an error response with a
// message.
package com.oplus.epona;

import android.os.Bundle;

public class Response {
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_ERROR = -1;

    private final int code;
    private final String message;
    private final Bundle bundle;

    public Response(int code, String message, Bundle bundle) {
        this.code = code;
        this.message = message;
        this.bundle = bundle;
    }

    public static Response defaultError() {
        return new Response(CODE_ERROR, "no response", null);
    }

    public static Response error(String message) {
        return new Response(CODE_ERROR, message, null);
    }

    public boolean isSuccessful() {
        return code == CODE_SUCCESS;
    }

    public String getMessage() {
        return message;
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", message=" + message + ", bundle=" + bundle + "}";
    }
}
