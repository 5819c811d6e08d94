package com.brinerex.helicecluster.model;

/**
 * A company row of a catalogue category, shown by its logo.
 */
public class CatalogCompanyEntry {

    private final String logoUrl;

    public CatalogCompanyEntry(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
