/*
 * Builds device name strings from Build fields and caches each one in a static field.
 * getSimpleName looks up a market name first in a per-device JSON entry in the "device_names"
 * SharedPreferences, then in DeviceDatabase, whose hit is written back to that entry, and finally
 * falls back to Build values. It then adds the manufacturer prefix if absent and replaces spaces
 * with underscores. getName builds a manufacturer-plus-model name in the same underscored form.
 */
package com.brilanex.app_sdk.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

import devicedb.DeviceDatabase;
import deviceinfo.DeviceInfo;

public class Devices {
	private static String mDeviceName;
	private static String mDeviceSimpleName;

	/**
	 * Uppercases the first letter at the start and after any whitespace. Non-letters do not
	 * consume the pending capital, so "3d phone" becomes "3D Phone". Null or empty input is
	 * returned unchanged.
	 */
	private static final String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		} else {
			char[] arr = s.toCharArray();
			StringBuilder capitalizedString = new StringBuilder();
			boolean capitalizeNext = true;

			for (char c : arr) {
				if (capitalizeNext && Character.isLetter(c)) {
					capitalizedString.append(Character.toUpperCase(c));
					capitalizeNext = false;
				} else {
					if (Character.isWhitespace(c))
						capitalizeNext = true;

					capitalizedString.append(c);
				}
			}

			return capitalizedString.toString();
		}
	}

	public static String getSimpleName() {
		if (Devices.mDeviceSimpleName == null) {
			final String DEVICE = Build.DEVICE;
			final String MODEL = Build.MODEL;
			String CAPITALIZED_MODEL = null;

			// Uses the same capitalization rule as capitalize, applied inline to the model string.
			if (TextUtils.isEmpty(MODEL)) {
				CAPITALIZED_MODEL = MODEL;
			} else {
				char[] arr = MODEL.toCharArray();
				StringBuilder capitalizedString = new StringBuilder();
				boolean capitalizeNext = true;

				for (char c : arr) {
					if (capitalizeNext && Character.isLetter(c)) {
						capitalizedString.append(Character.toUpperCase(c));
						capitalizeNext = false;
					} else {
						if (Character.isWhitespace(c))
							capitalizeNext = true;

						capitalizedString.append(c);
					}
				}

				CAPITALIZED_MODEL = capitalizedString.toString();
			}

			//try to get context
			Application context = null;

			// Gets the Application through reflection on framework classes, so no context argument
			// is needed. If both lookups fail, the method throws rather than continue with a null
			// context.
			try {
				Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
				Method method = activityThreadClass.getMethod("currentApplication");
				context = (Application) method.invoke(null, (Object[]) null);
			} catch (Exception ignored) {
				try {
					Class<?> activityThreadClass = Class.forName("android.app.AppGlobals");
					Method method = activityThreadClass.getMethod("getInitialApplication");
					context = (Application) method.invoke(null, (Object[]) null);
				} catch (Exception e) {
					throw new RuntimeException("DeviceName must be initialized before usage.");
				}
			}

			SharedPreferences prefs = context.getSharedPreferences("device_names", Context.MODE_PRIVATE);
			// Cache entries are keyed by codename and model, for example "walleye:Pixel 2".
			String prefsKey = DEVICE + ":" + MODEL;
			DeviceInfo deviceName = null;

			try {
				String prefsJson = prefs.getString(prefsKey, null);

				// A missing key makes getString throw JSONException. The cached entry is then
				// ignored and the database is queried instead.
				if (prefsJson != null) {
					JSONObject json = new JSONObject(prefsJson);
					deviceName = new DeviceInfo();
					deviceName.manufacturer = json.getString("manufacturer");
					deviceName.marketName = json.getString("market_name");
					deviceName.codename = json.getString("codename");
					deviceName.model = json.getString("model");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				deviceName = null;
			}

			try {
				if (deviceName == null) {
					// try-with-resources closes the database even when the query or the JSON
					// write-back throws.
					try (DeviceDatabase database = new DeviceDatabase(context)) {
						deviceName = database.queryDevice(DEVICE, MODEL);

						if (deviceName != null) {
							JSONObject json = new JSONObject();
							json.put("manufacturer", deviceName.manufacturer);
							json.put("codename", deviceName.codename);
							json.put("model", deviceName.model);
							json.put("market_name", deviceName.marketName);

							SharedPreferences.Editor editor = prefs.edit();
							editor.putString(prefsKey, json.toString());
							editor.apply();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				deviceName = null;
			}

			// If both the cache and the database miss, a DeviceInfo is built from the Build
			// values, so deviceName is non-null from here on.
			if (deviceName == null) {
				if (DEVICE.equals(Build.DEVICE) && Build.MODEL.equals(MODEL)) {
					deviceName = new DeviceInfo(Build.MANUFACTURER, DEVICE, DEVICE, MODEL);
				} else { // we have detected two different orgins for the device
					deviceName = new DeviceInfo(null, null, DEVICE, MODEL);
				}
			}

			String fixedMarketName = (String) deviceName.marketName;
			// A null market name falls back to the capitalized model.
			Devices.mDeviceSimpleName = (fixedMarketName != null) ? fixedMarketName : CAPITALIZED_MODEL;

			// The manufacturer is prefixed only when absent, compared case-insensitively. For
			// example, "samsung" with "Galaxy S8" gives "Samsung Galaxy S8", which becomes
			// "Samsung_Galaxy_S8" below.
			if (!Devices.mDeviceSimpleName.toLowerCase().startsWith(Build.MANUFACTURER.toLowerCase())) {
				Devices.mDeviceSimpleName = Devices.capitalize(Build.MANUFACTURER) + " " + Devices.mDeviceSimpleName;
			}

			// trim runs before replace, so leading or trailing spaces do not turn into
			// underscores.
			Devices.mDeviceSimpleName = Devices.mDeviceSimpleName.trim().replace(" ", "_");
		}

		return Devices.mDeviceSimpleName;
	}

	private Devices() {
	}

	/**
	 * Shares mDeviceName with getName, so it returns the underscored form once getName has run.
	 * For example, "Google" with "Pixel 4" gives "Google Pixel 4". The HTC branch keeps the
	 * manufacturer in uppercase instead of capitalizing it.
	 */
	private static String getDeviceName() {
		if (mDeviceName != null) {
			return mDeviceName;
		} else {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;

			if (model.startsWith(manufacturer)) {
				mDeviceName = capitalize(model);
			} else if (manufacturer.equalsIgnoreCase("HTC")) {
				mDeviceName = "HTC " + model;
			} else {
				mDeviceName = capitalize(manufacturer) + " " + model;
			}

			return mDeviceName;
		}
	}

	/**
	 * On the first call, getDeviceName stores the spaced form, and this line then overwrites it
	 * with the underscored form that later calls return.
	 */
	public static String getName() {
		if (Devices.mDeviceName == null) {
			Devices.mDeviceName = getDeviceName().trim().replace(" ", "_");
		}

		return Devices.mDeviceName;
	}
}
