package com.melvevia.maximultiservices.Util;

/**
 * Preference names and the DMR server's address.
 */
public enum ApplicationConstant {
    INSTANCE;

    public String prefNamePref = "DMRPref";
    public String senderNumberPref = "senderNumber";
    public String senderInfoPref = "senderInfo";
    public String beneficiaryListPref = "beneficiaryList";
    public String roleIdPref = "roleId";

    /** Base URL of the DMR server; by default the stand-in in stubs/ on this machine. */
    public String baseUrl = "http://127.0.0.1:8085/";
}
