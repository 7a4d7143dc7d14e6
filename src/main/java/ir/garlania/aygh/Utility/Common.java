/*
 * String constants whose values equal their own names, grouped by the comments into action, user
 * and invoice keys; no two share a value, so each works as a distinct key wherever the program
 * passes or stores these fields.
 */
package ir.garlania.aygh.Utility;

public class Common {
    /**
     * Each value is the constant's own name, so changing a string changes the key itself for every
     * reader, while renaming only the field leaves the key intact.
     */
    public static final String USER_ID = "USER_ID";

    //**actions**//
    public static final String CITY = "CITY";
    public static final String VERSION = "VERSION";
    public static final String PROVINCE = "PROVINCE";
    public static final String CATEGORY = "CATEGORY";
    public static final String SUB_PRODUCTS = "SUB_PRODUCTS";
    public static final String PRODUCTS = "PRODUCTS";
    public static final String CITY_CODE = "CITY_CODE";

    //**user**//
    public static final String STORE_NAME = "STORE_NAME";
    public static final String POSTAL_CODE = "POSTAL_CODE";
    public static final String CODE = "CODE";
    public static final String STORE_TEL = "STORE_TEL";
    public static final String ADDRESS = "ADDRESS";
    public static final String PHONE = "PHONE";
    public static final String FIRST_NAME = "FIRST_NAME";
    public static final String LAST_NAME = "LAST_NAME";
    public static final String EMAIL = "EMAIL";
    public static final String PHOTO = "PHOTO";

    //**invoice**//
    public static final String INVOICE = "INVOICE";
    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String PRICE = "PRICE";
    public static final String DETAIL = "DETAIL";
    public static final String PARENT = "PARENT";
}
