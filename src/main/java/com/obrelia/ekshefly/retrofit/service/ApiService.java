/*
 * Holds the server address strings and login values that the HTTP layer reads, and builds two
 * kinds of request header. The constructor derives the API and media roots from one base URL. That
 * base URL comes from the app.baseUrl system property, with a built-in default, so setting the
 * property before construction moves every derived URL at once. getHeaders gives a header set that
 * asks for JSON. getHeadersWithClientCredentials gives a Basic authorization value built from a
 * fixed id:secret pair.
 */
package com.obrelia.ekshefly.retrofit.service;

import android.util.Base64;

import java.util.Arrays;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class ApiService {
    public final static String NOTIFICATION_CHANNEL_ID = "10001";
    public final static String default_notification_channel_id = "default";
    private final String baseUrl;
    private final String apiBaseUrl;
    public final String mediaUrl;
    private final String username, password;
    public final String accessTokenPara;

    public ApiService() {
        baseUrl = System.getProperty("app.baseUrl", "https://www.medical-app.example");
        // The trailing slash is required: Retrofit's baseUrl rejects a root without one and
        // resolves relative paths such as user/login after it.
        apiBaseUrl = baseUrl + "/api/";
        mediaUrl = baseUrl + "/media";
        username = "admin";
        password = "PASSWORD_PLACEHOLDER";
        // Query-string prefix; a caller appends the token value directly after the equals sign.
        accessTokenPara = "?access_token=";
    }


    public HttpHeaders getHeaders() {
        // Request headers accepting JSON responses
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
        return requestHeaders;
    }

    /**
     * Builds an Authorization header value in the form "Basic " followed by the Base64 of
     * id:secret, separated by a single space.
     */
    public String getHeadersWithClientCredentials() {
        String plainClientCredentials = "CLIENT_ID_PLACEHOLDER:CLIENT_SECRET_PLACEHOLDER";
        // NO_WRAP keeps the result on one line, because a line break would end the header value
        // early.
        String base64ClientCredentials = Base64.encodeToString(plainClientCredentials.getBytes(), Base64.NO_WRAP);
        return "Basic " + base64ClientCredentials;
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getAccessTokenPara() {
        return accessTokenPara;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

}
