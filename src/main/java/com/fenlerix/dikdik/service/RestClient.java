package com.fenlerix.dikdik.service;

import android.net.Uri;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenlerix.dikdik.entity.HttpResponse;
import com.fenlerix.dikdik.entity.SMSGroupDetail;
import com.fenlerix.dikdik.entity.SMSGroupRequest;
import com.fenlerix.dikdik.entity.SMSLoginRequest;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RestClient {
    private String version;
    private String key;
    private String secret;
    private String baseUrl;
    private String path;
    private URI uri;
    private int port;
    public static final String TAG = "RestClient";

    public RestClient() {
    }

    /**
     * Initialize the rest client component with credential and base url data
     *
     * @param key
     * @param secret
     * @param baseUrl
     * @param port
     * @throws URISyntaxException
     */
    public RestClient(String key, String secret, String baseUrl, int port) throws URISyntaxException {
        this.key = key;
        this.secret = secret;
        this.port = port;
        // The key, secret and port must be set before any signed request. setBaseUrl also derives
        // uri and version, which getMac reads.
        setBaseUrl(baseUrl);
    }

    /**
     * Setup Http Get request
     * You need to include any filter in the path string.
     *
     * @param path
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws UnsupportedEncodingException
     */
    public HttpGet setupHttpGet(String path) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        // Timestamp is in whole seconds. Timestamp and nonce must be the same values in the mac
        // and in the header, so they are computed once here. The nonce is a full int and may be
        // negative, for example "-12345".
        long timestamp = System.currentTimeMillis() / 1000;
        SecureRandom nonceGenerator = new SecureRandom();
        int nonce = nonceGenerator.nextInt();
        String mac = getMac("GET", path, timestamp, nonce);

        // Http instance
        HttpGet httpGet = new HttpGet(getBaseUrl() + path);

        // Http header
        httpGet.addHeader("Accept", "application/json");
        httpGet.addHeader("Authorization", getAuthHeader(mac, timestamp, nonce));
        httpGet.addHeader("Content-type", "application/json");
        httpGet.addHeader("User-Agent", "dik-dik/14");

        return httpGet;
    }

    /**
     * Sending HttpGet request
     * The argument needs to be created by using setupHttpGet method.
     *
     * @param httpGet
     * @return
     * @throws IOException
     */
    public HttpResponse sendHttpGet(HttpGet httpGet) throws IOException {
        // Each call builds a new client, reads the whole body into a string and closes both. The
        // status is not checked here, so callers must inspect it.
        try (CloseableHttpClient httpClient = HttpClients.createDefault();
             CloseableHttpResponse response = httpClient.execute(httpGet)) {
            String httpResponse = EntityUtils.toString(response.getEntity());
            int statusCode = response.getStatusLine().getStatusCode();
            return new HttpResponse(statusCode, httpResponse);
        }
    }

    /**
     * Sending HttpPost to server
     *
     * @param httpPost
     * @return
     * @throws IOException
     */
    public HttpResponse sendHttpPost(HttpPost httpPost) throws IOException {
        try (CloseableHttpClient httpClient = HttpClients.createDefault();
             CloseableHttpResponse response = httpClient.execute(httpPost)) {
            String httpResponse = EntityUtils.toString(response.getEntity());
            int statusCode = response.getStatusLine().getStatusCode();
            return new HttpResponse(statusCode, httpResponse);
        }
    }

    /**
     * Setup http post data to the server
     *
     * @param path
     * @param messageJson
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IOException
     */
    public HttpPost setupHttpPost(String path, String messageJson) throws NoSuchAlgorithmException, InvalidKeyException, IOException {
        long timestamp = System.currentTimeMillis() / 1000;
        SecureRandom nonceGenerator = new SecureRandom();
        int nonce = nonceGenerator.nextInt();
        String mac = getMac("POST", path, timestamp, nonce);

        // Http instance
        HttpPost httpPost = new HttpPost(getBaseUrl() + path);

        // HttpPost data
        StringEntity jsonContent = new StringEntity(messageJson, Consts.UTF_8);
        httpPost.setEntity(jsonContent);

        // Http header
        httpPost.addHeader("Accept", "application/json");
        httpPost.addHeader("Authorization", getAuthHeader(mac, timestamp, nonce));
        httpPost.addHeader("Content-type", "application/json");
        httpPost.addHeader("User-Agent", "dik-dik/14");

        return httpPost;
    }

    /**
     * Setup http post data to the server without an authorization header
     *
     * @param path
     * @param messageJson
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IOException
     */
    public HttpPost setupAnonymousHttpPost(String path, String messageJson) throws NoSuchAlgorithmException, InvalidKeyException, IOException {

        // Http instance
        HttpPost httpPost = new HttpPost(getBaseUrl() + path);

        // HttpPost data
        StringEntity jsonContent = new StringEntity(messageJson, Consts.UTF_8);
        httpPost.setEntity(jsonContent);

        // Http header
        httpPost.addHeader("Accept", "application/json");
        httpPost.addHeader("Content-type", "application/json");
        httpPost.addHeader("User-Agent", "dik-dik/14");
        return httpPost;
    }

    /**
     * Contact info is requested per group id of the given group list,
     * keyed by the name of each group
     *
     * @param request
     * @param groupList
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IOException
     */
    public HashMap<String, String> requestContactInfo(Object request, ArrayList<SMSGroupDetail> groupList) throws NoSuchAlgorithmException, InvalidKeyException, IOException {
        HashMap<String, String> groupContactInfo = new HashMap<String, String>();
        for (SMSGroupDetail smsGroupDetail : groupList) {
            // The same request object is modified on every pass, so after the loop its limit is
            // the last group's contact count.
            SMSGroupRequest smsGroupRequest = (SMSGroupRequest) request;
            smsGroupRequest.setLimit(smsGroupDetail.getContactCount());
            String requestJson = toJson(smsGroupRequest);
            String query = requestCriteria(requestJson);
            HttpGet httpGet = setupHttpGet("/group/" + smsGroupDetail.getId() + "/contacts/" + query);
            HttpResponse httpResponse = sendHttpGet(httpGet);
            // Groups answering with a status other than 200 are left out with no error. Groups
            // with equal names overwrite each other's entry.
            if (httpResponse.getStatusCode() == 200)
                groupContactInfo.put(String.valueOf(smsGroupDetail.getName()), httpResponse.getMessage());
        }
        return groupContactInfo;
    }

    /**
     * Request group info through http get request
     *
     * @param request
     * @return
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    public HttpResponse requestGroupInfo(Object request) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        String requestJson = toJson(request);
        String query = requestCriteria(requestJson);
        HttpGet httpGet = setupHttpGet("/group/" + query);
        return sendHttpGet(httpGet);
    }

    /**
     * Request incoming message through http get request
     *
     * @param request
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IOException
     */
    public HttpResponse requestIncomingMessage(Object request) throws NoSuchAlgorithmException, InvalidKeyException, IOException {
        String requestJson = toJson(request);
        String query = requestCriteria(requestJson);
        HttpGet httpGet = setupHttpGet("/sms-incoming/" + query);
        return sendHttpGet(httpGet);
    }

    /**
     * Request outgoing message through http get request
     *
     * @param request
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IOException
     */
    public HttpResponse requestOutgoingMessage(Object request) throws NoSuchAlgorithmException, InvalidKeyException, IOException {
        String requestJson = toJson(request);
        String query = requestCriteria(requestJson);
        HttpGet httpGet = setupHttpGet("/sms/" + query);
        return sendHttpGet(httpGet);
    }

    /**
     * Query user account's balance
     *
     * @return
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    public HttpResponse requestBalance() throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        HttpGet httpGet = setupHttpGet("/user/credit-balance");
        return sendHttpGet(httpGet);
    }

    /**
     * Get the user's verified numbers
     *
     * @return
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    public HttpResponse getVerifiedNumbers() throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        HttpGet httpGet = setupHttpGet("/user/verified-numbers");
        return sendHttpGet(httpGet);
    }

    /**
     * Get virtual number
     * @return
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    public HttpResponse getVirtualNumbers() throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        HttpGet httpGet = setupHttpGet("/dedicated-number");
        return sendHttpGet(httpGet);
    }

    /**
     * Send message using the object provided
     *
     * @param message
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IOException
     */
    public HttpResponse sendMessage(Object message) throws NoSuchAlgorithmException, InvalidKeyException, IOException {
        String messageJson = toJson(message);
        HttpPost httpPost = setupHttpPost("/sms/", messageJson);
        return sendHttpPost(httpPost);
    }

    /**
     * Login operation request
     *
     * @param request
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IOException
     */
    public HttpResponse login(SMSLoginRequest request) throws NoSuchAlgorithmException, InvalidKeyException, IOException {
        String messageJson = toJson(request);
        // Login is sent without an Authorization header, so no key or secret is needed at this
        // point.
        HttpPost httpPost = setupAnonymousHttpPost("/login/", messageJson);
        return sendHttpPost(httpPost);
    }

    /**
     * Convert an object into String json
     *
     * @param object
     * @return
     */
    public String toJson(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    /**
     * Generate Url query for Http Get request
     *
     * @param string
     * @return
     */
    public String requestCriteria(String string) {
        String result = "?";
        JsonParser parser = new JsonParser();
        JsonObject object = (JsonObject) parser.parse(string);
        Set<Map.Entry<String, JsonElement>> entries = object.entrySet();

        for (Map.Entry<String, JsonElement> entry : entries) {
            // Every value must be a JSON primitive; getAsString throws on a nested object. Values
            // go into the query URL-encoded, in Gson field order. Null fields are absent because
            // Gson omits them by default.
            result += entry.getKey() + "=" + Uri.encode(entry.getValue().getAsString()) + "&";
        }
        // Drops the trailing "&". {"limit":5,"offset":2} becomes "?limit=5&offset=2". An empty
        // object becomes "", because the lone "?" is removed too.
        return result.substring(0, result.length() - 1);
    }

    /**
     * Creating the MAC signature used in the auth header
     *
     * @param httpMethod
     * @param httpPath
     * @param timeStamp
     * @param nonce
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws UnsupportedEncodingException
     */
    public String getMac(String httpMethod, String httpPath, long timeStamp, int nonce) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secretHash = new SecretKeySpec(this.secret.getBytes("UTF-8"), "HmacSHA256");
        mac.init(secretHash);
        StringBuilder signature = new StringBuilder();
        // The signed string is ts, nonce, method, "/"+version+path, host, port, each followed by
        // "\n", plus one extra empty line. The URL sent is baseUrl+path, and baseUrl already holds
        // the version segment. With base path "/v2" and path "/sms/", the signed path is
        // "/v2/sms/". The port is signed but never added to the URL.
        signature.append(timeStamp).append("\n").append(nonce).append("\n")
                .append(httpMethod).append("\n").append("/").append(this.version).append(httpPath).append("\n")
                .append(this.uri.getHost()).append("\n")
                .append(this.port).append("\n\n");
        byte[] digest = mac.doFinal(signature.toString().getBytes("UTF-8"));
        // Base64.DEFAULT ends the output with a newline. trim removes it so the mac stays on one
        // header line.
        return Base64.encodeToString(digest, Base64.DEFAULT).trim();
    }

    /**
     * Setup authorization header for the web service
     *
     * @param mac
     * @param timestamp
     * @param nonce
     * @return
     */
    public String getAuthHeader(String mac, long timestamp, int nonce) {
        // Example result: MAC id="k", ts="1700", nonce="-5", mac="abc=". The key is quoted as is.
        return "MAC id=" + "\"" + this.key + "\"" + ", ts=\"" + timestamp + "\", nonce=\"" + nonce + "\", mac=\"" + mac + "\"";
    }

    /**
     * Extract REST Api version from uri
     */
    public void extractVersion() {
        // For base path "/v2", the split gives ["", "v2"] and the version is "v2". A base URL
        // without a path segment throws ArrayIndexOutOfBoundsException.
        String[] result = uri.getPath().split("/");
        this.version = result[1];
    }

    public String getVersion() {
        return version;
    }

    /**
     * Set version of the REST API
     *
     * @param version
     * @throws URISyntaxException
     */
    public void setVersion(String version) throws URISyntaxException {
        // The base URL keeps its scheme and host and gets the version as its path; setBaseUrl
        // updates the uri used for the signed host and path too.
        this.version = version;
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(this.uri.getScheme()).encodedAuthority(this.uri.getRawAuthority());
        builder.appendPath(version);
        setBaseUrl(builder.toString());
    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) throws URISyntaxException {
        this.baseUrl = baseUrl;
        this.uri = new URI(baseUrl);
        extractVersion();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
