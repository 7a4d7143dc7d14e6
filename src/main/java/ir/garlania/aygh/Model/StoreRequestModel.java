/*
 * Holds store data as seven strings. updateStore in ApiService sends five of these kinds of value
 * but has no province or city field.
 */
package ir.garlania.aygh.Model;

public class StoreRequestModel {

    private String address, city, cityCode, postalCode, province, storeName, tel;

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getProvince() {
        return province;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getTel() {
        return tel;
    }
}
