/*
 * Describes one entry in the saved-jobs list: a real save with solution name, save name, date and
 * folder path, or a date-less entry such as Start New. Constructors turn null names and paths into
 * empty strings, which the list code relies on when it tests getSaveName().equals("") to find rows
 * that can't be resumed or deleted.
 */
package com.dranotia.plugins.savedJobs;

import java.util.Date;

public class SavedJob {
	
	String	solutionName	= null;
	String	saveName		= null;
	Date	date			= null;
	String	path			= null;
	String	note			= null;
	String	startPage		= null;

	/** For a standard saved job **/
	public SavedJob(String _solutionName, String _saveName, Date _date, String _path) {
		// A null date is kept; the popover treats an entry without a date as having no save.
		_saveName = (_saveName == null) ? "" : _saveName;
		_path = (_path == null) ? "" : _path;

		solutionName = (_solutionName == null) ? "" : _solutionName;
		saveName = _saveName;
		date = _date;
		path = _path;
	}

	/** For an entry that only needs the solution name and path, such as "Start New" **/
	public SavedJob(String _solutionName, String _path) {
		_path = (_path == null) ? "" : _path;

		solutionName = (_solutionName == null) ? "" : _solutionName;
		saveName = "";
		date = null;
		path = _path;
	}

	public SavedJob(SavedJob job) {
		solutionName = job.getSolutionName();
		saveName = job.getSaveName();
		date = job.getDate();
		path = job.getPath();
	}

	public String getSolutionName() {
		return solutionName;
	}

	public void setNote(String newNote) {
		note = (newNote == null) ? "" : newNote;
	}

	public boolean isSameAs(SavedJob other) {
		// Dates are compared with ==, so two jobs match only when they hold the same Date object.
		if (this.solutionName.equals(other.getSolutionName()) && this.saveName.equals(other.getSaveName()) && this.date == other.getDate() && this.path.equals(other.getPath())) {
			return true;
		}
		return false;
	}

	public String getSaveName() {
		return saveName;
	}

	public void setPath(String _path) {
		path = _path;
	}

	public boolean matchesSolutionAndSave(SavedJob other) {
		// Matches on solution and save name only, ignoring date and path.
		if (this.solutionName.equals(other.getSolutionName()) && this.saveName.equals(other.getSaveName())) {
			return true;
		} else {
			return false;
		}
	}

	public Date getDate() {
		return date;
	}

	public String getPath() {
		return path;
	}

	public String getNote() {
		return note;
	}

	public void setStartPage(String _startPage) {
		startPage = _startPage;
	}
}
