package com.dranotia.socomo.plugin;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The fields of a solution's manifest.json that the app reads. Manifests carry other keys too;
 * they are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileManifest {

	private String solution_name;
	private Date expiration_date;
	private String expiration_message;

	public String getSolution_name() {
		return solution_name;
	}

	public void setSolution_name(String solution_name) {
		this.solution_name = solution_name;
	}

	public Date getExpiration_date() {
		return expiration_date;
	}

	public void setExpiration_date(Date expiration_date) {
		this.expiration_date = expiration_date;
	}

	public String getExpiration_message() {
		return expiration_message;
	}

	public void setExpiration_message(String expiration_message) {
		this.expiration_message = expiration_message;
	}
}
