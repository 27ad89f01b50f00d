package com.solroto.feidan.xml;

/**
 * Keeps single values from the system reply; a field stays null when its element is absent.
 */
public class SystemInfoHandler extends BaseDefaultHandler {
	private String url;
	private String type;
	private String informinf;
	private String id;
	private String cplflg;
	private String mercno;
	private String name;

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the informinf
	 */
	public String getInforminf() {
		return informinf;
	}

	/**
	 * @param informinf the informinf to set
	 */
	public void setInforminf(String informinf) {
		this.informinf = informinf;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the cplflg
	 */
	public String getCplflg() {
		return cplflg;
	}

	/**
	 * @param cplflg the cplflg to set
	 */
	public void setCplflg(String cplflg) {
		this.cplflg = cplflg;
	}

	/**
	 * @return the mercno
	 */
	public String getMercno() {
		return mercno;
	}

	/**
	 * @param mercno the mercno to set
	 */
	public void setMercno(String mercno) {
		this.mercno = mercno;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The base handler runs first. Names match in any case, and a repeated element overwrites the
	 * earlier value.
	 */
	@Override
	public void handler(String tagName, String value) {
		super.handler(tagName, value);
		if ("URL".equalsIgnoreCase(tagName)) {
			this.url = value;
		}
		else if ("TYPE".equalsIgnoreCase(tagName)) {
			this.type = value;
		}
		else if ("INFORMINF".equalsIgnoreCase(tagName)) {
			this.informinf = value;
		}
		else if ("ID".equalsIgnoreCase(tagName)) {
			this.id = value;
		}
		else if ("CPLFLG".equalsIgnoreCase(tagName)) {
			this.cplflg = value;
		}
		else if ("MERCNO".equalsIgnoreCase(tagName)) {
			this.mercno = value;
		}
		else if ("NAME".equalsIgnoreCase(tagName)) {
			this.name = value;
		}
	}
}
