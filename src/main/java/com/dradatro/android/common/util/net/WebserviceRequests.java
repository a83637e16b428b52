/*
 * Builds one Converter per webservice call, each pairing a toRequest that assembles the request
 * payload from values captured when the factory method runs with a toResponse that turns the
 * server's JSON text into a typed response. Each toResponse either returns null, for calls whose
 * reply is not read, or delegates to parseResponse, which uses Gson and yields null instead of
 * throwing on absent or malformed input. No toRequest reads its varargs argument; each uses only
 * the captured parameters and shared state such as the default Locale and TimeZone,
 * ApplicationStatus and the webservice device token. Short overloads such as loginV2 and
 * syncSession pass null for the options they omit and delegate to one full method.
 */
package com.dradatro.android.common.util.net;

import android.content.Context;

import at.dradatro.server.comm.resources.data.appevents.ReportAppEventRequest;
import at.dradatro.server.comm.resources.data.auth.CheckUserExistRequest;
import at.dradatro.server.comm.resources.data.auth.CheckUserExistResponse;
import at.dradatro.server.comm.resources.data.auth.LoginFacebookUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserRequest;
import at.dradatro.server.comm.resources.data.auth.LoginUserResponse;
import at.dradatro.server.comm.resources.data.auth.RegisterUserRequest;
import at.dradatro.server.comm.resources.data.auth.RegisterUserResponse;
import at.dradatro.server.comm.resources.data.auth.ResetPasswordRequest;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Request;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2RequestConnectUser;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2RequestMe;
import at.dradatro.server.comm.resources.data.auth.v2.LoginV2Response;
import at.dradatro.server.comm.resources.data.ext.mfp.ConnectMfpRequest;
import at.dradatro.server.comm.resources.data.ext.mfp.ConnectMfpResponse;
import at.dradatro.server.comm.resources.data.gamification.GamificationRequest;
import at.dradatro.server.comm.resources.data.gamification.GamificationResponse;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeRequest;
import at.dradatro.server.comm.resources.data.promotion.RedeemPromoCodeResponse;
import at.dradatro.server.comm.resources.data.settings.AppSettings;
import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaPostResponse;
import at.dradatro.server.comm.resources.data.socialmedia.CombinedSocialMediaRequest;
import at.dradatro.server.comm.resources.data.socialmedia.SocialMediaPostActivityParameters;
import at.dradatro.server.comm.resources.data.socialmedia.SocialMediaPostActivityRequest;
import at.dradatro.server.comm.resources.data.socialmedia.SocialMediaPostResponse;
import at.dradatro.server.comm.resources.data.sportsession.part.IncludeTraceData;
import at.dradatro.server.comm.resources.data.sportsession.v2.RunSessionUploadRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.SyncSessionRequest;
import at.dradatro.server.comm.resources.data.sportsession.v2.SyncSessionResponse;
import at.dradatro.server.comm.resources.data.statistics.LeaderboardLandingPageStatisticsRequest;
import at.dradatro.server.comm.resources.data.statistics.LeaderboardLandingPageStatisticsResponse;
import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsFilter;
import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsRequest;
import at.dradatro.server.comm.resources.data.statistics.LeaderboardStatisticsResponse;
import at.dradatro.server.comm.resources.data.user.MeRequest;
import at.dradatro.server.comm.resources.data.user.MeResponse;
import at.dradatro.server.comm.resources.data.user.UploadAvatarRequest;
import at.dradatro.server.comm.resources.data.user.UploadAvatarResponse;
import at.dradatro.server.comm.resources.data.user.UserData;

