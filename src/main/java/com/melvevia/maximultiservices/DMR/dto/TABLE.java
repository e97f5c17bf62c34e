package com.melvevia.maximultiservices.DMR.dto;

/**
 * Sender info as the DMR server gives it, stored as JSON in the senderInfo preference and read
 * back with Gson.
 */
public class TABLE {
    private String NAME;
    private String KYC;
    private String CURRENCY;
    private String USED;
    private String REMAINING;

    public String getNAME() {
        return NAME;
    }

    public String getKYC() {
        return KYC;
    }

    public String getCURRENCY() {
        return CURRENCY;
    }

    public String getUSED() {
        return USED;
    }

    public String getREMAINING() {
        return REMAINING;
    }
}
