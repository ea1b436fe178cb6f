/*
 * Holds shared string keys and a few numeric codes as public static fields of a class with no
 * methods. Every field except CACHE_CONTROL is non-final, so any code that can see the class can
 * reassign a value at run time, and later reads see the new value.
 */
package com.evberen.ottsdk.constants;

public class Constants {

    public static int API_REQUEST_FAILED = 100000;

    public static String INITIAL_LAUNCH = "intial_launch";

    public static String STATIC_INFO = "static_info";
    public static String LOCATION_INFO = "location_info";

    public static String PREFERED_MULTI_LANGUAGE = "prefered_multi_language";
    public static String PREFERED_LANGUAGE = "prefered_language";
    public static String DISPLAY_LANGUAGE = "display_language";
    public static String COUNTRY_ISD_CODE = "country_isd_code";
    public static String COUNTRY_NAME = "country_name";
    public static String COUNTRY_ICON = "country_icon";
    public static String COUNTRY_LIST = "country_list";



    public static String INITIAL_INFO = "initial_info";
    public static String CONFIG_INFO = "configuration_info";
    public static String USER_INFO = "user_info";
    public static String SESSION_INFO = "session_info";
    public static String RESPONSE_OBJECT_RESPONSE = "response";
    public static String FILTERS_LIST = "filters_list";
    public static String SHOWCASEGUIDE = "showcase_";
    public static String PRODUCT = "ott";


    /**
     * The product is computed in int and only then widened, so 1000 * 60 * 60 * 24 = 86,400,000 is
     * the stored value. Larger factors could overflow int before the cast.
     */
    public static Long DAY_TIME_IN_MILLIS = (long) (1000 * 60 * 60 * 24);
    public static String CONFIG_REQUEST_TIME = "configuration_request_time";

    /**
     * The standard MIME type for URL-encoded form bodies, as carried in an HTTP Content-Type
     * header.
     */
    public static String CONTENT_TYPE_URL_ENCODED = "application/x-www-form-urlencoded";

    public static String SESSION_Id = "session_id";



    /**
     * A standard HTTP header name, and the only field here declared final.
     */
    public static final String CACHE_CONTROL = "Cache-Control";



    /**
     * Two int codes for login modes; they must keep differing values (1 and 2) for a comparison to
     * tell the modes apart.
     */
    public static int LOGIN_PASSWORD = 1;
    public static int LOGIN_OTP = 2;





}