import com.google.gson.Gson;
import com.dradatro.android.common.ApplicationStatus;
import com.dradatro.android.common.sharing.data.SharingPostData;
import com.dradatro.android.common.util.DeviceInfo;
import com.dradatro.android.common.util.CommonUtils;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.common.viewmodel.User;
import com.dradatro.android.webservice.Converter;
import com.dradatro.android.webservice.Webservice;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WebserviceRequests {

    /**
     * Shared JSON decoder for the toResponse methods below; callers must handle a null result,
     * because null is returned for a null or empty response, a null class, or any exception thrown
     * while decoding.
     */
    protected static <T> T parseResponse(String response, Class<T> responseClass) {
        T result = null;
        if (response != null) {
            // An empty body is skipped before Gson sees it, so an empty 200 reply gives null, the
            // same as a failed parse.
            if (!(response.equals("") || responseClass == null)) {
                try {
                    // A new Gson instance is made per call with default settings, so no field
                    // naming policy or custom adapters are applied.
                    result = new Gson().fromJson(response, responseClass);
                } catch (Exception e) {
                    // The exception is logged and swallowed; result stays null, so callers cannot
                    // tell a parse failure from an empty reply.
                    AppLog.errorWithThrowable("webserviceDataConverter", "unmarshall::Ex", e);
                }
            }
        }
        return result;
    }

    /**
     * Email and password login that asks for no extra attributes beyond the access token added in
     * loginUserWithAttributes.
     */
    public static Converter<LoginUserRequest, LoginUserResponse> loginUser(final String email, final String password) {
        return loginUserWithAttributes(email, password, null);
    }

    /**
     * The returned converter keeps the credentials and attribute list by reference, so each
     * toRequest call builds a fresh LoginUserRequest from the same values.
     */
    public static Converter<LoginUserRequest, LoginUserResponse> loginUserWithAttributes(final String email, final String password, final List<String> additionalAttributes) {
        return new Converter<LoginUserRequest, LoginUserResponse>() {
            @Override
            public LoginUserRequest toRequest(Object... request) {
                LoginUserRequest loginUserRequest = new LoginUserRequest();
                loginUserRequest.setEmail(email);
                loginUserRequest.setPassword(password);
                // The access token is always requested
                List<String> attributes = additionalAttributes;
                // A null or empty list is replaced by a new list holding only "accessToken", e.g.
                // null gives ["accessToken"].
                if (attributes == null || attributes.size() == 0) {
                    attributes = new ArrayList();
                    attributes.add("accessToken");
                } else if (!attributes.contains("accessToken")) {
                    // For a non-empty list the token name is appended to the caller's own list, so
                    // ["avatar"] becomes ["avatar", "accessToken"] in the caller's object too; the
                    // contains check keeps repeated toRequest calls from adding it twice.
                    attributes.add("accessToken");
                }
                loginUserRequest.setAdditionalAttributes(attributes);
                return loginUserRequest;
            }

            @Override
            public LoginUserResponse toResponse(String response) {
                return WebserviceRequests.parseResponse(response, LoginUserResponse.class);
            }
        };
    }

    /**
     * Plain v2 password login: no connect user, no terms-acceptance flag and no birthday.
     */
    public static Converter<LoginV2Request, LoginV2Response> loginV2(Context context, String email, String password) {
        return loginV2Full(context, email, password, null, null, null, null);
    }

    /**
     * Same as loginV2 but passes a birthday string through unchanged into the request's me
     * section.
     */
    public static Converter<LoginV2Request, LoginV2Response> loginV2WithBirthday(Context context, String email, String password, final String birthday) {
        return loginV2Full(context, email, password, null, null, null, birthday);
    }

    /**
     * v2 login that also links an existing connect user; the link is only added when loginV2Full
     * finds both id and a non-empty token.
     */
    public static Converter<LoginV2Request, LoginV2Response> loginV2WithConnectUser(Context context, String email, String password, final Integer connectUserId, final String connectUserAccessToken, final Boolean agbAccepted) {
        return loginV2Full(context, email, password, connectUserId, connectUserAccessToken, agbAccepted, null);
    }

    /**
     * The username parameter is sent as the request's username, even though the shorter overloads
     * name it email.
     */
    public static Converter<LoginV2Request, LoginV2Response> loginV2Full(Context context, final String username, final String password, final Integer connectUserId, final String connectUserAccessToken, final Boolean agbAccepted, final String birthday) {
        // The country code is resolved once here, when the converter is built, so the Context is
        // not held by the converter and a later change of country is not seen by toRequest.
        final String countryCodeOf = countryCodeOf(context);
        return new Converter<LoginV2Request, LoginV2Response>() {
            @Override
            public LoginV2Request toRequest(Object... request) {
                LoginV2Request loginV2Request = new LoginV2Request();
                loginV2Request.setUsername(username);
                loginV2Request.setPassword(password);
                // Fixed OAuth-style grant type; the client id and secret come from the
                // ApplicationStatus singleton each time toRequest runs.
                loginV2Request.setGrantType("password");
                loginV2Request.setClientId(ApplicationStatus.getInstance().getLoginClientId());
                loginV2Request.setClientSecret(ApplicationStatus.getInstance().getAppSecret());
                // Locale.toString joins language and country with underscores, so "de_AT" splits
                // to ["de", "AT"] and only the language part is sent.
                String[] split = Locale.getDefault().toString().split("_");
                LoginV2RequestMe loginV2RequestMe = new LoginV2RequestMe();
                loginV2RequestMe.setCountryCode(countryCodeOf);
                loginV2RequestMe.setLocale(split[0]);
                // The zone id (for example "Europe/Vienna") is sent, not a numeric offset, letting
                // the server apply daylight saving itself.
                loginV2RequestMe.setTimeZone(TimeZone.getDefault().getID());
                loginV2RequestMe.setAgbAccepted(agbAccepted);
                loginV2RequestMe.setBirthday(birthday);
                loginV2Request.setMe(loginV2RequestMe);
                // Only link a connect user when both id and token are present
                if (!(connectUserId == null || connectUserAccessToken == null || connectUserAccessToken.isEmpty())) {
                    LoginV2RequestConnectUser loginV2RequestConnectUser = new LoginV2RequestConnectUser();
                    loginV2RequestConnectUser.setId(connectUserId);
                    loginV2RequestConnectUser.setAccessToken(connectUserAccessToken);
                    loginV2Request.setConnectUser(loginV2RequestConnectUser);
                }
                return loginV2Request;
            }

            @Override
            public LoginV2Response toResponse(String response) {
                return WebserviceRequests.parseResponse(response, LoginV2Response.class);
            }
        };
    }

    /**
     * Country code from CommonUtils, upper-cased with the default locale.
     */
    private static final String countryCodeOf(Context context) {
        return CommonUtils.getCountryCode(context).toUpperCase(Locale.getDefault());
    }

    /**
     * The synchedAtLeastUntil value is sent as the routes updated-at marker; a null Long is passed
     * through as null.
     */
    public static Converter<MeRequest, MeResponse> meRequest(final Long synchedAtLeastUntil) {
        return new Converter<MeRequest, MeResponse>() {
            @Override
            public MeResponse toResponse(String response) {
                return WebserviceRequests.parseResponse(response, MeResponse.class);
            }

            @Override
            public MeRequest toRequest(Object... request) {
                MeRequest meRequest = new MeRequest();
                meRequest.setRoutesUpdatedAt(synchedAtLeastUntil);
                return meRequest;
            }
        };
    }

    /**
     * Facebook login with only the access token attribute requested.
     */
    public static Converter<LoginFacebookUserRequest, LoginUserResponse> loginFacebookUser(String facebookToken) {
        return loginFacebookUserWithAttributes(facebookToken, null);
    }

    /**
     * Same attribute rules as loginUserWithAttributes: a null or empty list is replaced, and a
     * non-empty list is appended to in place.
     */
    public static Converter<LoginFacebookUserRequest, LoginUserResponse> loginFacebookUserWithAttributes(final String facebookToken, final List<String> additionalAttributes) {
        return new Converter<LoginFacebookUserRequest, LoginUserResponse>() {
            @Override
            public LoginFacebookUserRequest toRequest(Object... request) {
                LoginFacebookUserRequest loginFacebookUserRequest = new LoginFacebookUserRequest();
                loginFacebookUserRequest.setAccessToken(facebookToken);
                // The Facebook token is sent with a fixed token type string.
                loginFacebookUserRequest.setTokenType("OAuth2.0");
                // The access token is always requested
                List<String> attributes = additionalAttributes;
                if (attributes == null || attributes.size() == 0) {
                    attributes = new ArrayList();
                    attributes.add("accessToken");
                } else if (!attributes.contains("accessToken")) {
                    attributes.add("accessToken");
                }
                loginFacebookUserRequest.setAdditionalAttributes(attributes);
                return loginFacebookUserRequest;
            }

            @Override
            public LoginUserResponse toResponse(String response) {
                return WebserviceRequests.parseResponse(response, LoginUserResponse.class);
            }
        };
    }

    /**
     * Password reset by email; the reply body is ignored, so toResponse always yields null.
     */
    public static Converter<ResetPasswordRequest, Void> resetPassword(final String email) {
        return new Converter<ResetPasswordRequest, Void>() {
            @Override
            public Void toResponse(String response) {
                return null;
            }

            @Override
            public ResetPasswordRequest toRequest(Object... request) {
                ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest();
                resetPasswordRequest.setEmail(email);
                return resetPasswordRequest;
            }
        };
    }

    /**
     * The Context is captured and used on each toRequest call to read the screen resolution, so
     * the converter holds that Context for as long as it lives.
     */
    public static Converter<RedeemPromoCodeRequest, RedeemPromoCodeResponse> redeemPromoCode(final String promoCode, final Context context) {
        return new Converter<RedeemPromoCodeRequest, RedeemPromoCodeResponse>() {
            @Override
            public RedeemPromoCodeResponse toResponse(String response) {
                return WebserviceRequests.parseResponse(response, RedeemPromoCodeResponse.class);
            }

            @Override
            public RedeemPromoCodeRequest toRequest(Object... request) {
                RedeemPromoCodeRequest redeemPromoCodeRequest = new RedeemPromoCodeRequest();
                redeemPromoCodeRequest.setCode(promoCode);
                // getLanguage gives only the language code, for example "en", unlike toUserData
                // which sends the full locale string.
                redeemPromoCodeRequest.setLanguage(Locale.getDefault().getLanguage());
                // The device token is read from Webservice at request time, not when the converter
                // is created.
                redeemPromoCodeRequest.setUdid(Webservice.getDeviceToken());
                redeemPromoCodeRequest.setScreenSize(DeviceInfo.getScreenResolution(context));
                return redeemPromoCodeRequest;
            }
        };
    }

    /**
     * Returns null instead of a converter when no request is given, so callers must check the
     * result before using it.
     */
    public static Converter<RegisterUserRequest, RegisterUserResponse> registerUser(final RegisterUserRequest registerUserRequest) {
        return registerUserRequest == null ? null : new Converter<RegisterUserRequest, RegisterUserResponse>() {
            @Override
            public RegisterUserResponse toResponse(String response) {
                return WebserviceRequests.parseResponse(response, RegisterUserResponse.class);
            }

            @Override
            public RegisterUserRequest toRequest(Object... request) {
                // The caller's request object is returned as is on every call, so changes made to
                // it after this factory runs are sent.
                return registerUserRequest;
            }
        };
    }

    /**
     * Sends the user's profile built by toUserData; the user is read at toRequest time, so the
     * latest values of its fields are sent.
     */
    public static Converter<UserData, Void> updateUser(final User user) {
        return new Converter<UserData, Void>() {
            @Override
            public Void toResponse(String response) {
                return null;
            }

            @Override
            public UserData toRequest(Object... request) {
                // toUserData unboxes several fields, so the user must have id, birthday and the
                // three isDefault flags set when toRequest runs.
                return WebserviceRequests.toUserData(user);
            }
        };
    }

    /**
     * Copies the view-model user into the server's UserData; height, weight and activity level are
     * only set when the user marked them as not default.
     */
    private static UserData toUserData(User entity) {
        UserData userData = new UserData();
        // The id is narrowed to int with intValue, so an id above Integer.MAX_VALUE would wrap.
        userData.setId(entity.id.get().intValue());
        // Birthday is shifted by the local time zone offset
        userData.setBirthday(entity.birthday.get().getTimeInMillis() + ((long) TimeZone.getDefault().getOffset(entity.birthday.get().getTimeInMillis())));
        userData.setCountryCode(entity.countryCode.get());
        // The full default locale string is sent, such as "de_AT", unlike the language-only value
        // used in loginV2Full.
        userData.setLocale(Locale.getDefault().toString());
        userData.setFirstName(entity.firstName.get());
        userData.setLastName(entity.lastName.get());
        userData.setGender(entity.gender.get());
        userData.setMembershipStatus(entity.membershipStatus.get());
        // Unit is 1 for a non-metric user and 0 for metric; the temperature and weight unit values
        // are cast to byte as they are.
        userData.setUnit((byte) (!entity.isMetric() ? 1 : 0));
        userData.setTemperatureUnit((byte) entity.getUnitSystemTemperature());
        userData.setWeightUnit((byte) entity.getUnitSystemWeight());
        // When a flag is true, neither the value nor its isDefault field is set, so both stay at
        // whatever UserData holds by default.
        if (!entity.isDefaultHeight.get().booleanValue()) {
            userData.setHeight(entity.height.get());
            userData.setIsDefaultHeight(false);
        }
        if (!entity.isDefaultWeight.get().booleanValue()) {
            userData.setWeight(entity.weight.get());
            userData.setIsDefaultWeight(false);
        }
        if (!entity.isDefaultActivityLevel.get().booleanValue()) {
            userData.setActivityLevel(entity.activityLevel.get());
            userData.setIsDefaultActivityLevel(false);
        }
        userData.setAgbAccepted(entity.agbAccepted.get());
        return userData;
    }

    /**
     * GET-style call without a request body: toRequest returns null and the reply is decoded as
     * AppSettings.
     */
    public static Converter<Void, AppSettings> appSettings() {
        return new Converter<Void, AppSettings>() {
            @Override
            public AppSettings toResponse(String response) {
                return WebserviceRequests.parseResponse(response, AppSettings.class);
            }

            @Override
            public Void toRequest(Object... request) {
                return null;
            }
        };
    }

    /**
     * Existence check by email and Facebook user id together; fbUserId is a primitive long, so a
     * value is always sent.
     */
    public static Converter<CheckUserExistRequest, CheckUserExistResponse> checkUserExist(final String email, final long fbUserId) {
        return new Converter<CheckUserExistRequest, CheckUserExistResponse>() {
            @Override
            public CheckUserExistResponse toResponse(String response) {
                return WebserviceRequests.parseResponse(response, CheckUserExistResponse.class);
            }

            @Override
            public CheckUserExistRequest toRequest(Object... request) {
                CheckUserExistRequest checkUserExistRequest = new CheckUserExistRequest();
                checkUserExistRequest.setEmail(email);
                checkUserExistRequest.setFbUserId(fbUserId);
                return checkUserExistRequest;
            }
        };
    }

    /**
     * Uses the MeResponse from the apps package, which differs from the user MeResponse imported
     * above, so the fully qualified name is needed.
     */
    public static Converter<Void, at.dradatro.server.comm.resources.data.apps.MeResponse> appsMe() {
        return new Converter<Void, at.dradatro.server.comm.resources.data.apps.MeResponse>() {
            @Override
            public at.dradatro.server.comm.resources.data.apps.MeResponse toResponse(String response) {
                return WebserviceRequests.parseResponse(response, at.dradatro.server.comm.resources.data.apps.MeResponse.class);
            }

            @Override
            public Void toRequest(Object... request) {
                return null;
            }
        };
    }

    /**
     * Reports an app event; appEventTime is sent as the event date and parameters is passed as a
     * ready-made string.
     */
    public static Converter<ReportAppEventRequest, Void> reportAppEvent(final String event, final String parameters, final long appEventTime) {
        return new Converter<ReportAppEventRequest, Void>() {
            @Override
            public Void toResponse(String response) {
                return null;
            }

            @Override
            public ReportAppEventRequest toRequest(Object... request) {
                ReportAppEventRequest reportAppEventRequest = new ReportAppEventRequest();
                reportAppEventRequest.setAction(event);
                reportAppEventRequest.setDate(appEventTime);
                reportAppEventRequest.setParameters(parameters);
                return reportAppEventRequest;
            }
        };
    }

    /**
     * The authentication token goes into the authorization code field and mfpUserId into the
     * access token field of the request.
     */
    public static Converter<ConnectMfpRequest, ConnectMfpResponse> connectMfp(final String authenticationToken, final String mfpUserId) {
        return new Converter<ConnectMfpRequest, ConnectMfpResponse>() {
            @Override
            public ConnectMfpResponse toResponse(String response) {
                return WebserviceRequests.parseResponse(response, ConnectMfpResponse.class);
            }

            @Override
            public ConnectMfpRequest toRequest(Object... request) {
                ConnectMfpRequest connectMfpRequest = new ConnectMfpRequest();
                connectMfpRequest.setAuthorizationCode(authenticationToken);
                connectMfpRequest.setAccessToken(mfpUserId);
                return connectMfpRequest;
            }
        };
    }

    /**
     * The user id is passed through the GamificationRequest constructor rather than a setter.
     */
    public static Converter<GamificationRequest, GamificationResponse> gamification(final long userId) {
        return new Converter<GamificationRequest, GamificationResponse>() {
            @Override
            public GamificationResponse toResponse(String response) {
                return WebserviceRequests.parseResponse(response, GamificationResponse.class);
            }

            @Override
            public GamificationRequest toRequest(Object... request) {
                return new GamificationRequest(userId);
            }
        };
    }

    /**
     * Only the File reference is placed in the request; reading its contents happens outside this
     * converter.
     */
    public static Converter<UploadAvatarRequest, UploadAvatarResponse> uploadAvatar(final File avatarFile) {
        return new Converter<UploadAvatarRequest, UploadAvatarResponse>() {
            @Override
            public UploadAvatarResponse toResponse(String response) {
                return WebserviceRequests.parseResponse(response, UploadAvatarResponse.class);
            }

            @Override
            public UploadAvatarRequest toRequest(Object... request) {
                UploadAvatarRequest uploadAvatarRequest = new UploadAvatarRequest();
                uploadAvatarRequest.setFile(avatarFile);
                return uploadAvatarRequest;
            }
        };
    }

    /**
     * Posts a badge award with a fixed post key; badgeUrl is sent as the picture base URL.
     */
    public static Converter<SocialMediaPostActivityRequest, SocialMediaPostResponse> socialMediaPostBadge(final String badgeName, final String badgeUrl) {
        return new Converter<SocialMediaPostActivityRequest, SocialMediaPostResponse>() {
            @Override
            public SocialMediaPostResponse toResponse(String response) {
                return WebserviceRequests.parseResponse(response, SocialMediaPostResponse.class);
            }

            @Override
            public SocialMediaPostActivityRequest toRequest(Object... request) {
                SocialMediaPostActivityRequest socialMediaPostActivityRequest = new SocialMediaPostActivityRequest();
                SocialMediaPostActivityParameters socialMediaPostActivityParameters = new SocialMediaPostActivityParameters();
                socialMediaPostActivityRequest.setPostKey("Fitness.badgeAwarded");
                socialMediaPostActivityParameters.setBadgeName(badgeName);
                socialMediaPostActivityParameters.setPictureBaseUrl(badgeUrl);
                socialMediaPostActivityRequest.setParameters(socialMediaPostActivityParameters);
                return socialMediaPostActivityRequest;
            }
        };
    }

    /**
     * Only the user id is placed in the request; the avatarSize parameter is not read by this
     * converter.
     */
    public static Converter<LeaderboardLandingPageStatisticsRequest, LeaderboardLandingPageStatisticsResponse> leaderboardLandingPage(final int userId, String avatarSize) {
        return new Converter<LeaderboardLandingPageStatisticsRequest, LeaderboardLandingPageStatisticsResponse>() {
            @Override
            public LeaderboardLandingPageStatisticsResponse toResponse(String response) {
                return WebserviceRequests.parseResponse(response, LeaderboardLandingPageStatisticsResponse.class);
            }

            @Override
            public LeaderboardLandingPageStatisticsRequest toRequest(Object... request) {
                LeaderboardLandingPageStatisticsRequest leaderboardLandingPageStatisticsRequest = new LeaderboardLandingPageStatisticsRequest();
                leaderboardLandingPageStatisticsRequest.setUserId(userId);
                return leaderboardLandingPageStatisticsRequest;
            }
        };
    }

    /**
     * All filter values are boxed, so null values are passed into the request and filter objects
     * unchanged.
     */
    public static Converter<LeaderboardStatisticsRequest, LeaderboardStatisticsResponse> leaderboardStatistics(final int userId, final Integer rangeBottom, final Integer rangeTop, final Integer ranksAroundUser, final Boolean filterFriendsOnly, final Boolean filterRankedOnly, final Integer day, final Integer week, final Integer month, final Integer year, final String avatarSize) {
        return new Converter<LeaderboardStatisticsRequest, LeaderboardStatisticsResponse>() {
            @Override
            public LeaderboardStatisticsResponse toResponse(String response) {
                return WebserviceRequests.parseResponse(response, LeaderboardStatisticsResponse.class);
            }

            @Override
            public LeaderboardStatisticsRequest toRequest(Object... request) {
                LeaderboardStatisticsRequest leaderboardStatisticsRequest = new LeaderboardStatisticsRequest();
                leaderboardStatisticsRequest.setUserId(userId);
                leaderboardStatisticsRequest.setRangeBottom(rangeBottom);
                leaderboardStatisticsRequest.setRangeTop(rangeTop);
                leaderboardStatisticsRequest.setRanksAroundUser(ranksAroundUser);
                leaderboardStatisticsRequest.setAvatarSize(avatarSize);
                // The filter is rebuilt on each toRequest call from the captured values and
                // attached to the request.
                LeaderboardStatisticsFilter leaderboardStatisticsFilter = new LeaderboardStatisticsFilter();
                leaderboardStatisticsFilter.setFriendsOnly(filterFriendsOnly);
                leaderboardStatisticsFilter.setDay(day);
                leaderboardStatisticsFilter.setWeek(week);
                leaderboardStatisticsFilter.setMonth(month);
                leaderboardStatisticsFilter.setYear(year);
                leaderboardStatisticsFilter.setRankedOnly(filterRankedOnly);
                leaderboardStatisticsRequest.setFilter(leaderboardStatisticsFilter);
                return leaderboardStatisticsRequest;
            }
        };
    }

    /**
     * Public entry point that passes syncSessionsAfterDate boxed as the last updated-at value and
     * no synced-until limit.
     */
    public static Converter<SyncSessionRequest, SyncSessionResponse> syncSession(final IncludeTraceData cadenceTrace, final IncludeTraceData elevationTrace, final IncludeTraceData geoTrace, final IncludeTraceData heartRateTrace, final IncludeTraceData speedTrace, final IncludeTraceData stepTrace, long syncSessionsAfterDate, Integer page, final Integer pageSize, List<RunSessionUploadRequest> firstSessions, List<RunSessionUploadRequest> secondSessions, List<RunSessionUploadRequest> thirdSessions) {
        return syncSessionWithSyncedUntil(cadenceTrace, elevationTrace, geoTrace, heartRateTrace, speedTrace, stepTrace, Long.valueOf(syncSessionsAfterDate), null, page, pageSize, firstSessions, secondSessions, thirdSessions);
    }

    /**
     * Builds a session sync that both asks for changed sessions, page by page with the chosen
     * traces, and uploads any pending local sessions in the same request.
     */
    private static Converter<SyncSessionRequest, SyncSessionResponse> syncSessionWithSyncedUntil(final IncludeTraceData cadenceTrace, final IncludeTraceData elevationTrace, final IncludeTraceData geoTrace, final IncludeTraceData heartRateTrace, final IncludeTraceData speedTrace, final IncludeTraceData stepTrace, final Long syncSessionsAfterDate, final Long cancelSyncAtLastUpdatedAt, final Integer page, final Integer pageSize, final List<RunSessionUploadRequest> firstSessions, final List<RunSessionUploadRequest> secondSessions, final List<RunSessionUploadRequest> thirdSessions) {
        return new Converter<SyncSessionRequest, SyncSessionResponse>() {
            @Override
            public SyncSessionResponse toResponse(String response) {
                return WebserviceRequests.parseResponse(response, SyncSessionResponse.class);
            }

            @Override
            public SyncSessionRequest toRequest(Object... request) {
                SyncSessionRequest syncSessionRequest = new SyncSessionRequest();
                syncSessionRequest.setIncludeCadenceTrace(cadenceTrace);
                syncSessionRequest.setIncludeElevationTrace(elevationTrace);
                syncSessionRequest.setIncludeGpsTrace(geoTrace);
                syncSessionRequest.setIncludeHeartRateTrace(heartRateTrace);
                syncSessionRequest.setIncludeSpeedTrace(speedTrace);
                syncSessionRequest.setIncludeStepTrace(stepTrace);
                // syncSessionsAfterDate becomes the last updated-at value, while
                // cancelSyncAtLastUpdatedAt is sent as synced-until; from syncSession the latter
                // is always null.
                syncSessionRequest.setLastUpdatedAt(syncSessionsAfterDate);
                syncSessionRequest.setSyncedUntil(cancelSyncAtLastUpdatedAt);
                syncSessionRequest.setPerPage(pageSize);
                syncSessionRequest.setPage(page);
                // The three lists are copied into a new list so the callers' lists are not
                // changed; a null list is skipped.
                List<RunSessionUploadRequest> uploadSessions = new LinkedList<>();
                if (firstSessions != null) {
                    uploadSessions.addAll(firstSessions);
                }
                // The merged order is first, third, then second, e.g. [a], [b], [c] give [a, c,
                // b].
                if (thirdSessions != null) {
                    uploadSessions.addAll(thirdSessions);
                }
                if (secondSessions != null) {
                    uploadSessions.addAll(secondSessions);
                }
                // When all three lists are null or empty, uploadSessions is not set at all rather
                // than sent as an empty list.
                if (!uploadSessions.isEmpty()) {
                    syncSessionRequest.setUploadSessions(uploadSessions);
                }
                return syncSessionRequest;
            }
        };
    }

    /**
     * Builds the request from the sharing data's post key and parameters; data is read at
     * toRequest time.
     */
    public static Converter<CombinedSocialMediaRequest, CombinedSocialMediaPostResponse> combinedSocialMediaPost(final SharingPostData data) {
        return new Converter<CombinedSocialMediaRequest, CombinedSocialMediaPostResponse>() {
            @Override
            public CombinedSocialMediaPostResponse toResponse(String response) {
                CombinedSocialMediaPostResponse combinedSocialMediaPostResponse = WebserviceRequests.parseResponse(response, CombinedSocialMediaPostResponse.class);
                // The raw JSON text is kept on a decoded response so later code can read fields
                // not mapped by the class; nothing is kept when parsing yields null.
                if (combinedSocialMediaPostResponse != null) {
                    combinedSocialMediaPostResponse.setRawResponse(response);
                }
                return combinedSocialMediaPostResponse;
            }

            @Override
            public CombinedSocialMediaRequest toRequest(Object... request) {
                CombinedSocialMediaRequest combinedSocialMediaRequest = new CombinedSocialMediaRequest();
                combinedSocialMediaRequest.setPostKey(data.getPostKey());
                combinedSocialMediaRequest.setParameters(data.getParameters());
                return combinedSocialMediaRequest;
            }
        };
    }

    /**
     * Fetches v2 login data without a request body, decoding the reply the same way loginV2Full
     * does.
     */
    public static Converter<Void, LoginV2Response> fetchLoginV2() {
        return new Converter<Void, LoginV2Response>() {
            @Override
            public LoginV2Response toResponse(String response) {
                return WebserviceRequests.parseResponse(response, LoginV2Response.class);
            }

            @Override
            public Void toRequest(Object... request) {
                return null;
            }
        };
    }
}
