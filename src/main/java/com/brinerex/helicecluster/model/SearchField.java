package com.brinerex.helicecluster.model;

/**
 * A named on/off field.
 */
public class SearchField {

    public String fieldName = null;
    public boolean fieldState = false;

    public SearchField(String name, boolean state) {
        fieldName = name;
        fieldState = state;

    }

    public String  getFieldName () {
        return fieldName;
    }

    public boolean  getFieldState () {
        return fieldState;
    }

    /**
     * state must not be null, because it is unboxed into the boolean field.
     */
    public void setFieldState(Boolean state) {
        fieldState = state;
    }

}
