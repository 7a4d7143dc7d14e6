/*
 * One slider entry with a link, a photo URL, and details returned only as the Spanned that
 * Utils.htmlFormat yields.
 */
package ir.garlania.aygh.Model;

import android.text.Spanned;

import ir.garlania.aygh.Utility.Utils;

public class SliderModel {

    private String details, link, photoUrl;

    public Spanned getDetails() {
        return Utils.htmlFormat(details);
    }

    public String getLink() {
        return link;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
