/*
 * Holds a save's manifest data, its millisecond timestamp, name and start page, which
 * SavedJobsPlugin.saveSolution writes to manifest.json through a Jackson ObjectMapper; the
 * constructor fills the public fields through the setters.
 */
package com.dranotia.plugins.savedJobs;

public class SaveManifest {
	public SaveManifest(long job_timestamp, String job_name, String start_page) {
		super();
		this.setJob_timestamp(job_timestamp);
		this.setJob_name(job_name);
		this.setStart_page(start_page);
	}
	public String getJob_name() {
		return jobName;
	}
	public void setJob_name(String job_name) {
		this.jobName = job_name;
	}
	public long getJob_timestamp() {
		return jobTimestamp;
	}
	public void setJob_timestamp(long job_timestamp) {
		this.jobTimestamp = job_timestamp;
	}
	public String getStart_page() {
		return startPage;
	}
	public void setStart_page(String start_page) {
		this.startPage = start_page;
	}
	public String startPage;
	public String jobName;
	public long jobTimestamp;
}
