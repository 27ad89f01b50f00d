/*
 * Holds a city from the local city store as an id and a name, both strings that stay null until
 * set.
 */
package com.solroto.feidan.db;

/**
 * 本地城市库中的城市：编号和名称
 */
public class CityBean {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
