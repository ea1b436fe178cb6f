package com.dratatix.tvapp.ui.fragment.payment;

import com.dratatix.tvapp.ui.fragment.packages.PackagePaymentInfoFragment;

/**
 * The card form as FragmentHelperActivity hosts it (update card details, buy with card): the same
 * form as the package payment screen, given the activity's extras (Constants.SCREEN_TYPE).
 */
public class PaymentInfoFragment extends PackagePaymentInfoFragment {
}
