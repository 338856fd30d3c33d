/*
 * Plain holder pairing a station's code with its display name, filled from autocomplete lines.
 */
package com.selrolio.pannelloorariotreni.lookup;

public class Station {
	private String name, code;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
