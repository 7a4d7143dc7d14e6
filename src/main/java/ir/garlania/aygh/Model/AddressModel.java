package ir.garlania.aygh.Model;

/**
 * One saved address. Gson fills it from the keys id, province, city, address, postalCode, tel and
 * phone, the same lowerCamel names userAddressAdd sends. A null postalCode means none was given.
 */
public class AddressModel {

    private String id;
    private String province;
    private String city;
    private String address;
    private String postalCode;
    private String tel;
    private String phone;

    public AddressModel() {
    }

    /**
     * Used by OrderModel.setAddress for the chosen delivery address, which needs no id. Note the
     * order: postalCode comes between address and tel.
     */
    public AddressModel(String province, String city, String address, String postalCode, String tel, String phone) {
        this.province = province;
        this.city = city;
        this.address = address;
        this.postalCode = postalCode;
        this.tel = tel;
        this.phone = phone;
    }

    public String getId() {
        return id;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getTel() {
        return tel;
    }

    public String getPhone() {
        return phone;
    }
}
