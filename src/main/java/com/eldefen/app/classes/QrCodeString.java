package com.eldefen.app.classes;

import com.google.gson.annotations.SerializedName;

/**
 * The decrypted clocking QR code of a terminal, a JSON object with the keys
 * {"Impianto": plant code, "StartDate": start of validity or absent, "EndDate": end of validity,
 * "Terminale": terminal code}; both dates are UTC, yyyy-MM-dd'T'HH:mm.
 */
public class QrCodeString {

    @SerializedName("Impianto") private String impianto;
    @SerializedName("StartDate") private String startDate;
    @SerializedName("EndDate") private String endDate;
    @SerializedName("Terminale") private String terminale;

    public String getImpianto() {
        return impianto;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTerminale() {
        return terminale;
    }
}
