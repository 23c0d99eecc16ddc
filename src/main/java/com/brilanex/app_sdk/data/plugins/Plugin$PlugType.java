/*
 * Maps integer plug types to constants by position; any code below 0 or above 4, such as 7, gives
 * Unknown.
 */
package com.brilanex.app_sdk.data.plugins;

public enum Plugin$PlugType {
	Unknown,
	InteractiveAd,
	Unknown2,
	Unknown3,
	Voucher;

	public static Plugin$PlugType get(int plugType) {
		Plugin$PlugType[] values = values();
		if (plugType < 0 || plugType >= values.length) {
			return Unknown;
		}
		return values[plugType];
	}
}
