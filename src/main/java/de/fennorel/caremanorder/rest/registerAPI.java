/*
 * Declares the Retrofit calls to the server. Most take the full target address through @Url and
 * carry their payload as query parameters or a single CONTENT field. They return raw text through
 * a String converter, or parsed order and core-data items.
 */
package de.fennorel.caremanorder.rest;

import com.squareup.okhttp.RequestBody;

import de.fennorel.caremanorder.rest.items.coredata.coredataItem;
import de.fennorel.caremanorder.rest.items.order.orderItem;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.http.Url;

public interface registerAPI {

    /**
     * Fixed relative path, resolved against the Retrofit base URL.
     */
    @GET("Auftrag2.xml")
    Call<orderItem> getOrder();

    @GET()
    Call<orderItem> getOrderTest(@Url String url, @Query("CONTENT") String content);


    @FormUrlEncoded
    @POST("addDevice.php")
    Call<String> insertUser(@Field("devicename") String deviecename, @Field("regid") String regId);


    /**
     * The device id, registration id and IP go out as query parameters on the given address.
     */
    @GET()
    Call<String> register(@Url String url, @Query("DEVICEID") String deviceId, @Query("REGID") String regid, @Query("IP") String ip);

    /**
     * The leading slash makes the path absolute, so it replaces any path in the base URL.
     */
    @FormUrlEncoded
    @POST("/emcdb1_oda_v16/Android")
    Call<String> test(@Field("ACTION") String action, @Field(  "DeviceID") String gerat, @Field("RegID") String regId);

    @GET()
    Call<String> authentificate(@Url String url, @Query("User") String devicename, @Query("Pwd") String len, @Query("lifetime") String lifetime, @Query("IMEI") String imei, @Query("RegId") String regid, @Query("IP") String ip);


    @FormUrlEncoded
    @POST()
    Call<String> sendFileAsString(@Url String url, @Field("CONTENT") String content);


    /**
     * The part name embeds a filename, so the multipart header declares the file as test.jpg; the
     * file name goes in the CONTENT part.
     */
    @Multipart
    @POST()
    Call<String> uploadFoto(@Url String url, @Part("file\"; filename=\"test.jpg\" ") RequestBody file, @Part("CONTENT") RequestBody fileName);

    @GET()
    Call<String> TestSSL(@Url String url, @Query("daten") String test);

    @GET()
    Call<coredataItem> getCoreData(@Url String url, @Query("CONTENT") String content);


    @GET()
    Call<String> sendStatus(@Url String url, @Query("CONTENT") String content);


    /**
     * Form-encoded POST that carries its whole payload in one CONTENT field.
     */
    @FormUrlEncoded
    @POST()
    Call<String> confirmOrder (@Url String url,  @Field("CONTENT") String content);

    @FormUrlEncoded
    @POST()
    Call<String> sendTextMessage (@Url String url,  @Field("CONTENT") String content);


}
