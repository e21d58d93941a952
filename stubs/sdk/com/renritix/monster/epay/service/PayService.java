// Stand-in for the payment provider behind epay.Epay (stubs/): no payment is made here, so every order answers
// the unpaid status RESULT_UNPAID. Only test code may set resultStatus (e.g. to "9000", paid).
package com.renritix.monster.epay.service;

import android.app.Activity;

public class PayService {
	public static final String RESULT_UNPAID = "6001";
	public static volatile String resultStatus = RESULT_UNPAID;

	/** Pays the order described by orderInfo and answers the provider's result status. */
	public static String pay(Activity activity, String orderInfo) {
		return resultStatus;
	}
}
