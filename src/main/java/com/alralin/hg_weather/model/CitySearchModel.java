/*
 * Holds one city search result as eight strings that are fixed once the constructor sets them.
 * There are getters but no setters, and toString lists every field for logging.
 */
package com.alralin.hg_weather.model;

/*
 *城市搜索结果bean
 */
public class CitySearchModel {
	private String areaNameC="";
	private String areaNameE="";
	private String country="";
	private String region="";
	/**
	 * latitude, longitude and population are text; Double.parseDouble or Long.parseLong on them
	 * throws NumberFormatException when a value is blank.
	 */
	private String latitude="";
	private String longitude="";
	private String population="";
	private String timezone="";
	
	
	/**
	 * Arguments are stored as given, in this order, so swapping two adjacent strings such as
	 * latitude and longitude compiles and goes unnoticed. A null argument replaces the empty
	 * default.
	 */
	public CitySearchModel(String areaNameC, String areaNameE, String country, String region, String latitude, String longitude, String population, String timezone) {
		this.areaNameC = areaNameC;
		this.areaNameE = areaNameE;
		this.country = country;
		this.region = region;
		this.latitude = latitude;
		this.longitude = longitude;
		this.population = population;
		this.timezone = timezone;
	}
	public String getAreaNameC() {
		return areaNameC;
	}
	public String getAreaNameE() {
		return areaNameE;
	}
	public String getCountry() {
		return country;
	}
	public String getRegion() {
		return region;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getPopulation() {
		return population;
	}
	public String getTimezone() {
		return timezone;
	}
	/**
	 * Builds a string such as "CitySearchModel [areaNameC=..., areaNameE=..., ...]" with fields in
	 * declaration order; a null field prints as "null".
	 */
	@Override
	public String toString() {
		return "CitySearchModel [areaNameC=" + areaNameC
				+ ", areaNameE=" + areaNameE
				+ ", country=" + country
				+ ", region=" + region
				+ ", latitude=" + latitude
				+ ", longitude=" + longitude
				+ ", population=" + population
				+ ", timezone=" + timezone
				+ "]";
	}
}
