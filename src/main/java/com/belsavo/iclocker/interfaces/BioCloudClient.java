/*
 * Declares the REST endpoints the app calls, as a Retrofit service interface: each method maps to
 * one HTTP request whose relative path is resolved against the base URL of the Retrofit instance
 * that builds the implementation. Every method returns an unstarted Call, so nothing is sent until
 * the caller runs execute or enqueue, and a Call can run only once. Bodies and responses pass
 * through the converters that instance is configured with. Form methods send their fields
 * url-encoded, and any query argument passed as null is left out of the URL.
 */
package com.belsavo.iclocker.interfaces;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.google.firebase.perf.metrics.AddTrace;
import com.belsavo.iclocker.enums.Status;
import com.belsavo.iclocker.pojo.Gdpr;
import com.belsavo.iclocker.pojo.LocationConfirmation;
import com.belsavo.iclocker.pojo.NotificationDetailsResponse;
import com.belsavo.iclocker.pojo.ReEnrollment;
import com.belsavo.iclocker.rest.CountryCodeResponse;
import com.belsavo.iclocker.rest.LocationConfirmationResponse;
import com.belsavo.iclocker.rest.LocationUpdateResponse;
import com.belsavo.iclocker.rest.OrgsAndLocationResponse;
import com.belsavo.iclocker.rest.UserProfileUpdateResponse;
import com.belsavo.iclocker.rest.request.ClockInRequest;
import com.belsavo.iclocker.rest.request.CreateUserRequest;
import com.belsavo.iclocker.rest.request.UserEnrollmentRequest;
import com.belsavo.iclocker.rest.response.FirebaseTokenPostResponse;
import com.belsavo.iclocker.rest.response.GdprResponse;
import com.belsavo.iclocker.rest.response.HistoryResponse;
import com.belsavo.iclocker.rest.response.InviteResponse;
import com.belsavo.iclocker.rest.response.LocationAttendeesResponse;
import com.belsavo.iclocker.rest.response.PunctualityScoreResponse;
import com.belsavo.iclocker.rest.response.ReEnrollResponse;
import com.belsavo.iclocker.rest.response.SubscriptionStatusResponse;
import com.belsavo.iclocker.rest.response.clockin.ClockInCountResponse;
import com.belsavo.iclocker.rest.response.clockin.ClockInResponse;
import com.belsavo.iclocker.rest.response.enroll.CreateUserResponse;
import com.belsavo.iclocker.rest.response.enroll.EnrollUserResponse;
import com.belsavo.iclocker.rest.response.enroll.VerifyCodeResponse;
import com.belsavo.iclocker.rest.response.enroll.VerifyUserResponse;
import com.belsavo.iclocker.rest.response.login.ChangePasswordResponse;
import com.belsavo.iclocker.rest.response.login.ImageRequestResponse;
import com.belsavo.iclocker.rest.response.login.LoginResponse;
import com.belsavo.iclocker.rest.response.login.PasswordResetResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Keep stops code shrinking from removing or renaming this interface, which Retrofit reads by
 * reflection at runtime to build its proxy.
 */
@Keep
public interface BioCloudClient {

    /**
     * The whole ClockInRequest becomes the request body through the configured converter.
     */
    @POST("attendance/api/clock-in")
    Call<ClockInResponse> clockIn(@Body ClockInRequest request);

    /**
     * Email and password travel as form fields in the body, the password under the key pw, so
     * neither appears in the URL.
     */
    @FormUrlEncoded
    @POST("access/api/login")
    @AddTrace(name = "userLogin")
    Call<LoginResponse> userLogin(@Field("email") String email,
                                  @Field("pw") String password);

    @GET("users/api/countries")
    Call<CountryCodeResponse> requestCountryCodes();

    @POST("users/api/u")
    Call<LoginResponse> createUser(@Body CreateUserRequest request);

    /**
     * Same path and query keys as the two-argument verifyUser below; only the type the response
     * body is converted into differs.
     */
    @POST("users/api/verify")
    Call<VerifyCodeResponse> verifyCode(@Query("email") String email,
                                        @Query("token") String token);

    /**
     * The email fills the path segment and is URL-encoded by Retrofit; no body or query string is
     * sent.
     */
    @POST("users/api/verify/{email}/email")
    Call<VerifyUserResponse> verifyUser(@Path("email") String email);

    @POST("users/api/verify")
    Call<VerifyUserResponse> verifyUser(@Query("email") String email,
                                        @Query("token") String token);

    /**
     * The user and admin variants differ only by the admin segment in the path and share one
     * response type.
     */
    @GET("users/api/u/{email}/mobile/orgs")
    Call<OrgsAndLocationResponse> requestUserOrganizationLocations(@Path("email") String email);


    @GET("users/api/u/{email}/admin/mobile/orgs")
    Call<OrgsAndLocationResponse> requestAdminOrganizationLocations(@Path("email") String email);

    /**
     * Every filter after email is optional: a null argument drops that key, so email plus pageSize
     * 20 with all else null yields only email and pageSize in the query. The page index goes out
     * under the key pageNo, and the Status value is turned into text by the configured string
     * converter.
     */
    @GET("attendance/api/clock-in/history")
    @AddTrace(name = "requestUserClockInHistory")
    Call<HistoryResponse> requestUserClockInHistory(@Query("email") String email,
                                                    @Nullable @Query("locId") String locId,
                                                    @Nullable @Query("match") Boolean match,
                                                    @Nullable @Query("startDate") Long startDate,
                                                    @Nullable @Query("endDate") Long endDate,
                                                    @Nullable @Query("punctualityType") String punctualityType,
                                                    @Nullable @Query("actionType") String actionType,
                                                    @Nullable @Query("pageSize") Integer pageSize,
                                                    @Nullable @Query("pageNo") Integer pageNumber,
                                                    @Nullable @Query("status") Status status);

