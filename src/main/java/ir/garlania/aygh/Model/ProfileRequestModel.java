package ir.garlania.aygh.Model;

/**
 * The profile from profile_data.php. photo can be null when the user has none.
 */
public class ProfileRequestModel {

    private String photo;
    private String firstName;
    private String lastName;
    private String phone;
    private String email;

    public String getPhoto() {
        return photo;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
