/*
 * Builds a Retrofit PetPartnerAPI whose requests carry a bearer access token and an optional API
 * key, and which tries a token refresh when the server answers 401. The interceptor reads the
 * access token from PetPartnerActivity on every request. TokenAuthenticator writes new access and
 * refresh tokens back to the same static fields, so a refresh is seen by later requests on any
 * client instance. Each getInstance call builds a new Gson, OkHttp client and API proxy.
 */
package com.galmezo.petpartner.data.remote.api.services;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmezo.petpartner.data.models.AuthenticationToken;
import com.galmezo.petpartner.data.models.db.Appointment;
import com.galmezo.petpartner.data.models.db.InAppNotification;
import com.galmezo.petpartner.data.models.db.Note;
import com.galmezo.petpartner.data.models.db.Service;
import com.galmezo.petpartner.data.models.db.place.Place;
import com.galmezo.petpartner.data.models.db.place.ProviderService;
import com.galmezo.petpartner.data.models.requests.PrinoTecAuthenticationRequest;
import com.galmezo.petpartner.data.remote.api.PetPartnerAPI;
import com.galmezo.petpartner.data.remote.api.deserializers.AppointmentStateDeserializer;
import com.galmezo.petpartner.data.remote.api.deserializers.ClientSelectedOptionDeserializer;
import com.galmezo.petpartner.data.remote.api.deserializers.DateDeserializer;
import com.galmezo.petpartner.data.remote.api.deserializers.DateSerializer;
import com.galmezo.petpartner.data.remote.api.deserializers.NotificationTypeDeserializer;
import com.galmezo.petpartner.data.remote.api.deserializers.PlaceOpenStateDeserializer;
import com.galmezo.petpartner.data.remote.api.deserializers.RepeatFrequencyDeserializer;
import com.galmezo.petpartner.data.remote.api.deserializers.ResponseMethodDeserializer;
import com.galmezo.petpartner.data.remote.api.deserializers.ServiceClassificationDeserializer;
import com.galmezo.petpartner.data.remote.api.deserializers.ServiceTypeDeserializer;
import com.galmezo.petpartner.data.repositories.TokenRepository;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.viewmodel.RefreshTokenException;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import analytics.CrashLogger;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Builds the Retrofit-backed PetPartnerAPI instance.
 */
public class PetPartnerAPIServiceProvider {
    /**
     * Default base URL, used when no usable baseUrl is passed. It ends in a slash, which Retrofit
     * requires of a base URL so that relative endpoint paths append after it.
     */
    private static final String webServiceURLPath = "https://api.clinicservice.example/api/v2/";


    /**
     * Passes null for both arguments, so the default URL is used and no X-Api-Key header is sent.
     */
    public static PetPartnerAPI getInstance() {
        return getInstance(null, null);
    }

    public static PetPartnerAPI getInstance(String baseUrl, String apiKey) {
        // Each listed type is converted through its registered adapter instead of Gson's default
        // mapping; Date is registered twice, once with a DateDeserializer and once with a
        // DateSerializer.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .registerTypeAdapter(Date.class, new DateSerializer())
                .registerTypeAdapter(Place.PlaceOpenState.class, new PlaceOpenStateDeserializer())
                .registerTypeAdapter(Service.ServiceType.class, new ServiceTypeDeserializer())

                .registerTypeAdapter(ProviderService.ServiceClassification.class, new ServiceClassificationDeserializer())
                .registerTypeAdapter(Appointment.AppointmentState.class, new AppointmentStateDeserializer())
                .registerTypeAdapter(Appointment.ClientSelectedOption.class, new ClientSelectedOptionDeserializer())
                .registerTypeAdapter(Note.RepeatFrequency.class, new RepeatFrequencyDeserializer())
                .registerTypeAdapter(Appointment.ResponseMethod.class, new ResponseMethodDeserializer())
                .registerTypeAdapter(InAppNotification.NotificationType.class, new NotificationTypeDeserializer())

                .create();

        // A baseUrl that is null, empty or the literal text null falls back to the default, and
        // the chosen URL is then passed through BackendAddress.resolve.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(BackendAddress.resolve((baseUrl == null || baseUrl.isEmpty() || baseUrl.equals("null")) ? webServiceURLPath : baseUrl))
                .addConverterFactory(GsonConverterFactory.create(gson));


        OkHttpClient.Builder rxOkHttpClientBuilder = new OkHttpClient.Builder();
        // OkHttp calls this authenticator when a response comes back with status 401.
        rxOkHttpClientBuilder.authenticator(new TokenAuthenticator());
        // The same 45-second limit applies to connecting, reading and writing.
        rxOkHttpClientBuilder.connectTimeout(45, TimeUnit.SECONDS);
        rxOkHttpClientBuilder.readTimeout(45, TimeUnit.SECONDS);
        rxOkHttpClientBuilder.writeTimeout(45, TimeUnit.SECONDS);
        // The interceptor runs once per outgoing call and reads the static access token at send
        // time, not when the client is built.
        rxOkHttpClientBuilder.addInterceptor(chain -> {

            Request.Builder newRequest = chain.request().newBuilder();
            newRequest.addHeader("Authorization", "Bearer " + PetPartnerActivity.accessToken);

            // The same null, empty or literal null test used for baseUrl decides whether the key
            // header is added.
            if (!(apiKey == null || apiKey.isEmpty() || apiKey.equals("null"))) {

                newRequest.addHeader("X-Api-Key", apiKey);
            }

            return chain.proceed(newRequest.build());
        });

        return retrofitBuilder
                .client(rxOkHttpClientBuilder.build())
                .build()
                .create(PetPartnerAPI.class);

    }

