/*
 * Lists the dialog kinds the app can show, each tied to a fixed string key that getValue returns;
 * the enum maps only from constant to key and offers no lookup from key back to constant.
 */
package com.dratatix.tvapp.enums;

public enum DialogType {
    
    DIALOG_ALERT_MESSAGE("dialog_alert_message"),
    DIALOG_PAYMENT_SUCCESS("dialog_payment_success"),
    DIALOG_THEATRE_PAYMENT_MESSAGE("dialog_theatre_payment_message"),
    DIALOG_ITEM_PAYMENT_MESSAGE("dialog_item_payment_message"),
    DIALOG_SUCCESS_POPUP("dialog_success_popup"),
    DIALOG_FAILURE_POPUP("dialog_failure_popup"),
    DIALOG_SIGNIN_FAILURE_POPUP("dialog_signin_failure_popup"),
    DIALOG_SUBSCRIPTION_NEED_POPUP("dialog_subscription_need_popup"),
    DIALOG_CANCEL_SUBSCRIPTION("dialog_cancel_subscription"),
    DIALOG_DO_YOU_WANT_CANCEL_SUBSCRIPTION("dialog_do_you_want_cancel_subscription"),
    DIALOG_DO_YOU_WANT_CANCEL_SUCCESS_SUBSCRIPTION("dialog_do_you_want_cancel_success_subscription"),
    DIALOG_MOBILE_VERIFICATION("dialog_mobile_verification"),
    DIALOG_POPUP_MESSAGE("dialog_pop_up_message"),
    DIALOG_DETAIL_POPUP_MESSAGE("dialog_detail_pop_up_message"),
    /**
     * Carries the same key as DIALOG_POPUP_MESSAGE, so comparing keys cannot tell these two apart;
     * compare the constants themselves instead.
     */
    DIALOG_PLAYER_INTERACTION_MESSAGE("dialog_pop_up_message"),
    DIALOG_INFO_MESSAGE("dialog_info_message"),
    DIALOG_PROGRESS_MESSAGE("dialog_progress_message"),
    DIALOG_FORGET_DEVICE_SIGNOUT("dialog_forget_device_signout"),
    DIALOG_FORGET_DEVICE_MESSAGE("dialog_forget_device_message"),
    DIALOG_STREAM_MESSAGE("dialog_stream_message"),
    DIALOG_LEBARA_TOLL_FREE_NO("dialog_lebara_toll_free_numbers"),
    DIALOG_LEBARA_WELCOME("dialog_lebara_welcome"),
    DIALOG_LEBARA_THANK_YOU("dialog_lebara_thank_you"),
    DIALOG_TV_GUIDE_UPCOMING_PROGRAM("dialog_tv_guide_upcoming_program"),



    ;


    /**
     * Package-private and not final, so code in this package can overwrite a constant's key after
     * construction.
     */
    String value = "";

    private DialogType(String value)
    {
        this.value = value;
    }
    public String getValue()
    {
        return value;
    }
}
