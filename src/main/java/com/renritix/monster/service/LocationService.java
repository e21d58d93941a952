/*
 * Finds the device's position and turns it into a cached city name, as a started (not bound)
 * service. On each start it records any last-known fixes and listens for GPS and network updates,
 * falling back to a cell-tower lookup on a worker task when neither provider is enabled. Every fix
 * passes through updateLocation, which writes formatted coordinates into Customer's static fields
 * and the "BeastCam" preferences. When the cached city is missing or stale, updateLocation starts
 * LoadPlaceNameTask to reverse-geocode the coordinates. The registered CurrentLocation callback
 * hears startLocation first and then endLocation with the address, or with null on failure.
 */
package com.renritix.monster.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.renritix.monster.bean.AddressName;
import com.renritix.monster.bean.City;
import com.renritix.monster.bean.Customer;
import com.renritix.monster.http.SuperHttp;
import com.renritix.monster.util.GeoAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends Service {

	/**
	 * Network-type codes that getCellIDInfo treats as GSM-family, so it reads a GsmCellLocation.
	 */
	private static int[] gsm_types = { TelephonyManager.NETWORK_TYPE_GPRS,
			TelephonyManager.NETWORK_TYPE_EDGE,
			TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_UMTS };
	/**
	 * Network-type codes that getCellIDInfo treats as CDMA-family, so it reads a CdmaCellLocation.
	 */
	private static int[] cdma_types = { TelephonyManager.NETWORK_TYPE_1xRTT,
			TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EVDO_0,
			TelephonyManager.NETWORK_TYPE_EVDO_A };

	/**
	 * Built in onStart; updateLocation formats with it, so onStart must set it before any fix is
	 * processed.
	 */
	private DecimalFormat decimalFormat;

	private LocationManager locationManager;

	private LoadPlaceNameTask loadPlaceNameTask;
	private LocationTask locationTask;
	/**
	 * Static, so a callback set through any instance is the one every instance and task notifies.
	 */
	private static CurrentLocation currentLocation;

	private SharedPreferences preferences;
	/**
	 * Only LoadPlaceNameTask writes through this; updateLocation uses its own local editor.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Last-known fixes read in onStart; the listeners compare new fixes against them to decide
	 * when to stop the service.
	 */
	private Location locLast_GPS = null;
	private Location locLast_NETWORK = null;

	private LocationListener locationListener_GPS = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		// Records the fix, then stops the service once a fix arrives that either has no last-known
		// GPS fix to compare with or differs from it in both latitude and longitude. A null fix
		// only reports failure through the callback.
		@Override
		public void onLocationChanged(Location location) {
			updateLocation(location);
			if (location != null) {
				if (locLast_GPS != null) {
					if (location.getLongitude() != locLast_GPS.getLongitude()
							&& location.getLatitude() != locLast_GPS.getLatitude()) {
						Intent intent = new Intent(LocationService.this,
								LocationService.class);
						stopService(intent);
					}
				} else {
					Intent intent = new Intent(LocationService.this,
							LocationService.class);
					stopService(intent);
				}
			} else {
				if (currentLocation != null)
					currentLocation.endLocation(null);
			}
		}
	};

	private LocationListener locationListener_NETWORK = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		// Same flow as the GPS listener, but compares against the last-known network fix.
		@Override
		public void onLocationChanged(Location location) {
			updateLocation(location);
			if (location != null) {
				if (locLast_NETWORK != null) {
					if (location.getLongitude() != locLast_NETWORK.getLongitude()
							&& location.getLatitude() != locLast_NETWORK.getLatitude()) {
						Intent intent = new Intent(LocationService.this,
								LocationService.class);
						stopService(intent);
					}
				} else {
					Intent intent = new Intent(LocationService.this,
							LocationService.class);
					stopService(intent);
				}
			} else {
				if (currentLocation != null)
					currentLocation.endLocation(null);
			}
		}
	};

	/**
	 * Returning null means clients cannot bind; the service only runs through start requests.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters both listeners so no fix reaches updateLocation after the service is gone.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener_NETWORK);
			locationManager.removeUpdates(locationListener_GPS);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Writes the static field, so it holds for later service instances too until replaced.
	 */
	public void setCurrentLocation(CurrentLocation loc) {
		currentLocation = loc;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Must be set before the first updateLocation call below, which reads and writes these
		// preferences.
		preferences = getSharedPreferences("BeastCam", MODE_PRIVATE);

		if (currentLocation != null) {
			currentLocation.startLocation();
		}
		decimalFormat = new DecimalFormat("#.000000", new DecimalFormatSymbols(Locale.US));

		// Network is processed before GPS, so when both last-known fixes exist, the GPS values are
		// the ones left in Customer and the preferences.
		locLast_GPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		locLast_NETWORK = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		updateLocation(locLast_NETWORK);
		updateLocation(locLast_GPS);
		// Registers both providers at a 10-second, 10-metre threshold; a failure here is only
		// logged and the fallback logic below still runs.
		try {
			// GPS
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 10000L, 10.0F,
					locationListener_GPS);
			// Network
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 10000L, 10.0F,
					locationListener_NETWORK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		decimalFormat = new DecimalFormat("#.000000", new DecimalFormatSymbols(Locale.US));
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Second pass picks one source: a last-known GPS fix if GPS is enabled, otherwise a
		// network fix with the listener requested again. If neither provider is enabled, the
		// cell-tower lookup runs on a background task.
		if (manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Location location = manager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				updateLocation(location);
			}else {
				if (currentLocation != null)
					currentLocation.endLocation(null);
			}
		} else if (manager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			manager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 10000L, 10.0F,
					locationListener_NETWORK);
			Location location = manager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				updateLocation(location);
			}else {
				if (currentLocation != null)
					currentLocation.endLocation(null);
			}
		} else {
			// Cancels any earlier cell lookup so only one LocationTask runs for this service.
			if (locationTask != null) {
				locationTask.cancel(true);
				locationTask = null;
			}
			locationTask = new LocationTask();
			locationTask.execute();
		}
	}
	
	/**
	 * Stores a fix as six-decimal strings and decides whether a reverse-geocode is needed. A null
	 * fix skips the storing step but still checks the coordinates left from earlier calls.
	 */
	public void updateLocation(Location location) {
		
		if (location != null) {
			String country = Locale.getDefault().getCountry();
			// With a default locale country of "CN" the stored values are shifted: latitude 39.9
			// becomes "39.897000" and longitude 116.4 becomes "116.405000".
			if ("CN".equals(country)) {
				Customer.mLatitude = decimalFormat.format(location.getLatitude() - 0.003);
				Customer.mLongtitude = decimalFormat.format(location.getLongitude() + 0.005);
			} else {
				Customer.mLatitude = decimalFormat.format(location.getLatitude());
				Customer.mLongtitude = decimalFormat.format(location.getLongitude());
			}

			// The "#.000000" pattern drops a zero integer part, so a coordinate of exactly 0.0
			// formats as ".000000"; that string is replaced with "" and treated as no coordinate.
			// A value such as 0.5 (".500000") is kept.
			if (Customer.mLatitude != null && ".000000".equals(Customer.mLatitude)) {
				Customer.mLatitude = "";
			}
			if (Customer.mLongtitude != null && ".000000".equals(Customer.mLongtitude)) {
				Customer.mLongtitude = "";
			}

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("mLatitude", Customer.mLatitude);
			editor.putString("mLongtitude", Customer.mLongtitude);
			editor.commit();
			// Clearing after commit only affects this editor's pending changes, which are already
			// empty; stored values stay.
			editor.clear();
		}
		// When both coordinates are null the callback gets endLocation(null). When either is an
		// empty string, neither branch acts and no callback fires.
		if (Customer.mLatitude != null && Customer.mLongtitude != null) {
			if (!"".equals(Customer.mLatitude) && !"".equals(Customer.mLongtitude)) {
				// The city cache counts as stale when "cityTime" differs from now by more than
				// 18000 ms (18 seconds), in either direction, or when no city is stored yet.
				if (preferences.getString("city", "") == null
						|| "".equals(preferences.getString("city", ""))
						|| (Math.abs((preferences.getLong("cityTime", 0) - (System.currentTimeMillis()))) > 18000L)) {
					// Cancels any pending reverse-geocode first, so only the newest coordinates
					// are looked up.
					if (loadPlaceNameTask != null) {
						loadPlaceNameTask.cancel(true);
						loadPlaceNameTask = null;
					}
					loadPlaceNameTask = new LoadPlaceNameTask();
					loadPlaceNameTask.execute();

				}
			}
		} else {
			if (currentLocation != null)
				currentLocation.endLocation(null);
		}
	}

	/**
	 * Runs the cell-tower lookup off the main thread and feeds a result into updateLocation, or
	 * reports null through the callback. Exceptions are only logged, and in that case no callback
	 * fires.
	 */
	private class LocationTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				Location location = getLocationInfo();
				if (location != null) {
					updateLocation(location);
				}else {
					if (currentLocation != null)
						currentLocation.endLocation(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			super.onPostExecute(result);
		}
	}

	/**
	 * Reverse-geocodes Customer's coordinates on a worker thread and publishes the result to
	 * preferences and the callback on the main thread.
	 */
	public class LoadPlaceNameTask extends AsyncTask<Void, Void, Void> {

		private AddressName addrName;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Checks again here because the coordinates or the cache may have changed between
			// scheduling and running; when the check fails, addrName stays null and onPostExecute
			// takes the failure path.
			if (Customer.mLatitude != null && Customer.mLongtitude != null
					&& !"".equals(Customer.mLatitude) && !"".equals(Customer.mLongtitude)) {
				if (preferences.getString("city", "") == null
						|| "".equals(preferences.getString("city", ""))
						|| (Math.abs((preferences.getLong("cityTime", 0) - (System.currentTimeMillis()))) > 18000L)) {
					addrName = new AddressName();
					addrName = GeoAddress.getAddress(Customer.mLatitude,
							Customer.mLongtitude, addrName);
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A lookup counts as successful only when it produced a non-empty city name.
			if (addrName != null && addrName.getCity() != null
					&& !"".equals(addrName.getCity())) {
				Log.i("LoadPlaceName----=" + addrName.getCity(), addrName.getCountry()
						+ "=" + Customer.mLatitude + "=" + Customer.mLongtitude + "|city="
						+ preferences.getString("city", "") + "|province="
						+ preferences.getString("province", "") + "|country="
						+ preferences.getString("country", "") + "|cityL="
						+ preferences.getString("cityL", "") + "|provinceL="
						+ preferences.getString("provinceL", "") + "|countryL="
						+ preferences.getString("countryL", ""));
				editor = preferences.edit();
				// Stamping "cityTime" makes later updateLocation calls skip the lookup until the
				// 18-second window passes.
				editor.putLong("cityTime", System.currentTimeMillis());
				editor.putString("city", addrName.getCity());
				editor.putString("province", addrName.getProvince());
				editor.putString("country", addrName.getCountry());
				editor.putString("cityL", addrName.getCityLatlng());
				editor.putString("provinceL", addrName.getProvinceLatlng());
				editor.putString("countryL", addrName.getCountryLatlng());
				editor.commit();
				editor.clear();
				
				// Reads the "CityName" key from the "BeastCam" file; missing keys become "", so
				// the returned City is never null. The "City" file is seeded only when that name
				// is empty.
				City city = getPreferencesOfCity( LocationService.this);
				if (city == null || "".equals(city.getCityName())) {
					savePreferencesOfCity(getApplicationContext(), addrName.getCity(), addrName.getCity(),
							addrName.getProvince(), addrName.getCountry());
				}

				if (currentLocation != null)
					currentLocation.endLocation(addrName);
			} else {
				// A failed lookup with usable coordinates and a stale cache starts a fresh task,
				// so failed lookups keep retrying while these conditions last; the callback still
				// gets null for this attempt.
				if (Customer.mLatitude != null && Customer.mLongtitude != null
						&& !"".equals(Customer.mLatitude) && !"".equals(Customer.mLongtitude)) {
					if (preferences.getString("city", "") == null
							|| "".equals(preferences.getString("city", ""))
							|| (Math.abs((preferences.getLong("cityTime", 0) - (System.currentTimeMillis()))) > 18000L)) {
						if (loadPlaceNameTask != null) {
							loadPlaceNameTask.cancel(true);
							loadPlaceNameTask = null;
						}
						loadPlaceNameTask = new LoadPlaceNameTask();
						loadPlaceNameTask.execute();

					}
				}

				if (currentLocation != null)
					currentLocation.endLocation(null);

			}
		}
	}

	/**
	 * Builds a City from the "BeastCam" preferences file, using "" for every key not present.
	 */
	public City getPreferencesOfCity(Context context) {

		City city = new City();
		SharedPreferences settings = context.getSharedPreferences("BeastCam", MODE_PRIVATE);

		String cityName = settings.getString("CityName", "");
		String cityNameEn = settings.getString("CityNameEn", "");
		String provinceNameEn = settings.getString("ProvinceEn", "");
		String countryNameEn = settings.getString("CountryEn", "");

		city.setCityName(cityName);
		city.setCityNameEn(cityNameEn);
		city.setProvinceNameEn(provinceNameEn);
		city.setCountryNameEn(countryNameEn);

		return city;
	}

	/**
	 * Writes the four names in one commit to the preferences file named "City".
	 */
	public void savePreferencesOfCity(Context context, String cityName,
			String cityNameEn, String provinceEn, String countryEn) {

		SharedPreferences settings = context.getSharedPreferences("City", MODE_PRIVATE);
		settings.edit().putString("CityName", cityName)
				.putString("CityNameEn", cityNameEn)
				.putString("ProvinceEn", provinceEn)
				.putString("CountryEn", countryEn).commit();
	}

	/**
	 * Cell-tower fallback: gathers the serving and neighbouring cells, then asks the remote
	 * service for a position. Returns null when no cell data is available or the request fails.
	 */
	public Location getLocationInfo() throws Exception {
		Location location =null;
		List<CellIDInfo> cellInfo = getCellIDInfo();
		if(cellInfo==null){
			location = null;
		}else{
			location = callGear(cellInfo);
			if (location != null) {
				if (SuperHttp.isDebug) {
					Log.i("CellIDInfo----",location.getLatitude()+"手机纬度="+ location.getLongitude()+ "手机经度");
				}
			}
		}
		return location;
	}

	/**
	 * Chooses the reader by network type. An unrecognised type tries GSM first and falls back to
	 * CDMA when that yields null or an empty list.
	 */
	public List<CellIDInfo> getCellIDInfo() throws Exception {
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		List<CellIDInfo> cellID = new ArrayList<CellIDInfo>();
		int type = telManager.getNetworkType();
		int phoneType = telManager.getPhoneType();

		if (isGsm(type)) {
			cellID = getCellGsmList(telManager);
		} else if (isCdma(type)) {
			cellID = getCellCDMAList(telManager);
		} else {
			cellID = getCellGsmList(telManager);
			if (cellID == null || cellID.isEmpty()) {
				cellID = getCellCDMAList(telManager);
			}
		}

		return cellID;
	}

	private static boolean isCdma(int network_type) {
		return checkType(network_type, cdma_types);
	}

	private static boolean isGsm(int network_type) {
		return checkType(network_type, gsm_types);
	}

	/**
	 * Linear scan; true as soon as any entry equals the given type.
	 */
	private static boolean checkType(int network_type, int[] types) {
		boolean flag = false;
		for (int i : types) {
			if (network_type == i) {
				flag = true;
				break;
			}
		}

		return flag;
	}

	/**
	 * Returns the serving CDMA cell first, then one entry per neighbour. Returns null when there
	 * is no cell location, or on any exception, including the ClassCastException raised when the
	 * current cell location is not a CdmaCellLocation.
	 */
	private static List<CellIDInfo> getCellCDMAList(TelephonyManager tm) {
		try {
			List<CellIDInfo> list = new ArrayList<CellIDInfo>();
			CellIDInfo cellid = new CellIDInfo();
			CdmaCellLocation cdma = (CdmaCellLocation) tm.getCellLocation();
			if (cdma == null) {
				list = null;
			} else {
				// CDMA has no LAC or MNC, so the network id fills LAC and the system id fills MNC;
				// only the MCC comes from the operator string.
				int lac = cdma.getNetworkId();
				int mcc = Integer.parseInt(tm.getNetworkOperator().substring(
						0, 3));
				int mnc = Integer
						.parseInt(String.valueOf(cdma.getSystemId()));
				int cid = cdma.getBaseStationId();

				cellid.CID = cid;
				cellid.MCC = mcc;
				cellid.MNC = mnc;
				cellid.LAC = lac;
				cellid.TYPE = "cdma";
				list.add(cellid);

				// Neighbour entries copy the serving cell's MCC, MNC and LAC, take only their own
				// CID, and leave TYPE null.
				List<NeighboringCellInfo> infoList = tm
						.getNeighboringCellInfo();
				for (int i = 0, length = infoList.size(); i < length; i++) {
					CellIDInfo info = new CellIDInfo();
					NeighboringCellInfo childInfo = infoList.get(i);
					info.CID = childInfo.getCid();
					info.MCC = mcc;
					info.MNC = mnc;
					info.LAC = lac;
					list.add(info);
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Same shape as the CDMA reader: the serving GSM cell first, then its neighbours, with null on
	 * a missing location or any exception.
	 */
	private static List<CellIDInfo> getCellGsmList(TelephonyManager tm) {
		try {
			List<CellIDInfo> list = new ArrayList<CellIDInfo>();

			CellIDInfo cellid = new CellIDInfo();
			GsmCellLocation gsm = (GsmCellLocation) tm.getCellLocation();

			if (gsm == null) {
				list = null;
			} else {
				int lac = gsm.getLac();
				// The operator string is split by position: "12345" gives MCC 123 and MNC 45. A
				// string shorter than five characters throws, and the method returns null.
				int mcc = Integer.parseInt(tm.getNetworkOperator().substring(0,
						3));
				int mnc = Integer.parseInt(tm.getNetworkOperator().substring(3,
						5));
				int cid = gsm.getCid();

				cellid.CID = cid;
				cellid.MCC = mcc;
				cellid.MNC = mnc;
				cellid.LAC = lac;
				cellid.TYPE = "gsm";
				list.add(cellid);

				List<NeighboringCellInfo> infoList = tm
						.getNeighboringCellInfo();
				for (int i = 0, length = infoList.size(); i < length; i++) {
					CellIDInfo info = new CellIDInfo();
					NeighboringCellInfo childInfo = infoList.get(i);
					info.CID = childInfo.getCid();
					info.MCC = mcc;
					info.MNC = mnc;
					info.LAC = lac;
					list.add(info);
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Posts the cell list as JSON to a remote geolocation endpoint and builds a "network"-provider
	 * Location from the reply. A null or empty list returns null without any request.
	 */
	public static Location callGear(List<CellIDInfo> cellID) { 

		Location loc = null;
		if(cellID==null||cellID.size()==0){
			return loc;
		}
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost("https://www.google.com/loc/json");
		JSONObject holder = new JSONObject();
		try {
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			// Top-level fields, including the radio type, come from the first entry only, which is
			// the serving cell.
			holder.put("home_mobile_country_code", cellID.get(0).MCC);
			holder.put("home_mobile_network_code", cellID.get(0).MNC);
			holder.put("radio_type", cellID.get(0).TYPE);
			holder.put("request_address", true);
			holder.put("address_language", SuperHttp.language);

			JSONArray array = new JSONArray();

			JSONObject current_data = new JSONObject();
			current_data.put("cell_id", cellID.get(0).CID);
			current_data.put("location_area_code", cellID.get(0).LAC);
			current_data.put("mobile_country_code", cellID.get(0).MCC);
			current_data.put("mobile_network_code", cellID.get(0).MNC);
			// The serving cell is sent with fixed age, signal-strength and timing-advance values,
			// not measured ones.
			current_data.put("age", 0);
			current_data.put("signal_strength", -60);
			current_data.put("timing_advance", 5555);
			array.put(current_data);

			// Neighbours are sent only when the list has more than two entries: with 2 entries
			// only index 0 goes out; with 3 entries indices 0, 1 and 2 go out.
			if (cellID.size() > 2) {
				for (int i = 1, length = cellID.size(); i < length; i++) {
					JSONObject data = new JSONObject();

					data.put("cell_id", cellID.get(i).CID);
					data.put("location_area_code", cellID.get(i).LAC);
					data.put("mobile_country_code", cellID.get(i).MCC);
					data.put("mobile_network_code", cellID.get(i).MNC);
					data.put("age", 0);

					array.put(data);
				}
			}
			holder.put("cell_towers", array);
			StringEntity se = new StringEntity(holder.toString());
			Log.e("Location send", holder.toString());
			post.setEntity(se);
			HttpResponse resp = client.execute(post);
			HttpEntity entity = resp.getEntity();

			// The body is read line by line and concatenated without separators before it is
			// parsed as one JSON object.
			BufferedReader br = new BufferedReader(new InputStreamReader(
					entity.getContent()));
			StringBuffer sb = new StringBuffer();
			String result = br.readLine();
			while (result != null) {
				Log.e("Locaiton reseive-->", result);
				sb.append(result);
				result = br.readLine();
			}

			JSONObject data = new JSONObject(sb.toString());
			// Only the "location" object is used; accuracy goes through toString, so any numeric
			// form parses, and the time is the local clock, not a server value.
			data = (JSONObject) data.get("location");
			loc = new Location("network");
			loc.setLatitude((Double) data.get("latitude"));
			loc.setLongitude((Double) data.get("longitude"));
			loc.setAccuracy(Float.parseFloat(data.get("accuracy").toString()));
			loc.setTime(System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
			loc = null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			loc = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			loc = null;
		} catch (IOException e) {
			e.printStackTrace();
			loc = null;
		}
		return loc;
	}

	/**
	 * One cell observation. TYPE is set only on the serving cell's entry and is read from the
	 * first entry when the request is built.
	 */
	public static class CellIDInfo {
		public String TYPE; 
		public int CID;
		public int LAC;
		public int MCC;
		public int MNC;
	}

	/**
	 * Callback for the caller waiting on a position. startLocation is called on each service
	 * start; endLocation receives the resolved address, or null when a fix or lookup fails.
	 */
	public interface CurrentLocation {
		void startLocation();
		void endLocation(AddressName addName);

	}

}
