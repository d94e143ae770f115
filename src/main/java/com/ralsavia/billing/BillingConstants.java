/*
 * Holds billing constants and turns the store's integer response codes into ResponseCode values by
 * their position in the enum.
 */
package com.ralsavia.billing;

public class BillingConstants {

	public static long UNSET = -1;
	public static enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR, RESULT_ITEM_ALREADY_OWNED, RESULT_ITEM_NOT_OWNED;

		/**
		 * Maps by ordinal, so 0 gives RESULT_OK and 3 gives RESULT_ITEM_UNAVAILABLE, while -1 or 8
		 * fall outside the range and give RESULT_ERROR.
		 */
		public static ResponseCode fromCode(int code) {
			ResponseCode[] codes = ResponseCode.values();
			if (code < 0 || code >= codes.length) {
				return RESULT_ERROR;
			} else {
				return codes[code];
			}
		}
	}
}
