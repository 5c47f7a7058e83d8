package com.eltenix.core.network;

/**
 * HTTP status and body of an answer; code 0 and an empty body when no answer came.
 */
public class Response {
    private final int responseCode;
    private final String responseMessage;

    public Response(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
