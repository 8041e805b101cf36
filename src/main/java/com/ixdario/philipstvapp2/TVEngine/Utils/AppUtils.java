package com.ixdario.philipstvapp2.TVEngine.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.Engine.AmbilightHue.Lamp;
import com.ixdario.philipstvapp2.TVEngine.Engine.AppEngine;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.AppDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceDb.DbDevice;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceFunctions;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.DeviceSync.IDeviceService;
import com.ixdario.philipstvapp2.TVEngine.Engine.Device.FeatureManager.RemoteControlService;
import com.ixdario.philipstvapp2.utils.TvReachability;
import com.ixdario.ptacore.PtaCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers shared by the engine, the presenter and the UI: TV field decryption and the
 * pairing signature (key material from PtaCore), JSON and stream helpers, network helpers
 * (Wi-Fi name and address, Wake-on-LAN, IP checks), the selected TV's stored feature lists and
 * the remote-control intents.
 */
public final class AppUtils {
	private static final String LOG = AppUtils.class.getSimpleName();

	private static final String AES_CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";
	private static final String HMAC_SHA1 = "HmacSHA1";
	private static final int WOL_PORT = 9;
	private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final Random RANDOM = new SecureRandom();
	private static final Pattern IPV4_PATTERN = Pattern.compile(
			"^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
	private static final Pattern IPV6_GROUP = Pattern.compile("^[0-9a-fA-F]{1,4}$");

	private AppUtils() {
	}

	/**
	 * Country the TV is installed in: the constant is the ISO code, the name is what the TV's
	 * /system reply sends ("country") and what the device table stores.
	 */
	public enum CountryCode {
		DEFAULT(""), AT("Austria"), BE("Belgium"), BG("Bulgaria"), CH("Switzerland"), CZ("Czech Republic"),
		DE("Germany"), DK("Denmark"), EE("Estonia"), ES("Spain"), FI("Finland"), FR("France"),
		GB("United Kingdom"), GR("Greece"), HR("Croatia"), HU("Hungary"), IE("Ireland"), IT("Italy"),
		LT("Lithuania"), LU("Luxembourg"), LV("Latvia"), NL("Netherlands"), NO("Norway"), PL("Poland"),
		PT("Portugal"), RO("Romania"), RS("Serbia"), RU("Russia"), SE("Sweden"), SI("Slovenia"),
		SK("Slovakia"), TR("Turkey"), UA("Ukraine");

		private final String mCountryName;

		CountryCode(String countryName) {
			mCountryName = countryName;
		}

		public String getCountryName() {
			return mCountryName;
		}

		/**
		 * Matches a country name or code, ignoring case; anything else (or null) gives DEFAULT.
		 */
		public static CountryCode getCountryCode(String country) {
			if (!TextUtils.isEmpty(country)) {
				for (CountryCode code : values()) {
					if (code.mCountryName.equalsIgnoreCase(country) || code.name().equalsIgnoreCase(country)) {
						return code;
					}
				}
			}
			return DEFAULT;
		}
	}

	public static boolean isSameObjectReference(Object first, Object second) {
		return first == second;
	}

	// ---------------------------------------------------------------- crypto

	/**
	 * Decrypts a TV field (serialnumber_encrypted ...), the QR payload or a stored credential:
	 * Base64, then AES/CBC/PKCS5Padding with PtaCore's key and IV. Null when it can't be read.
	 */
	public static String decryptJsonResponse(String encrypted) {
		if (TextUtils.isEmpty(encrypted)) {
			return null;
		}
		try {
			byte[] data = Base64.decode(encrypted, Base64.DEFAULT);
			SecretKeySpec key = new SecretKeySpec(PtaCore.getEncryptionKeyString().getBytes(StandardCharsets.UTF_8), "AES");
			IvParameterSpec iv = new IvParameterSpec(PtaCore.getEncryptionIvString().getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5_PADDING);
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception | UnsatisfiedLinkError e) {
			TLog.w(LOG, "decryptJsonResponse failed: " + e);
			return null;
		}
	}

	/**
	 * Pairing signature: Base64 (no line breaks) of HMAC-SHA1 over data + pin, keyed with
	 * PtaCore's auth key.
	 */
	public static String getHMACSHA1(String data, String pin) {
		try {
			Mac mac = Mac.getInstance(HMAC_SHA1);
			mac.init(new SecretKeySpec(PtaCore.getAuthKey(), HMAC_SHA1));
			byte[] signature = mac.doFinal((data + pin).getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(signature, Base64.NO_WRAP);
		} catch (Exception | UnsatisfiedLinkError e) {
			TLog.w(LOG, "getHMACSHA1 failed: " + e);
			return null;
		}
	}

	public static String getRandomString(int length) {
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			builder.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return builder.toString();
	}

	/**
	 * Random number from min to max, both included.
	 */
	public static int getRandomNumberInRange(int min, int max) {
		if (max <= min) {
			return min;
		}
		return min + RANDOM.nextInt(max - min + 1);
	}

	// ---------------------------------------------------------------- streams and JSON

	/**
	 * Reads the whole stream as UTF-8 text; null for a null stream or a read error.
	 */
	public static String getUtf8String(InputStream stream) {
		if (stream == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = stream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			TLog.w(LOG, "getUtf8String: " + e.getMessage());
			return null;
		}
	}

	public static JSONObject parseResponseToJson(InputStream stream) {
		return getJsonObject(getUtf8String(stream));
	}

	public static JSONObject getJsonObject(String text) {
		try {
			return getJsonObjectThrows(text);
		} catch (JSONException e) {
			TLog.w(LOG, "getJsonObject: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Parses a JSON object; a top-level array (the Hue bridge's replies) gives its first object.
	 * Null or blank text gives null.
	 */
	public static JSONObject getJsonObjectThrows(String text) throws JSONException {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		String trimmed = text.trim();
		if (trimmed.startsWith("[")) {
			JSONArray array = new JSONArray(trimmed);
			return array.length() > 0 ? array.getJSONObject(0) : null;
		}
		return new JSONObject(trimmed);
	}

	/**
	 * string_id to string_translation, from a TV /strings reply.
	 */
	public static Map<String, String> getTranslationMap(String stringsReply) {
		JSONObject json = getJsonObject(stringsReply);
		JSONArray translations = json != null ? json.optJSONArray("translations") : null;
		if (translations == null) {
			return null;
		}
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < translations.length(); i++) {
			JSONObject translation = translations.optJSONObject(i);
			if (translation != null) {
				map.put(translation.optString("string_id"), translation.optString("string_translation"));
			}
		}
		return map;
	}

	// ---------------------------------------------------------------- the selected TV

	/**
	 * The selected TV's object is written to the app's files (RemoteControlService reads it).
	 */
	public static void writeObjectToFile(Context context, Object object, String fileName) {
		try (ObjectOutputStream out = new ObjectOutputStream(
				new FileOutputStream(new File(context.getFilesDir(), fileName)))) {
			out.writeObject(object);
		} catch (IOException e) {
			TLog.w(LOG, "writeObjectToFile " + fileName + ": " + e.getMessage());
		}
	}

	public static DbDevice getDbDeviceObjFromFile(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (DbDevice) in.readObject();
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			TLog.w(LOG, "getDbDeviceObjFromFile " + fileName + ": " + e.getMessage());
			return null;
		}
	}

	public static void sendUpdateDbDeviceObjMsg(Context context, DbDevice dbDevice) {
		MessagePumpEngine.sendAppMessage(MessagePumpEngine.MessageID.UPDATE_DB_DEVICE, dbDevice);
	}

	public static void sendRCKeyIntent(Context context, DeviceFunctions.TvInputKey.RcKeys key) {
		Intent intent = new Intent(context, RemoteControlService.class);
		intent.putExtra(RemoteControlService.RC_KEY, key);
		context.startService(intent);
	}

	public static void sendRCKeyIntent(Context context, int number) {
		Intent intent = new Intent(context, RemoteControlService.class);
		intent.putExtra(RemoteControlService.RC_NUMBER, number);
		context.startService(intent);
	}

	/**
	 * Serial number of the selected TV, "" when none is selected.
	 */
	public static String getSelectedSerialNo() {
		AppEngine engine = AppEngine.getInstance();
		if (engine != null && engine.getSelectedDevice() != null && engine.getSelectedDevice().getDbDevice() != null) {
			String serial = engine.getSelectedDevice().getDbDevice().getSerialNumber();
			return serial != null ? serial : "";
		}
		return "";
	}

	public static boolean isTextEntryNotSupport() {
		return selectedTvHasFeature(JeevesPreferences.SHAREDPREFERENCE_KEY.TEXT_ENTRY_FETURES_JSON_MAP, "not_available");
	}

	public static boolean isHueSupportable() {
		return selectedTvHasFeature(JeevesPreferences.SHAREDPREFERENCE_KEY.AMBILIGHT_FETURES_JSON_MAP, "Hue");
	}

	public static boolean isHueSteamingSupport() {
		return selectedTvHasFeature(JeevesPreferences.SHAREDPREFERENCE_KEY.AMBILIGHT_FETURES_JSON_MAP, "HueStreaming");
	}

	/**
	 * The feature maps are stored per serial number by TvSystemSettingsUtils, e.g.
	 * {"SN1":["Ambilight","Hue"]}.
	 */
	private static boolean selectedTvHasFeature(JeevesPreferences.SHAREDPREFERENCE_KEY mapKey, String feature) {
		JSONObject map = getJsonObject(JeevesPreferences.getString(mapKey));
		JSONArray features = map != null ? map.optJSONArray(getSelectedSerialNo()) : null;
		if (features != null) {
			for (int i = 0; i < features.length(); i++) {
				if (feature.equalsIgnoreCase(features.optString(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Lamps of the local Ambilight+Hue configuration; null when none is stored.
	 */
	public static List<Lamp> getLocalLampsFromPreference() {
		String json = JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.LOCAL_HUE_CONFIG_DATA);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new Gson().fromJson(json, new TypeToken<ArrayList<Lamp>>() { }.getType());
		} catch (RuntimeException e) {
			TLog.w(LOG, "getLocalLampsFromPreference: " + e.getMessage());
			return null;
		}
	}

	public static void setLampsToPreference(List<Lamp> lamps) {
		JeevesPreferences.setObjectParam(JeevesPreferences.SHAREDPREFERENCE_KEY.LOCAL_HUE_CONFIG_DATA, lamps);
	}

	/**
	 * Name shown for a channel list the TV sent without one.
	 */
	public static String getDisplayNameByChannelId(String id) {
		Context context = PTASdk.getPTAContext();
		if (AppConst.ALL_SAT.equalsIgnoreCase(id)) {
			return context.getString(R.string.pta_channel_filter_satellite_channels);
		} else if (AppConst.ALL_CAB.equalsIgnoreCase(id)) {
			return context.getString(R.string.pta_channel_filter_cable_channels);
		} else if (AppConst.ALL_ANALOG.equalsIgnoreCase(id)) {
			return context.getString(R.string.pta_analog_channels);
		} else if (AppConst.FAV_SAT.equalsIgnoreCase(id)) {
			return context.getString(R.string.pta_channel_filter_satellite_favorites);
		} else if (AppConst.FAV_TV_ID.equalsIgnoreCase(id)) {
			return context.getString(R.string.pta_channel_filter_tv_favorites);
		}
		return context.getString(R.string.pta_channel_list_title);
	}

	/**
	 * Brightness of the app's 0..10 scale on the TV's 0..255 scale.
	 */
	public static int mapBrightnessRange(int brightness) {
		return Math.round(brightness * 255 / 10f);
	}

	// ---------------------------------------------------------------- phone and network

	/**
	 * The phone's ANDROID_ID; "" when the system has none (the Kotlin callers take it as non-null).
	 */
	public static String getAndroidDeviceID() {
		String id = Settings.Secure.getString(PTASdk.getPTAContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}

	public static String getAppVersion() {
		Context context = PTASdk.getPTAContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			TLog.w(LOG, "getAppVersion: " + e.getMessage());
			return "";
		}
	}

	/**
	 * The phone's name as shown to the TV when pairing.
	 */
	public static String getLocalServerName() {
		return Build.MODEL;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Name of the connected Wi-Fi network without quotes, or null when it can't be read.
	 */
	public static String getBSSID(Context context) {
		try {
			WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String ssid = manager.getConnectionInfo().getSSID();
			if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid)) {
				return null;
			}
			return ssid.replace("\"", "");
		} catch (Exception e) {
			TLog.w(LOG, "getBSSID: " + e.getMessage());
			return null;
		}
	}

	/**
	 * True unless the TV was stored on another Wi-Fi network than the phone's current one (an
	 * unknown network on either side counts as the same).
	 */
	public static boolean isTvInSameNetwork(AppDevice device) {
		if (device == null || device.getDbDevice() == null) {
			return false;
		}
		String tvNetwork = device.getDbDevice().getBssId();
		String phoneNetwork = getBSSID(PTASdk.getPTAContext());
		return tvNetwork == null || phoneNetwork == null || tvNetwork.equalsIgnoreCase(phoneNetwork);
	}

	/**
	 * First address of the given family on an up, non-loopback interface (Wi-Fi interfaces first).
	 */
	public static InetAddress getWifiInetAddress(Class<? extends InetAddress> addressClass) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			InetAddress found = null;
			for (NetworkInterface networkInterface : interfaces) {
				if (!networkInterface.isUp() || networkInterface.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (addressClass.isInstance(address) && !address.isLinkLocalAddress()) {
						if (networkInterface.getName().startsWith("wlan")) {
							return address;
						}
						if (found == null) {
							found = address;
						}
					}
				}
			}
			return found;
		} catch (Exception e) {
			TLog.w(LOG, "getWifiInetAddress: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Raw address bytes of a numeric IPv4 or IPv6 address; an empty array when it isn't one.
	 */
	public static byte[] buildIpBytes(String ip) {
		try {
			if (isValidIPV4address(ip)) {
				String[] parts = ip.split("\\.");
				byte[] bytes = new byte[4];
				for (int i = 0; i < 4; i++) {
					bytes[i] = (byte) Integer.parseInt(parts[i]);
				}
				return bytes;
			}
			if (isValidIPV6Address(ip)) {
				return InetAddress.getByName(ip).getAddress();
			}
		} catch (IOException e) {
			TLog.w(LOG, "buildIpBytes: " + e.getMessage());
		}
		return new byte[0];
	}

	public static boolean isValidIPV4address(String ip) {
		return ip != null && IPV4_PATTERN.matcher(ip).matches();
	}

	/**
	 * Eight groups of 1-4 hex digits, "::" standing once for one or more zero groups, the last
	 * two groups optionally written as an IPv4 address.
	 */
	public static boolean isValidIPV6Address(String ip) {
		if (ip == null || !ip.contains(":") || ip.indexOf("::") != ip.lastIndexOf("::")) {
			return false;
		}
		boolean compressed = ip.contains("::");
		String[] groups = ip.split(":", -1);
		int count = 0;
		for (int i = 0; i < groups.length; i++) {
			String group = groups[i];
			if (group.isEmpty()) {
				continue;
			}
			if (i == groups.length - 1 && group.contains(".")) {
				if (!isValidIPV4address(group)) {
					return false;
				}
				count += 2;
			} else if (IPV6_GROUP.matcher(group).matches()) {
				count++;
			} else {
				return false;
			}
		}
		// outside "::" a group may not be empty (":1:2..." or "...:1:")
		String trimmed = compressed ? ip.replace("::", "") : ip;
		if (trimmed.startsWith(":") || trimmed.endsWith(":") || trimmed.contains("::")) {
			return false;
		}
		return compressed ? count < 8 : count == 8;
	}

	/**
	 * Wake-on-LAN magic packet (6 x 0xFF, then the MAC 16 times), broadcast on UDP port 9 unless the
	 * settings pta.wol.address / pta.wol.port name another address / port.
	 */
	public static void wakeUp(String mac) {
		try {
			String[] hex = mac.split("[:\\-]");
			if (hex.length != 6) {
				TLog.w(LOG, "wakeUp: invalid MAC " + mac);
				return;
			}
			byte[] macBytes = new byte[6];
			for (int i = 0; i < 6; i++) {
				macBytes[i] = (byte) Integer.parseInt(hex[i], 16);
			}
			byte[] packet = new byte[6 + 16 * 6];
			for (int i = 0; i < 6; i++) {
				packet[i] = (byte) 0xFF;
			}
			for (int i = 6; i < packet.length; i += 6) {
				System.arraycopy(macBytes, 0, packet, i, 6);
			}
			try (DatagramSocket socket = new DatagramSocket()) {
				socket.setBroadcast(true);
				socket.send(new DatagramPacket(packet, packet.length,
						InetAddress.getByName(System.getProperty("pta.wol.address", "255.255.255.255")),
						Integer.getInteger("pta.wol.port", WOL_PORT)));
			}
		} catch (IOException | RuntimeException e) {
			TLog.w(LOG, "wakeUp: " + e.getMessage());
		}
	}

	// ---------------------------------------------------------------- members the older classes call

	public static boolean isTvInSameNetwork() {
		AppEngine engine = AppEngine.getInstance();
		return engine != null && isTvInSameNetwork(engine.getSelectedDevice());
	}

	public static boolean isAmbilightSupportable() {
		return selectedTvHasFeature(JeevesPreferences.SHAREDPREFERENCE_KEY.AMBILIGHT_FETURES_JSON_MAP, "Ambilight");
	}

	/**
	 * The TV's stored "ambilight" feature list, null when none was stored for this serial number.
	 */
	public static JSONArray getAmbFetJsonByDevice(String serialNumber) {
		JSONObject map = getJsonObject(JeevesPreferences.getString(JeevesPreferences.SHAREDPREFERENCE_KEY.AMBILIGHT_FETURES_JSON_MAP));
		return map != null ? map.optJSONArray(serialNumber) : null;
	}

	public static int getColor(Resources resources, int id, Resources.Theme theme) {
		return resources.getColor(id, theme);
	}

	public static Drawable getDrawable(Resources resources, int id) {
		return resources.getDrawable(id, null);
	}

	public static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}

	public static void showAlertDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static String getLocaleLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 text (Digest authentication).
	 */
	public static String md5Digest(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			TLog.w(LOG, "md5Digest: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Deletes what the folder holds (not the folder); true when all of it went.
	 */
	public static boolean deleteSubDirsRecursive(File dir) {
		File[] children = dir != null ? dir.listFiles() : null;
		boolean deleted = true;
		if (children != null) {
			for (File child : children) {
				deleted &= (!child.isDirectory() || deleteSubDirsRecursive(child)) && child.delete();
			}
		}
		return deleted;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/**
	 * e.g. 125 gives "00:02:05".
	 */
	public static String convertSecondsToHMSFormat(long seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}

	public static boolean isAvailableByPing(String ip) {
		try {
			return ip != null && InetAddress.getByAddress(buildIpBytes(ip)).isReachable(1000);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A copy of the list and its items (Java serialization); throws when the items can't be copied.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> deepCopy(List<T> list) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(new ArrayList<>(list));
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (List<T>) in.readObject();
		}
	}

	/**
	 * Logs disk and network access on the main thread and leaked resources.
	 */
	public static void setStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
	}

	/**
	 * MAC address of ip in the kernel's ARP table, null when it isn't there.
	 */
	public static String getMacFromArpCache(String ip) {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length >= 4 && fields[0].equals(ip) && fields[3].matches("..:..:..:..:..:..")) {
					return fields[3];
				}
			}
		} catch (IOException e) {
			TLog.w(LOG, "getMacFromArpCache: " + e.getMessage());
		}
		return null;
	}

	/**
	 * True when a navigation bar takes part of the screen.
	 */
	public static boolean navigationBarExist(Activity activity) {
		DisplayMetrics real = new DisplayMetrics();
		DisplayMetrics usable = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
		activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
		return real.heightPixels - usable.heightPixels > 0;
	}

	/**
	 * Height of the navigation bar in pixels.
	 */
	public static int getNavigationBarHeight(Activity activity) {
		Resources resources = activity.getResources();
		int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}

	public static boolean hasNotchInScreen(Activity activity) {
		WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
		return insets != null && insets.getDisplayCutout() != null;
	}

	/**
	 * The TV can be talked to: it has its JSON notification service and is on the phone's Wi-Fi
	 * network.
	 */
	public static boolean isValidTVReference(AppDevice device, Context context) {
		return device != null && device.hasCapability(IDeviceService.DeviceServiceType.JSON_NOTIFICATION)
				&& isTvInSameNetwork(device);
	}

	/**
	 * Probes the TV on its https port (1926) off the main thread; the callback comes on the main
	 * thread.
	 */
	public static void checkIsTVRechable(AppDevice device, TvReachability.TVReachabilityCallBack callBack) {
		new TvReachability(device, callBack).checkTVReachability();
	}

	public static void checkIsTVRechableInTime(AppDevice device, int timeoutMs, TvReachability.TVReachabilityCallBack callBack) {
		new TvReachability(device, timeoutMs, callBack).checkTVReachability();
	}
}
