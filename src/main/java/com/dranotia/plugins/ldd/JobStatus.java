/*
 * Holds the status of one job as returned by the web service's JSON job endpoint.
 * JobSubmitter.fetchJob has Jackson's ObjectMapper build it through the public setters, and
 * waitForJob reads only the status and the id. Every field but id is kept as the raw string
 * received, including the times, progress and result.
 */
package com.dranotia.plugins.ldd;

public class JobStatus {

	/**
	 * Status information about a job returned from the web service
	 */
	private String name;
	private String type;
	private String description;
	private String owner;
	private String status;
	private String errorMessage;
	private String profile;
	private String progress;
	private String result;
	private String container;
	private String path;
	private String outputPath;
	private String startTime;
	private String endTime;
	private String url;
	/**
	 * The only numeric field; it stays 0 when the JSON carries no id. waitForJob returns the value
	 * from its last poll, not the id it was asked about.
	 */
	private int id;
	
	public String getName() {
		return name;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getId() {
		return id;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getOwner() {
		return owner;
	}
	
	/**
	 * waitForJob keeps polling while this value equals Running ignoring case, so RUNNING or
	 * running count as running, and every other value, an empty one included, ends the loop.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatus() {
		return status;
	}
	/**
	 * Times, progress and result are stored unparsed; nothing here converts or checks them.
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getStartTime() {
		return startTime;
	}
	
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getEndTime() {
		return endTime;
	}
	
	public void setProfile(String profile) {
		this.profile = profile;
	}
	public String getProfile() {
		return profile;
	}
	
	public void setContainer(String container) {
		this.container = container;
	}
	public String getContainer() {
		return container;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	public String getPath() {
		return path;
	}
	public void setProgress(String progress) {
		this.progress = progress;
	}
	public String getProgress() {
		return progress;
	}

	public void setResult(String result) {
		this.result = result;
	}
	public String getResult() {
		return result;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getOutputPath() {
		return outputPath;
	}
	
	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}
	public String getUrl() {
		return url;
	}
}
