package com.dranotia.plugins.savedJobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;

import com.dranotia.plugins.expirationValidator.SolutionExpirationChecker;
import com.dranotia.socomo.SocomoUtil;

import java.util.ArrayList;

/**
 * Builds the list for the saved-jobs dialog and hands it to JobListHandler on its own
 * HandlerThread.
 */
public class SavedJobsPopover {
	private final String tag	= "PopoverQueue";
	
	protected static final String startNewLabel		= "Start New";
	protected static final String resumeLabel		= "Resume Last Save";
	public static final String	noJobsMessage	= "No saved jobs are present on the device. Select a solution to begin a workflow.";
	public static final String	okLabel			= "OK";
	public static final String	noJobsTitle		= "No Saved Jobs Present";
	SavedJobsPlugin				plugin;
	SavedJobIndex				index;
	ArrayList<SavedJob>			jobs;
	protected String			solutionName;
	boolean						hasFilter;
	Context						context;
	public String				selectedPath;
	JobListAdapter				adapter;
	Dialog						dialog;
	public boolean awaitingChoice;
	protected String iconPath;
	private JobListHandler handler;
	private Object lock = new Object();
	protected int selectedIndex = -1;
	protected View selectedView = null;
	int count;
	
	public SavedJobsPopover(SavedJobsPlugin parent, String solutionName) {
		plugin = parent;
		context = plugin.getContext();
		this.solutionName = solutionName;
		awaitingChoice = true;
		hasFilter = true;
		// An empty name or the text "null" means no filter, so saves of every solution are listed.
		if (solutionName == null || solutionName.equals("") || solutionName.equals("null") || solutionName.length() < 1) {
			hasFilter = false;
		}
	}
	// --------------------------------------------------------------------------------------------------------------------
	// show()
	// This gets the list from SavedJobIndex, filters it, removes expired solutions from the index and shows the popover.
	
	public void show() {
		
		index = SavedJobIndex.getInstance(context);
		
		// find out how many entries we have after filtering
		count = 0;
		// copy from the index array, then filter into jobs
		ArrayList<SavedJob> list = new ArrayList<SavedJob>(index.getEntries());
		// if no filter, add the entries of every solution that has saves
		if (!hasFilter) {
			jobs = null;
			jobs = new ArrayList<SavedJob>();
			for (int i = 0; i < list.size(); i++) {
				
				String solutionName = list.get(i).getSolutionName();
				
				// skip solutions without saves, and remove expired solutions from the index
				if (index.getJobCount(solutionName) > 0) {
					// Points at the solution's manifest.json beside index.htm, which is checked
					// for expiry.
					String manifestPath = list.get(i).getPath().replace("index.htm", "manifest.json");
					// The context must be an Activity here; it comes from plugin.getContext().
					if(new SolutionExpirationChecker(manifestPath,(Activity)context).isExpired()){
						index.removeSolution(solutionName);
					}else{
						count++;
						jobs.add(list.get(i));
					}
				}
			}
			// see if it still has entries after clearing deleted saves
			if (count > 0) {
				postShow();
			}
			// no saved jobs to show, so send an alert
			else {
				SocomoUtil.showNativeAlert(noJobsTitle, noJobsMessage, (Activity) context, okLabel, "");
				plugin.sendCancel();
			}
		}
		// if there's a filter, just add those for the current solution, but also add a Start New option
		else {
			// if there are no saves for this solution, start a new work flow
			if (index.getJobCount(solutionName) < 1) {
				count = 0;
				plugin.sendNewResult(index.getSolutionPath(solutionName));
			} else {
				jobs = null;
				jobs = new ArrayList<SavedJob>();
				// Row 0 is always Start New when filtering; JobListHandler relies on that
				// position.
				jobs.add(new SavedJob(startNewLabel, index.getSolutionPath(solutionName)));
				for (int i = 0; i < list.size(); i++) {
					// skip other solution's saves
					if (!list.get(i).getSolutionName().equals(solutionName)) {
						continue;
					}
					// skip the Empty "saves" entries
					if (list.get(i).getDate() == null) {
						continue;
					}
					SavedJob job = new SavedJob(list.get(i).getSolutionName(), list.get(i).getSaveName(), list.get(i).getDate(), list.get(i).getPath());
					jobs.add(job);
					count++;
				}
				postShow();
			}
		}
		list.clear();
		list = null;
	}
	
	/**
	 * Posts message 0 so that JobListHandler builds and shows the dialog on its looper.
	 */
	public void postShow() {
		try {
			if (count > 0) {
				startHandler();
			}
			Message msg = Message.obtain(handler, 0, null);
			handler.sendMessage(msg);
		} catch (NullPointerException e) {
			e.printStackTrace();
			plugin.sendError(e.toString());
		}
	}
	
	public void startHandler() {
		// A new thread is started each time this runs, and its looper runs
		// JobListHandler.handleMessage.
		HandlerThread uiThread = new HandlerThread("UIHandler");
		uiThread.start();
		handler = new JobListHandler(this, uiThread.getLooper());
	}
	
	
}
