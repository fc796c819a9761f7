/*
 * Shared constants. The string keys are what Utils uses as both the SharedPreferences file name
 * and the entry name for the signed-in user's data. Alongside them sit the API address and port,
 * message paging defaults, integer codes for dashboard periods and validation results, and tag
 * strings.
 */
package com.fenlerix.dikdik.tool;

public  interface Constants {



    // The API base URL; the system property dikdik.api.address points the app at another server.
    public static final String SMS_API_ADDRESS      = System.getProperty("dikdik.api.address", "https://api.messaging.example/v2");
    public static final int SMS_PORT = 443;
    public static final int DEFAULT_MESSAGE_LIMIT = 20;
    public static final int DEFAULT_MESSAGE_OFFSET = 1;

    /**
     * Each key names its own preferences file as well as the entry inside it, so renaming a key
     * leaves values saved under the old name unreachable.
     */
    public static final String USERNAME = "username";
    public static final String BALANCE = "balance";
    public static final String USER_PASSWORD = "password";
    public static final String REST_LOG_KEY = "restKey";
    public static final String REST_LOG_SECRET = "restSecret";
    public static final String USER_ID = "userId";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String CURRENCY = "currency";
    public static final String TIMEZONE_ID = "timezone";
    public static final String PAYMENT_TYPE = "paymentType";
    public static final String URL_WHITELISTED = "urlWhiteListed";



    public static final int DASHBOARD_TODAY = 0;
    public static final int DASHBOARD_YESTERDAY = 1;
    public static final int DASHBOARD_THIS_WEEK = 2;
    public static final int DASHBOARD_LAST_WEEK = 3;
    public static final int DASHBOARD_THIS_MONTH = 4;
    public static final int DASHBOARD_LAST_MONTH = 5;


    /**
     * Validation results: 0 means the input passed, and each other value names one reason it
     * failed.
     */
    public static final int VALIDATION_PASS         = 0;
    public static final int VALIDATION_FAIL_CONTACT = 1;

    public static final int VALIDATION_FAIL_MESSAGE = 2;

    public static final int VALIDATION_FAIL_CUSTOMWORD = 3;

    public static final int VALIDATION_USER_NOT_URL_WHITELISTED = 4;


    public static final String  BUNDLE              = "BUNDLE";

    public static final String  SEND_MSG_TAG        = "MESSAGE_SENT";

    public static final String SEND_MSG_TAG_TO_REPORTS_CONTENT  = "SENT";




}
