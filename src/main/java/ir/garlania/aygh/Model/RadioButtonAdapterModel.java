package ir.garlania.aygh.Model;

import android.text.Spanned;

/**
 * One choice of a RadioAdapter list. It is built in code, not read from JSON. detail stays null
 * when none is set.
 */
public class RadioButtonAdapterModel {

    private String id;
    private String name;
    private Spanned detail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Spanned getDetail() {
        return detail;
    }

    public void setDetail(Spanned detail) {
        this.detail = detail;
    }
}