    /**
     * None of the three keys is marked nullable here, yet Retrofit still omits any that is passed
     * as null.
     */
    @GET("attendance/api/clock-in/punctuality-score")
    Call<PunctualityScoreResponse> getPunctualityScore(@Query("email") String email,
                                                       @Query("orgId") String orgId,
                                                       @Query("locId") String locId);

    /**
     * Posts token, medium and deviceType as form fields and reads the reply as the same
     * LoginResponse type that userLogin and createUser return.
     */
    @FormUrlEncoded
    @POST("users/api/social/login")
    Call<LoginResponse> doSocialAuth(@Field("token") String token,@Field("medium") String medium,@Field("deviceType") String deviceType);

    @POST("users/api/u/enroll/")
    Call<EnrollUserResponse> enrollUser(@Body UserEnrollmentRequest userEnrollmentRequest);

    @POST("users/api/re-enrol")
    Call<ReEnrollResponse> requestReEnrollmentForUser(@Body ReEnrollment reEnrollment);

    @GET("users/api/u/{userIdOrEmail}/image")
    Call<ImageRequestResponse> requestUserImage(@Path("userIdOrEmail") String id);

    @FormUrlEncoded
    @POST("users/api/u/password")
    Call<PasswordResetResponse> resetPassword(@Field("email") String email);


    @FormUrlEncoded
    @POST("users/api/u/password/change")
    Call<ChangePasswordResponse> changePassword(@Field("email") String email,
                                                @Field("oldPw") String oldPassword,
                                                @Field("newPw") String newPassword);

    @GET("users/api/u/{userIdOrEmail}")
    Call<UserProfileUpdateResponse> requestUserProfileUpdate(@Path("userIdOrEmail") String userId);

    /**
     * The argument, though named userId, fills the locId path segment.
     */
    @GET("users/api/locations/{locId}")
    Call<LocationUpdateResponse> requestLocationUpdate(@Path("locId") String userId);

    /**
     * Paging here uses pageSize and pageNo beside the required userId; either paging value may be
     * null to leave it out.
     */
    @GET("users/api/notifications/employee/fetch")
    Call<NotificationDetailsResponse> requestUserNotification(@Query("userId") String userId,
                                                              @Nullable @Query("pageSize") Integer pageSize,
                                                              @Nullable @Query("pageNo") Integer pageNo);

    /**
     * Takes the same CreateUserRequest as createUser but posts it under the given id, and reads
     * the reply as CreateUserResponse rather than LoginResponse.
     */
    @POST("users/api/u/{userId}")
    Call<CreateUserResponse> updateUser(@Path("userId") String id, @Body CreateUserRequest request);

    /**
     * User id and device token are both sent as form fields in the body.
     */
    @FormUrlEncoded
    @POST("users/api/u/store/device-token")
    Call<FirebaseTokenPostResponse> postTokenToServer(@Field("userId") String userId,
                                                      @Field("deviceToken") String deviceToken);

    /**
     * Both ids are path segments, while the page index goes out under the key pageNumber rather
     * than pageNo as in the history and notification calls, so the two keys cannot be swapped
     * between endpoints.
     */
    @GET("users/api/attendees/org/{orgId}/loc/{locId}")
    Call<LocationAttendeesResponse> getAttendeesInLocation(@Path("orgId") String orgId,
                                                           @Path("locId") String locId,
                                                           @Nullable @Query("pageSize") Integer pageSize,
                                                           @Nullable @Query("pageNumber") Integer pageNumber);

    @GET("users/api/subscriptions/org/{orgId}")
    Call<SubscriptionStatusResponse> requestOrgSubscriptionStatus(@Path("orgId") String orgId);

    @FormUrlEncoded
    @POST("users/api/org/invites/request")
    Call<InviteResponse> requestInviteToOrg(@Field("orgCode") String orgCode, @Field("email") String email);

    /**
     * Reads into the same InviteResponse type that requestInviteToOrg uses.
     */
    @GET("users/api/u/{userEmail}/pending-invites")
    Call<InviteResponse> getInvites(@Path("userEmail") String email);

    /**
     * Takes nearly the history query's filters but asks for a count; it filters by late where
     * history filters by match, and has no punctuality or action type filters.
     */
    @GET("attendance/api/clock-in/history/count")
    Call<ClockInCountResponse> clockInRecordCount(@Query("email") String email,
                                                  @Nullable @Query("locId") String locId,
                                                  @Nullable @Query("late") Boolean late,
                                                  @Nullable @Query("startDate") Long startDate,
                                                  @Nullable @Query("endDate") Long endDate,
                                                  @Nullable @Query("pageSize") Integer pageSize,
                                                  @Nullable @Query("pageNo") Integer pageNumber,
                                                  @Nullable @Query("status") Status status);

    /**
     * The Gdpr object is serialized as the body by the configured converter.
     */
    @POST("users/api/u/gdpr-compliance/accept")
    Call<GdprResponse> acceptLicense(@Body Gdpr gdpr);

    @POST("users/api/locations/confirmation")
    Call<LocationConfirmationResponse> postLocationCoordinates(@Body LocationConfirmation location);
}
