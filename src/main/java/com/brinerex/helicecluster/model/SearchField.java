package com.brinerex.helicecluster.model;

/**
 * A named on/off field. The name comes from the constructor's color argument.
 */
public class SearchField {

    public String fieldName = null;
    public boolean fieldState = false;

    public SearchField(String color, boolean state) {
        fieldName = color;
        fieldState = state;

    }

    public String  getFieldName () {
        return fieldName;
    }

    public boolean  getFieldState () {
        return fieldState;
    }

    /**
     * fstate must not be null, because it is unboxed into the boolean field.
     */
    public void setFieldState(Boolean fstate) {
        fieldState = fstate;
    }

}
