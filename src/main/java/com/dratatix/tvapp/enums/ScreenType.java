/*
 * Names each screen or navigation target by a string key and resolves keys back to constants
 * through a HashMap filled in a static block when the class loads. Several constants share a key,
 * so the reverse lookup is not one-to-one: each such key maps to whichever of its constants is
 * declared last.
 */
package com.dratatix.tvapp.enums;

import com.dratatix.tvapp.util.Constants;

import java.util.HashMap;
import java.util.Map;

public enum ScreenType {
    MYACCOUNT("nav_my_account"),
    DEVICES("nav_devices"),
    LANGUAGES("nav_languages"),
    WAYSTOWATCH("nav_ways_to_watch"),
    FAQS("nav_faqs"),
    CONTACT_US("nav_contact_us"),
    PROFILE("nav_profile"),
    DISPLAY_LANGUAGE("nav_display_language"),
    BILLING_INFORMATION("nav_billing_information"),
    ACTIVE_PACKAGES("nav_active_packages"),
    ADDRESS("nav_address"),
    BALANCE_REFUND("nav_balance_refund"),
    VOUCHER("nav_voucher"),
    ACTIVE_DEVICES("nav_active_devices"),
    ACCESSED_DEVICES("nav_accessed_devices"),
    SETTINGS("settings"),
    APP_PREFERENCES("nav_app_preferences"),
    DOCK_SETTINGS("nav_dock_settings"),
    SECTION_SCREEN("homesection"),
    SECTION_VIEWALL("sectionviewall"),
    SECTION_CATCHUP_DETAIL("sectioncatchupdetail"),
    CATCHUP_DETAIL_VIEWALL("catchupdetailviewall"),
    LIVEPLAYER_SUGESTIONS("liveplayersuggestions"),
    /**
     * Shares its key with LIVEPLAYER_SUGESTIONS and is declared later, so it overwrites that entry
     * and getType("liveplayersuggestions") returns CATCHUP_PLAYER_SUGESTIONS.
     */
    CATCHUP_PLAYER_SUGESTIONS("liveplayersuggestions"),
    CATCHUPSHOWS_VIEWALL("catchupshowsviewall"),
    CATCHUPMOVIES_VIEWALL("catchupmoveisviewall"),
    CATCHUPONEOFFS_VIEWALL("catchuponeoffsviewall"),
    BESTOFCATCHUP("bestofcatchup"),
    SUGGESTED_LIVE("suggestedlive"),
    SUGGESTED_CATCHUP("suggestedcatchup"),
    THEATRE("otpverification"),
    SIGNIN("signin"),
    SIGNIN_SESSION_EXPIRE("signin_session_expire"),
    SIGNIN_PLAYER_DIALOG("signin_player_dialog"),
    SIGNIN_PACKAGE_DIALOG("signin_package_dialog"),
    SIGNIN_FROM_INTRO("signin_from_intro"),
    SIGNIN_FROM_SETTINGS("signin_from_settings"),
    SIGNUP("signup"),
    SUBSCRIBE_PLAYER_DIALOG("subscribe_player_dialog"),
    BUY_MOVIE_WITH_CARD("buy_movie_with_card"),
    SUBSCRIBE_YUPPFLIX_WITH_CARD("subscribe_yuppflix_with_card"),
    UPDATE_CARD_DETAILS("update_card_details"),
    BUY_WITH_PAYLOAD_CARD("buy_with_payload_card"),
    /**
     * Shares "otpverification" with THEATRE and is declared later, so getType on that key returns
     * OTP_VERIFY and never THEATRE.
     */
    OTP_VERIFY("otpverification"),
    MOBILE_VERIFY("mobile_verify"),
    ADD_MOBILE("addmobile"),
    TVSHOWEPISODES_SUGGESTIONS("tvshow_episodes"),
    SUGGESTED_TVSHOWS("suggested_tvshows"),
    SUGGESTED_MOVIES("suggested_movies"),
    TRANSACTIONS("nav_transactions"),
    UPDATE_MOBILE("nav_mobile"),
    GET_OTP_FOR_LEBARA("get_otp_for_lebara"),
    UPDATE_PASSWORD("nav_password"),
    PROFILE_NAME("nav_name"),
    PROFILE_EMAIL("nav_email"),
    FORGOT_PASSWORD("forgotpwd"),
    RESET_PASSWORD("reset_password"),
    SHOW_COUNTRIES("countries_list"),
    /**
     * Key comes from a shared constant rather than a literal; if it ever matches another
     * constant's key, whichever of the two is declared later wins the lookup.
     */
    SHOW_OPERATORS(Constants.OPERATOR_DIALOG),
    HELP_SCREEN("nav_help"),
    PACKAGES_FRAGMENT("nav_packages"),
    OPERATOR_PAYMENT("operator_payment"),
    YUPPFLIX_MOVIES("yuppflix_movies"),
    PRIVACY("nav_privacy"),
    YuppFLIX("yuppflix"),
    Packages("packages"),
    SEARCH("search"),
    FILTER_SORT("filter_sort"),
    FILTERS("filters"),
    DELINK_DEVICE_SIGNIN("delink_device"),
    ROADBLOCKS("roadblocks"),
    SIGNUP_FORM("signup_form"),
    SIGNIN_FORM("signin_form"),
    TVSHOW_DETAILS("tvshow_details"),
    MOVIE_DETAILS("movie_details"),
    HAMBURGER("hamburger"),
    PAYMENTS("nav_payments"),
    VIEW_FILTERS("nav_filterscreen"),
    META_INFO("meta_info"),

    ;

    /**
     * Reverse index from key to constant; it is initialised before the static block below runs,
     * because static initialisers execute in text order after the constants are built.
     */
    private static Map<String, ScreenType> map = new HashMap<String, ScreenType>();

    static {
        for (ScreenType pageType: ScreenType.values())
        {
            // put replaces any earlier entry with the same key, which is why declaration order
            // decides duplicates.
            map.put(pageType.getValue(), pageType);
        }
    }

    String value = "";

    private ScreenType(String value) {
        this.value = value;
    }

    /**
     * Returns null for a key that no constant carries, so callers must handle that case before
     * switching on the result.
     */
    public static ScreenType getType(String v) {
        return map.get(v);
    }


    public String getValue() {
        return value;
    }
}
