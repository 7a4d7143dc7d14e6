/*
 * Carries original and off prices for agency and user as strings, plus an isAgency flag; nothing
 * here chooses between the two pairs, so callers must read the flag themselves.
 */
package ir.garlania.aygh.Model;

public class Price {

    private String agencyOff;
    private String agencyOriginal;
    private String userOff;
    private String userOriginal;
    private boolean isAgency;

    public String getAgencyOff() {
        return agencyOff;
    }

    public String getAgencyOriginal() {
        return agencyOriginal;
    }

    public String getUserOff() {
        return userOff;
    }

    public String getUserOriginal() {
        return userOriginal;
    }

    public boolean isAgency() {
        return isAgency;
    }
}
