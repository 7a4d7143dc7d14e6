/*
 * Unlike the parsed models, this holder is built through its constructor: a price, a track string,
 * a date and a ready-made multipart image part, all final and returned exactly as given.
 */
package ir.garlania.aygh.Model;

import okhttp3.MultipartBody;

public class PaymentReceiptShowModel {

    private final String price;
    private final String track;
    private final String date;
    private final MultipartBody.Part imgMB;

    public PaymentReceiptShowModel(String price, String track, String date, MultipartBody.Part imgMB) {
        this.price = price;
        this.track = track;
        this.date = date;
        this.imgMB = imgMB;
    }

    public String getDate() {
        return date;
    }

    public MultipartBody.Part getImgMB() {
        return imgMB;
    }

    public String getPrice() {
        return price;
    }

    public String getTrack() {
        return track;
    }
}