    private static class TokenAuthenticator implements Authenticator {

        // Counts this response plus all prior responses in the chain
        private int responseCount(Response response) {
            // Starts at 1 for the current response; e.g. a 401 whose request was already retried
            // once has one prior response, giving 2.
            int result = 1;
            while ((response = response.priorResponse()) != null) {
                result++;
            }

            CrashLogger.log("ServiceFactory", "TokenRepository - responseCount " + result);
            return result;
        }

        @Override
        public Request authenticate(Route route, Response response) {

            // Without a refresh token nothing can be renewed, so the else branch gives up at once.
            if (!(PetPartnerActivity.refreshToken == null || PetPartnerActivity.refreshToken.isEmpty())) {

                TokenRepository tokenRepo = TokenRepository.create();

                PrinoTecAuthenticationRequest authenticationReq = new PrinoTecAuthenticationRequest(PetPartnerActivity.refreshToken,
                        "refresh_token");
                // A retrofit2.Response is an already-completed response, so the refresh finishes
                // before this method decides whether to retry.
                retrofit2.Response<AuthenticationToken> authenticationTokenResponse = tokenRepo.refreshToken(authenticationReq);

                if (authenticationTokenResponse != null) {

                    if (authenticationTokenResponse.isSuccessful() &&
                            authenticationTokenResponse.body() != null) {

                        AuthenticationToken authenticationToken = authenticationTokenResponse.body();
                        // Tokens are replaced only when the repository accepts the new token;
                        // otherwise the old access token stays, and the retry below sends it
                        // again.
                        if (tokenRepo.isAuthenticationTokenValid(authenticationToken)) {
                            PetPartnerActivity.accessToken = authenticationToken.getAccessToken();
                            PetPartnerActivity.refreshToken = authenticationToken.getRefreshToken();
                        }

                    } else {
                        FirebaseCrashlytics.getInstance().recordException(new RefreshTokenException("TokenAuthenticator - Refresh Token Error - Received an invalid token response"));
                    }
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new RefreshTokenException("TokenAuthenticator - Refresh Token Error - Received a NULL token response"));
                }


                // The limit is checked after the refresh attempt, so a refresh is requested even
                // on the third 401. Counts 1 and 2 retry and 3 returns null, which allows the
                // original call plus two retries.
                int responseCount = responseCount(response);
                if (responseCount >= 3) {
                    CrashLogger.log("ServiceFactory", "ServiceFactory - TokenAuthenticator - responseCount  >= 3 exiting call");
                    FirebaseCrashlytics.getInstance().recordException(new RefreshTokenException("TokenAuthenticator - Refresh Token Error - Retry limit exceeded"));
                    return null;
                }

                // header replaces the old Authorization value instead of adding a second one. The
                // retried request does not pass through the interceptor again, so the new token
                // must be set here.
                return response.request().newBuilder()
                        .header("Authorization", "Bearer " + PetPartnerActivity.accessToken)
                        .build();
            } else {
                FirebaseCrashlytics.getInstance().recordException(new RefreshTokenException("TokenAuthenticator - Refresh Token Error - Received an empty refresh token"));

                // Returning null gives up and hands the 401 response back to the caller
                return null;
            }
        }
    }
}
