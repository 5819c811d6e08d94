package com.brinerex.helicecluster.webservice;

/**
 * The status code of one request to the portal and, where it was read, the body of its answer.
 */
public class ResponseWebservice {

    private int statusCode;
    private String response;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
