/*
 * Reverse-geocodes a latitude/longitude pair into country, province, city, district and street
 * names plus a "lat,lng" string for each level. The public entry points all call getResult, which
 * calls getResponse to build the request URL and getResponseByUrl to download the XML text.
 * getResult then parses that text with JDOM and reads fields with XPath into a Result. The
 * download is blocking network I/O on the calling thread. Most failures are printed and turned
 * into a null result instead of being thrown. The wrappers convert a Result into a display string
 * or copy its fields into a caller-supplied AddressName.
 */
package com.renritix.monster.util;

import android.os.RemoteException;

import com.renritix.monster.bean.AddressName;
import com.renritix.monster.http.SuperHttp;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class GeoAddress {

	private static final GeoAddress instance = new GeoAddress();
	/**
	 * The four placeholders are, in order, the output type's enum name used as a path segment,
	 * latitude, longitude and language; values are inserted without URL encoding.
	 */
	private static final String URL_FORMAT = "http://ditu.google.cn/maps/api/geocode/%s?latlng=%s,%s&sensor=false&language=%s";

	/**
	 * Returns the instance created at class load; every other member is static and reads none of
	 * its state.
	 */
	public static GeoAddress getInstance() {
		return instance;
	}

	/**
	 * 根据经纬度得到地址
	 * 
	 * @param lat
	 * @param lng
	 * @param lang
	 * @return
	 * @throws Exception
	 */
	public static Result getResult(String lat, String lng, String lang)
			throws Exception {
		// Returns null for a missing coordinate before any network access.
		if (lat == null || lng == null) {
			return null;

		}

		// The response is always requested as XML. A null or empty body, which is what getResponse
		// yields after a swallowed network error, ends the lookup with null.
		String data = getResponse(lat, lng, lang, OutType.xml);
		if (data == null || data.length() == 0) {
			return null;
		}

		try {
			SAXBuilder builder = new SAXBuilder();
			// 不解析外部实体
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// getBytes uses the platform default charset, the same one getResponseByUrl used to
			// decode the stream, so the text round-trips through that charset.
			Document document = builder.build(new ByteArrayInputStream(data
					.getBytes()));

			Element node = null;
			String status = null;

			// A response without a status element makes node null, and the getText call throws,
			// which is caught below and returns null.
			node = (Element) XPath.selectSingleNode(document,
					"/GeocodeResponse/status");
			status = node.getText();
			// Only "OK" produces a Result; "ZERO_RESULTS", "OVER_QUERY_LIMIT" and any other status
			// fall through to the null return at the end.
			if ("OK".equals(status)) {
				String country;// 国家
				String province = ""; // 省份
				String city;// 城市
				String district = "";// 区
				String street;// 街道

				String countryLatlng;// 国家经纬度
				String provinceLatlng;// 省份经纬度
				String cityLatlng;// 城市经纬度
				String districtLatlng = "";// 区经纬度
				String streetLatlng;// 街道经纬度

				// When a street_address result exists, the names come from that result's own
				// components. Otherwise each name is taken from the separate top-level result of
				// the matching type.
				Element result = (Element) XPath
						.selectSingleNode(document,
								"/GeocodeResponse/result[type='street_address']");

				if (result != null) {
					// Country, city and street are required here: a missing node casts to null,
					// getText throws, and the whole lookup returns null. Province and district are
					// optional and stay "" when absent.
					country = ((Element) XPath
							.selectSingleNode(
									result,
									"address_component[type='country']/long_name"))
							.getText();
					Element temp;
					temp = (Element) XPath
							.selectSingleNode(
									result,
									"address_component[type='administrative_area_level_1']/long_name");
					if (temp != null) {
						province = temp.getText();
					}
					city = ((Element) XPath
							.selectSingleNode(
									result,
									"address_component[type='locality']/long_name"))
							.getText();
					temp = (Element) XPath
							.selectSingleNode(
									result,
									"address_component[type='sublocality']/long_name");
					if (temp != null) {
						district = temp.getText();
					} else {
						// District falls back to the sublocality component inside the
						// administrative_area_level_2 result.
						temp = (Element) XPath
								.selectSingleNode(
										document,
										"/GeocodeResponse/result[type='administrative_area_level_2']/address_component[type='sublocality']/long_name");
						if (temp != null) {
							district = temp.getText();
						}
					}
					street = ((Element) XPath
							.selectSingleNode(result,
									"address_component[type='route']/long_name"))
							.getText();

					// Each coordinate string joins the lat and lng text with a comma, e.g.
					// "35.1,139.2". The country, province and city results must all carry a
					// location, or the lookup returns null.
					countryLatlng = ((Element) XPath
							.selectSingleNode(
									document,
									"/GeocodeResponse/result[type='country']/geometry/location/lat"))
							.getText()
							+ ","
							+ ((Element) XPath
									.selectSingleNode(
											document,
											"/GeocodeResponse/result[type='country']/geometry/location/lng"))
									.getText();
					provinceLatlng = ((Element) XPath
							.selectSingleNode(
									document,
									"/GeocodeResponse/result[type='administrative_area_level_1']/geometry/location/lat"))
							.getText()
							+ ","
							+ ((Element) XPath
									.selectSingleNode(
											document,
											"/GeocodeResponse/result[type='administrative_area_level_1']/geometry/location/lng"))
									.getText();
					cityLatlng = ((Element) XPath
							.selectSingleNode(
									document,
									"/GeocodeResponse/result[type='locality']/geometry/location/lat"))
							.getText()
							+ ","
							+ ((Element) XPath
									.selectSingleNode(
											document,
											"/GeocodeResponse/result[type='locality']/geometry/location/lng"))
									.getText();
					// District coordinates come from the sublocality result when present.
					// Otherwise both lat and lng must be found under administrative_area_level_2,
					// or districtLatlng stays "".
					temp = (Element) XPath
							.selectSingleNode(
									document,
									"/GeocodeResponse/result[type='sublocality']/geometry/location/lat");

					if (temp != null) {
						districtLatlng = temp.getText()
								+ ","
								+ ((Element) XPath
										.selectSingleNode(
												document,
												"/GeocodeResponse/result[type='sublocality']/geometry/location/lng"))
										.getText();
					} else {
						// 获取区级别经纬度
						Element lev;
						temp = (Element) XPath
								.selectSingleNode(
										document,
										"/GeocodeResponse/result[type='administrative_area_level_2']/address_component[type='administrative_area_level_2']/lat");
						lev = (Element) XPath
								.selectSingleNode(
										document,
										"/GeocodeResponse/result[type='administrative_area_level_2']/address_component[type='administrative_area_level_2']/lng");
						if (temp != null && lev != null) {
							districtLatlng = temp.getText() + ","
									+ lev.getText();
						}
					}
					// Street coordinates prefer the street_address result and otherwise use the
					// route result, which must then exist.
					Element stele = (Element) XPath
							.selectSingleNode(
									document,
									"/GeocodeResponse/result[type='street_address']/geometry/location/lat");

					if (stele != null) {
						streetLatlng = stele
								.getText()
								+ ","
								+ ((Element) XPath
										.selectSingleNode(
												document,
												"/GeocodeResponse/result[type='street_address']/geometry/location/lng"))
										.getText();
					} else {
						streetLatlng = ((Element) XPath
								.selectSingleNode(
										document,
										"/GeocodeResponse/result[type='route']/geometry/location/lat"))
								.getText()
								+ ","
								+ ((Element) XPath
										.selectSingleNode(
												document,
												"/GeocodeResponse/result[type='route']/geometry/location/lng"))
										.getText();
					}
				} else {
					// Without a street_address result, every name except district is required from
					// its own typed result.
					country = ((Element) XPath
							.selectSingleNode(
									document,
									"/GeocodeResponse/result[type='country']/address_component[type='country']/long_name"))
							.getText();
					province = ((Element) XPath
							.selectSingleNode(
									document,
									"/GeocodeResponse/result[type='administrative_area_level_1']/address_component[type='administrative_area_level_1']/long_name"))
							.getText();
					city = ((Element) XPath
							.selectSingleNode(
									document,
									"/GeocodeResponse/result[type='locality']/address_component[type='locality']/long_name"))
							.getText();
					Element temp;
					temp = (Element) XPath
							.selectSingleNode(
									document,
									"/GeocodeResponse/result[type='sublocality']/address_component[type='sublocality']/long_name");
					if (temp != null) {
						district = temp.getText();
					}
					street = ((Element) XPath
							.selectSingleNode(
									document,
									"/GeocodeResponse/result[type='route']/address_component[type='route']/long_name"))
							.getText();

					countryLatlng = ((Element) XPath
							.selectSingleNode(
									document,
									"/GeocodeResponse/result[type='country']/geometry/location/lat"))
							.getText()
							+ ","
							+ ((Element) XPath
									.selectSingleNode(
											document,
											"/GeocodeResponse/result[type='country']/geometry/location/lng"))
									.getText();
					provinceLatlng = ((Element) XPath
							.selectSingleNode(
									document,
									"/GeocodeResponse/result[type='administrative_area_level_1']/geometry/location/lat"))
							.getText()
							+ ","
							+ ((Element) XPath
									.selectSingleNode(
											document,
											"/GeocodeResponse/result[type='administrative_area_level_1']/geometry/location/lng"))
									.getText();
					cityLatlng = ((Element) XPath
							.selectSingleNode(
									document,
									"/GeocodeResponse/result[type='locality']/geometry/location/lat"))
							.getText()
							+ ","
							+ ((Element) XPath
									.selectSingleNode(
											document,
											"/GeocodeResponse/result[type='locality']/geometry/location/lng"))
									.getText();
					Element disEle = (Element) XPath
							.selectSingleNode(
									document,
									"/GeocodeResponse/result[type='sublocality']/geometry/location/lat");
					if (disEle != null) {
						districtLatlng = disEle.getText()
								+ ","
								+ ((Element) XPath
										.selectSingleNode(
												document,
												"/GeocodeResponse/result[type='sublocality']/geometry/location/lng"))
										.getText();
					}
					Element stele = (Element) XPath
							.selectSingleNode(
									document,
									"/GeocodeResponse/result[type='street_address']/geometry/location/lat");
					if (stele != null) {
						streetLatlng = stele
								.getText()
								+ ","
								+ ((Element) XPath
										.selectSingleNode(
												document,
												"/GeocodeResponse/result[type='street_address']/geometry/location/lng"))
										.getText();
					} else {
						streetLatlng = ((Element) XPath
								.selectSingleNode(
										document,
										"/GeocodeResponse/result[type='route']/geometry/location/lat"))
								.getText()
								+ ","
								+ ((Element) XPath
										.selectSingleNode(
												document,
												"/GeocodeResponse/result[type='route']/geometry/location/lng"))
										.getText();
					}
				}

				// The lang argument is stored as given, so callers can tell which language the
				// names are in.
				return new Result(lang, country, countryLatlng, province,
						provinceLatlng, city, cityLatlng, district,
						districtLatlng, street, streetLatlng);
			} else if ("ZERO_RESULTS".equals(status)) {

			} else if ("OVER_QUERY_LIMIT".equals(status)) {

			} else {

			}
		} catch (Exception e) {
			// Any parse, XPath or null-node failure is printed here and the method returns null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据经纬度信息查询地址信息
	 * 
	 * @param lat
	 * @param lng
	 * @param imode
	 *            0:street,city
	 *            其他:street,city,country
	 * @return
	 */
	public static String getAddressByLatLng(double lat, double lng, int imode) {
		// A coordinate of exactly 0 is treated as having no position and returns null without a
		// request.
		if (lat == 0 || lng == 0) {
			return null;
		}
		Result result;
		try {
			result = GeoAddress.getResult(String.valueOf(lat),
					String.valueOf(lng), SuperHttp.language);
			// imode 0 yields "street,city" and any other value yields "street,city,country". A
			// lookup with no result gives "" here, while the zero-coordinate check or an exception
			// gives null.
			if (imode == 0) {
				return result != null ? result.addString() : "";
			} else {
				return result != null ? result.toString() : "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

	public enum Language {
		zh_cn, en, zh_tw, ja, th
	}

	/**
	 * Plain holder for one lookup. The coordinate fields are "lat,lng" strings or "", and only
	 * country, province and city have setters.
	 */
	public static class Result {
		private String lang;// 语言类型
		private String country;// 国家
		private String countryLatlng;// 国家经纬度
		private String province; // 省份
		private String provinceLatlng;// 省份经纬度
		private String city;// 城市
		private String cityLatlng;// 城市经纬度
		private String district;// 区
		private String districtLatlng;// 区经纬度
		private String street;// 街道
		private String streetLatlng;// 街道经纬度

		public Result() {

		}

		Result(String lang, String country, String countryLatlng,
				String province, String provinceLatlng, String city,
				String cityLatlng, String district, String districtLatlng,
				String street, String streetLatlng) {
			this.lang = lang;
			this.country = country;
			this.countryLatlng = countryLatlng;
			this.province = province;
			this.provinceLatlng = provinceLatlng;
			this.city = city;
			this.cityLatlng = cityLatlng;
			this.district = district;
			this.districtLatlng = districtLatlng;
			this.street = street;
			this.streetLatlng = streetLatlng;

		}

		public String getCountry() {
			return country;
		}

		public String getLang() {
			return lang;
		}

		public String getProvince() {
			return province;
		}

		public String getCity() {
			return city;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getCountryLatlng() {
			return countryLatlng;
		}

		public String getProvinceLatlng() {
			return provinceLatlng;
		}

		public String getCityLatlng() {
			return cityLatlng;
		}

		public String getDistrictLatlng() {
			return districtLatlng;
		}

		public String getStreetLatlng() {
			return streetLatlng;
		}

		public String getDistrict() {
			return district;
		}

		public String getStreet() {
			return street;
		}

		/**
		 * Null fields print as "null", so a Result built with the no-argument constructor gives
		 * "null,null".
		 */
		public String addString() {
			return String.format("%s,%s", this.street, this.city);
		}

		@Override
		public String toString() {
			return String.format("%s,%s,%s", this.street, this.city,
					this.country);
		}
	}

	/**
	 * The constant's name is inserted into the URL path by getResponse.
	 */
	enum OutType {
		xml, json
	}

	/**
	 * 根据经纬度请求地理编码接口
	 * 
	 * @param lat
	 * @param lng
	 * @param language
	 * @param type
	 * @return
	 * @throws IOException
	 */
	private static String getResponse(String lat, String lng, String language,
			OutType type) throws IOException {

		String response = null;
		// A null or empty lat, or a null type, returns null without a request. lng is checked only
		// for emptiness, relying on getResult's null guard.
		if (lat == null || lat.length() == 0 || "".equals(lat) || type == null) {

		} else {

			// This exception is thrown outside the try below and outside getResult's try, so it
			// reaches the public wrappers, which catch Exception.
			if (lat.length() == 0 || lng.length() == 0) {
				throw new IllegalArgumentException(String.format(
						"lat [%s] lng [%s]", lat, lng));
			}

			// Malformed URLs and I/O errors are swallowed here and leave response null.
			try {
				String urlString = String.format(URL_FORMAT, type, lat, lng,
						language);

				URL url = new URL(urlString);

				response = getResponseByUrl(url);

			} catch (Exception e) {
			}

		}

		return response;
	}

	/**
	 * Reads the whole body line by line with the default charset, ending every line, including the
	 * last, with "\r\n". If openStream throws, nothing has been opened yet. Closing the reader
	 * also closes the underlying stream.
	 */
	private static String getResponseByUrl(URL url) throws IOException {

		InputStream in = url.openStream();
		StringBuilder builder = null;
		BufferedReader br = null;

		try {
			br = new BufferedReader(new InputStreamReader(in));
			builder = new StringBuilder();
			String tmp = null;
			while ((tmp = br.readLine()) != null) {
				builder.append(tmp).append("\r\n");
			}

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {

				}
			}
		}

		return builder == null ? null : builder.toString();
	}
	
	/**
	 * Unlike getAddressByLatLng, this does not reject zero coordinates. It uses the shared
	 * SuperHttp.language and returns the raw Result or null.
	 */
	public static Result getAddress(double lat, double lng){
		try {
			return GeoAddress.getResult(String.valueOf(lat),
					String.valueOf(lng), SuperHttp.language);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Always queries in English and fills the caller's AddressName in place, including all five
	 * coordinate strings. addressName is set to "street,city,country". The same object is returned
	 * unchanged when there is no result or an error.
	 */
	public static AddressName getAddress(String lat, String lng,
			AddressName addrName) {

		try {
			Result result = GeoAddress.getResult(lat, lng, "en");
			if (result != null) {
				addrName.setCity(result.getCity());
				addrName.setCountry(result.getCountry());
				addrName.setDistrict(result.getDistrict());
				addrName.setProvince(result.getProvince());
				addrName.setStreet(result.getStreet());
				addrName.setAddressName(result.toString());
				addrName.setCityLatlng(result.getCityLatlng());
				addrName.setCountryLatlng(result.getCountryLatlng());
				addrName.setDistrictLatlng(result.getDistrictLatlng());
				addrName.setProvinceLatlng(result.getProvinceLatlng());
				addrName.setStreetLatlng(result.getStreetLatlng());
			}

		} catch (RemoteException re) {
			re.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return addrName;
	}

	/**
	 * Same as the English variant but in the given language. Only the five names and addressName
	 * are copied; coordinate fields of addrName are left as they were.
	 */
	public static AddressName getAddress(String lat, String lng,
			AddressName addrName, String language) {

		try {
			Result result = GeoAddress.getResult(lat, lng, language);
			if (result != null) {
				addrName.setCity(result.getCity());
				addrName.setCountry(result.getCountry());
				addrName.setDistrict(result.getDistrict());
				addrName.setProvince(result.getProvince());
				addrName.setStreet(result.getStreet());
				addrName.setAddressName(result.toString());

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return addrName;
	}
}
