/*
 * Carries a city from a server reply by name and number, and it shares its simple name with
 * db.CityBean, so code that uses both must qualify one.
 */
package com.solroto.feidan.xml;

/**
 * 服务端返回的城市：名称和编号
 */
public class CityBean {
	private String cityName;
	private String cityNumber;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityNumber() {
		return cityNumber;
	}

	public void setCityNumber(String cityNumber) {
		this.cityNumber = cityNumber;
	}
}
