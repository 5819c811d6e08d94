package com.brinerex.helicecluster.asynctask;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Wrapper class that contains the object to be returned by an AsyncTask, and/or
 * errors that might occur during its execution.
 */

public class ResponseAsyncTask {

    /**
     * -1 means no status code has been set yet; setStatusCode replaces it with the real HTTP code.
     */
    private Object response;
    private Error error = null;
    private int statusCode = -1;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * True only after setError; a response may still be set alongside the error.
     */
    public boolean hasError() {
        return error != null;
    }

    @Nullable
    public Error getError() {
        return error;
    }

    public void setError(@NonNull Error error) {
        this.error = error;
    }

    @Nullable
    public Object getResponse() {
        return response;
    }

    public void setResponse(@NonNull Object response) {
        this.response = response;
    }

}
