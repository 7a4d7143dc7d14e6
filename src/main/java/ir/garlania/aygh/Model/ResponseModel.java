/*
 * Generic result of the action calls in ApiService: an int code, an appendix string, and a message
 * read back only as a Spanned from Utils.htmlFormat.
 */
package ir.garlania.aygh.Model;

import android.text.Spanned;

import ir.garlania.aygh.Utility.Utils;

public class ResponseModel  {

    private String appendix;
    private int code;
    private String message;


    public Spanned getMessage() {
        return Utils.htmlFormat(message);
    }

    public String getAppendix() {
        return appendix;
    }

    public int getCode() {
        return code;
    }
}
