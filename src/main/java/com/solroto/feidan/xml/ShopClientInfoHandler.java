package com.solroto.feidan.xml;

/**
 * Keeps three single values from the reply; a field stays null when its element is absent.
 */
public class ShopClientInfoHandler extends BaseDefaultHandler {

	private String mercpake;
	private String launch;
	private String mercurl;

	/**
	 * @return the mercpake
	 */
	public String getMercpake() {
		return mercpake;
	}

	/**
	 * @param mercpake the mercpake to set
	 */
	public void setMercpake(String mercpake) {
		this.mercpake = mercpake;
	}

	/**
	 * @return the launch
	 */
	public String getLaunch() {
		return launch;
	}

	/**
	 * @param launch the launch to set
	 */
	public void setLaunch(String launch) {
		this.launch = launch;
	}

	/**
	 * @return the mercurl
	 */
	public String getMercurl() {
		return mercurl;
	}

	/**
	 * @param mercurl the mercurl to set
	 */
	public void setMercurl(String mercurl) {
		this.mercurl = mercurl;
	}

	/**
	 * Tag names match in any case, and a repeated tag overwrites the earlier value.
	 */
	@Override
	public void handler(String tagName, String value) {
		super.handler(tagName, value);
		if ("MERCPAKE".equalsIgnoreCase(tagName)) {
			this.mercpake = value;
		}else if ("LAUNCH".equalsIgnoreCase(tagName)) {
			this.launch = value;
		}else if ("MERCURL".equalsIgnoreCase(tagName)) {
			this.mercurl = value;
		}
	}

}
