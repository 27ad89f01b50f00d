/*
 * Serializable pair of strings linking a reward value to a shop identifier, with plain getters and
 * setters.
 */
package com.solroto.feidan.xml;

import java.io.Serializable;

public class RewardBean implements Serializable {
	private static final long serialVersionUID = -8169801211715625578L;

	private String reward;
	private String shopID;

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getShopID() {
		return shopID;
	}

	public void setShopID(String shopID) {
		this.shopID = shopID;
	}
}
