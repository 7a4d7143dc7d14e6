/*
 * Declares the app's HTTP endpoints as a Retrofit interface: each method posts to a relative path
 * resolved against the Retrofit base URL and names the values in its body. Reads return RxJava
 * Observables of parsed models, which need an RxJava call adapter on the Retrofit instance.
 * Actions return Call<ResponseModel>, which runs only when executed or enqueued, and only once per
 * Call. Every form-encoded method except the OTP and reference checks sends the token parameter
 * first under USER_ID. The three multipart methods send parts instead.
 */
package ir.garlania.aygh.Remote;

import io.reactivex.Observable;

import ir.garlania.aygh.Model.AccountRequestModel;
import ir.garlania.aygh.Model.AddToCartDialogModel;
import ir.garlania.aygh.Model.AddressModel;
import ir.garlania.aygh.Model.CategoryModel;
import ir.garlania.aygh.Model.HomeRequestModel;
import ir.garlania.aygh.Model.MyOrderDetailsModel;
import ir.garlania.aygh.Model.MyOrderModel;
import ir.garlania.aygh.Model.OrderInfoAddressAndPostModel;
import ir.garlania.aygh.Model.OrderInfoCardModel;
import ir.garlania.aygh.Model.OrderInfoPaymentModel;
import ir.garlania.aygh.Model.PanelOrderDetailsModel;
import ir.garlania.aygh.Model.PanelOrderModel;
import ir.garlania.aygh.Model.PaymentReceiptModel;
import ir.garlania.aygh.Model.ProductRequestModel;
import ir.garlania.aygh.Model.ProductsModel;
import ir.garlania.aygh.Model.ProfileRequestModel;
import ir.garlania.aygh.Model.ResponseModel;
import ir.garlania.aygh.Model.ScoreHistoryModel;
import ir.garlania.aygh.Model.ScoreRequestModel;
import ir.garlania.aygh.Model.StoreRequestModel;
import ir.garlania.aygh.Model.WalletRequestModel;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService {

    /**
     * A null form value is left out of the body rather than sent empty, so a null token gives a
     * request with no USER_ID at all.
     */
    @FormUrlEncoded
    @POST("user_address.php")
    Observable<ArrayList<AddressModel>> getAddressUser(@Field("USER_ID") String token);

    /**
     * PRODUCTS is one string field; the reply parses into a ProductRequestModel with its nested
     * Price and sub-products.
     */
    @FormUrlEncoded
    @POST("product_sub.php")
    Observable<ProductRequestModel> getProduct(@Field("USER_ID") String token,
                                               @Field("PRODUCTS") String products);

    @FormUrlEncoded
    @POST("category.php")
    Observable<ArrayList<CategoryModel>> getCategory(@Field("USER_ID") String token,
                                                     @Field("PARENT") String parent);

    @FormUrlEncoded
    @POST("products.php")
    Observable<ArrayList<ProductsModel>> getProducts(@Field("USER_ID") String token,
                                                     @Field("CATEGORY") String category);

    @FormUrlEncoded
    @POST("cart_add.php")
    Observable<AddToCartDialogModel> getInformationAddToCart(@Field("USER_ID") String token,
                                                             @Field("SUB_PRODUCTS") String subProduct);

    /**
     * VERSION is an int that Retrofit sends as its decimal text, so 12 goes out as VERSION=12.
     */
    @FormUrlEncoded
    @POST("user_login.php")
    Call<ResponseModel> login(@Field("USER_ID") String token,
                              @Field("VERSION") int version);

    /**
     * Field keys are matched exactly on the receiving side, and all five values after the token
     * are Strings, so swapping two arguments still compiles but sends them under the wrong keys.
     */
    @FormUrlEncoded
    @POST("store_update.php")
    Call<ResponseModel> updateStore(@Field("USER_ID") String token,
                                    @Field("STORE_NAME") String storeName,
                                    @Field("CITY_CODE") String cityCode,
                                    @Field("STORE_TEL") String storeTel,
                                    @Field("ADDRESS") String address,
                                    @Field("POSTAL_CODE") String postalCode);

    /**
     * The boolean goes out as the text true or false under the mixed-case key notSendSms.
     */
    @FormUrlEncoded
    @POST("otp_send.php")
    Call<ResponseModel> sendOTP(@Field("PHONE") String phone, @Field("notSendSms") boolean notSendSms);

    @FormUrlEncoded
    @POST("otp_verify.php")
    Call<ResponseModel> verifyOTP(@Field("CODE") String code, @Field("PHONE") String phone);

    /**
     * Takes the same two fields in the same order as verifyOTP, code then phone, but posts to a
     * different path.
     */
    @FormUrlEncoded
    @POST("reference_check.php")
    Call<ResponseModel> verifyReference(@Field("CODE") String code, @Field("PHONE") String phone);

    /**
     * The nextStatus argument is sent under the key DETAIL, and TRACKING is dropped from the body
     * when it is null.
     */
    @FormUrlEncoded
    @POST("panel_order_next_status.php")
    Call<ResponseModel> panelOrderNextStatus(@Field("USER_ID") String token,
                                             @Field("INVOICE") String invoice,
                                             @Field("DETAIL") String nextStatus,
                                             @Field("TRACKING") String tracking);

    /**
     * Shares the DETAIL key with panelOrderNextStatus but adds ID and STATUS; all four values are
     * Strings, so argument order must be kept.
     */
    @FormUrlEncoded
    @POST("panel_order_status_item.php")
    Call<ResponseModel> panelOrderStatusItem(@Field("USER_ID") String token,
                                             @Field("ID") String id,
                                             @Field("STATUS") String status,
                                             @Field("DETAIL") String detail);

    /**
     * Sends fourteen parts in parameter order. Each MultipartBody.Part carries its own name and
     * headers, so the annotations name none, and a null part is skipped.
     */
    @Multipart
    @POST("user_register.php")
    Call<ResponseModel> initUser(@Part MultipartBody.Part fileNation,
                                 @Part MultipartBody.Part fileBirth,
                                 @Part MultipartBody.Part fileProfile,
                                 @Part MultipartBody.Part nationPhoto,
                                 @Part MultipartBody.Part birthPhoto,
                                 @Part MultipartBody.Part profilePhoto,
                                 @Part MultipartBody.Part license,
                                 @Part MultipartBody.Part cardInfo,
                                 @Part MultipartBody.Part cardPhoto,
                                 @Part MultipartBody.Part linkImage,
                                 @Part MultipartBody.Part mobArray,
                                 @Part MultipartBody.Part fileArray,
                                 @Part MultipartBody.Part linkArray,
                                 @Part MultipartBody.Part texts);

    /**
     * Like the other Observable reads, this starts the request only on subscribe. It emits the
     * parsed body once and completes, or signals an error for a non-2xx status or a failed parse.
     */
    @FormUrlEncoded
    @POST("profile_data.php")
    Observable<ProfileRequestModel> profileRequest(@Field("USER_ID") String token);

    @FormUrlEncoded
    @POST("home_data.php")
    Observable<HomeRequestModel> homeRequest(@Field("USER_ID") String token);

    @FormUrlEncoded
    @POST("score_data.php")
    Observable<ScoreRequestModel> scoreRequest(@Field("USER_ID") String token);

    @FormUrlEncoded
    @POST("wallet_data.php")
    Observable<WalletRequestModel> walletRequest(@Field("USER_ID") String token);

    /**
     * AWARD_ID carries one award id per call, so each award needs its own Call.
     */
    @FormUrlEncoded
    @POST("score_award_buy.php")
    Call<ResponseModel> scoreAwardBy(@Field("USER_ID") String token,
                                     @Field("AWARD_ID") String id);

    /**
     * Keyed by INVOICE like myOrderDetail, but it posts to a different path and parses into
     * PanelOrderDetailsModel.
     */
    @FormUrlEncoded
    @POST("panel_order_detail.php")
    Observable<PanelOrderDetailsModel> panelOrderDetail(@Field("USER_ID") String token,
                                                        @Field("INVOICE") String invoice);

    @FormUrlEncoded
    @POST("panel_order.php")
    Observable<PanelOrderModel> panelOrder(@Field("USER_ID") String token);

    @FormUrlEncoded
    @POST("store_data.php")
    Observable<StoreRequestModel> storeRequest(@Field("USER_ID") String token);

    @FormUrlEncoded
    @POST("my_order.php")
    Observable<MyOrderModel> myOrder(@Field("USER_ID") String token);

    @FormUrlEncoded
    @POST("order_cancel.php")
    Call<ResponseModel> orderCancel(@Field("USER_ID") String token,
                                    @Field("INVOICE") String invoice);

    /**
     * ORDER is a single string, so the whole order must be encoded into it before the call.
     */
    @FormUrlEncoded
    @POST("order_add.php")
    Call<ResponseModel> orderAdd(@Field("USER_ID") String token,
                                 @Field("ORDER") String order);

    @FormUrlEncoded
    @POST("order_info_address_post.php")
    Observable<OrderInfoAddressAndPostModel> orderInfoAddressAndPost(@Field("USER_ID") String token);

    @FormUrlEncoded
    @POST("order_info_payment.php")
    Observable<OrderInfoPaymentModel> orderInfoPayment(@Field("USER_ID") String token);

    /**
     * Needs both INVOICE and PAYMENT_ID; either one left null is dropped from the body.
     */
    @FormUrlEncoded
    @POST("order_info_card.php")
    Observable<OrderInfoCardModel> orderInfoCard(@Field("USER_ID") String token,
                                                 @Field("INVOICE") String invoice,
                                                 @Field("PAYMENT_ID") String paymentId);

    @FormUrlEncoded
    @POST("my_order_detail.php")
    Observable<MyOrderDetailsModel> myOrderDetail(@Field("USER_ID") String token,
                                                  @Field("INVOICE") String invoice);

    /**
     * These keys are lower camel case, unlike the upper-case keys elsewhere. Form keys are
     * case-sensitive, so they must keep this exact spelling.
     */
    @FormUrlEncoded
    @POST("user_address_add.php")
    Call<ResponseModel> userAddressAdd(@Field("USER_ID") String token,
                                       @Field("cityCode") String cityCode,
                                       @Field("tel") String tel,
                                       @Field("province") String province,
                                       @Field("city") String city,
                                       @Field("address") String address,
                                       @Field("postalCode") String postalCode,
                                       @Field("phone") String phone);

    @FormUrlEncoded
    @POST("payment_receipt_method.php")
    Observable<PaymentReceiptModel> paymentMethodsInvoice(@Field("USER_ID") String token,
                                                          @Field("INVOICE") String invoice);

    /**
     * Eight unnamed parts are sent in order, and null ones are skipped. If all eight are null, the
     * multipart body has no parts and OkHttp throws when building it.
     */
    @Multipart
    @POST("payment_receipt_add.php")
    Call<ResponseModel> paymentReceiptAdd(@Part MultipartBody.Part data0,
                                          @Part MultipartBody.Part data1,
                                          @Part MultipartBody.Part data2,
                                          @Part MultipartBody.Part data3,
                                          @Part MultipartBody.Part data4,
                                          @Part MultipartBody.Part data5,
                                          @Part MultipartBody.Part data6,
                                          @Part MultipartBody.Part data7);

    /**
     * Posts the same token and INVOICE pair as orderCancel, but to payment_link.php, and the
     * answer comes back as a ResponseModel.
     */
    @FormUrlEncoded
    @POST("payment_link.php")
    Call<ResponseModel> payment(@Field("USER_ID") String token, @Field("INVOICE") String invoice);

    @FormUrlEncoded
    @POST("user_data.php")
    Observable<AccountRequestModel> accountRequest(@Field("USER_ID") String token);

    /**
     * Follows the same part rules as paymentReceiptAdd, with five parts instead of eight.
     */
    @Multipart
    @POST("profile_update.php")
    Call<ResponseModel> updateProfile(@Part MultipartBody.Part data0,
                                      @Part MultipartBody.Part data1,
                                      @Part MultipartBody.Part data2,
                                      @Part MultipartBody.Part data3,
                                      @Part MultipartBody.Part data4);

    @FormUrlEncoded
    @POST("score_history.php")
    Observable<ScoreHistoryModel> scoreHistoryRequest(@Field("USER_ID") String token);

    /**
     * PRICE is a long sent as plain decimal text, so 150000 goes out as PRICE=150000, with no
     * grouping or currency.
     */
    @FormUrlEncoded
    @POST("discount_check.php")
    Call<ResponseModel> checkDiscount(@Field("USER_ID") String token,
                                      @Field("CODE") String code,
                                      @Field("PRICE") long price);
}
