/*
 * Handles any message on its looper by building and showing the saved-jobs dialog for a
 * SavedJobsPopover, sharing that popover's jobs, adapter, dialog and selection fields with
 * JobListAdapter. A tap picks Start New, clears a shown delete icon, or resumes a named save; a
 * long click moves the delete icon to the pressed row. Picking an entry clears awaitingChoice
 * before dismissing, so the dismiss listener reports a cancel only when the dialog closes without
 * a choice.
 */
package com.dranotia.plugins.savedJobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dranotia.socomo.R;

final class JobListHandler extends Handler {
	final SavedJobsPopover	popover;
	
	public JobListHandler(SavedJobsPopover parent, Looper uiLooper) {
		super(uiLooper);
		popover = parent;
	}
	
	/**
	 * Called from the dismiss listener; sends a cancel result through the plugin's stored callback
	 * only while no choice has been made.
	 */
	public void cancelIfPending() {
		// if popover wasn't dismissed after clicking a choice
		if (popover.awaitingChoice) {
			// it was dismissed without choosing an entry
			popover.plugin.sendCancel();
		}
	}

	/**
	 * awaitingChoice is cleared before dismiss so the dismiss listener does not also send a
	 * cancel.
	 */
	public void selectNew(final int position) {
		popover.awaitingChoice = false;
		popover.plugin.sendNewResult(popover.jobs.get(position).getPath());
		popover.dialog.dismiss();
	}

	/**
	 * Records the row and its view so hideDeleteIcon and the adapter's delete listener know which
	 * entry is selected.
	 */
	public void showDeleteIcon(View view, int index) {
		ImageView deleteButton = (ImageView) view.findViewById(R.id.delete);
		deleteButton.setVisibility(View.VISIBLE);
		popover.selectedIndex = index;
		popover.selectedView = view;
	}

	/**
	 * Needs selectedView set by showDeleteIcon; resets selectedIndex to -1, the no-selection value
	 * the click listeners test.
	 */
	public void hideDeleteIcon() {
		ImageView deleteButton = (ImageView) popover.selectedView.findViewById(R.id.delete);
		deleteButton.setVisibility(View.GONE);
		popover.selectedIndex = -1;
		popover.selectedView = null;
	}

	/**
	 * Sends the solution's path from the index, not the save folder, with the save's date, which
	 * the plugin turns into its millisecond id.
	 */
	public void selectSaved(final int position) {
		popover.awaitingChoice = false;
		popover.plugin.sendResume(popover.index.getSolutionPath(popover.jobs.get(position).getSolutionName()), popover.jobs.get(position).getSaveName(), popover.jobs.get(position).getDate());
		popover.dialog.dismiss();
	}

	@Override
	public void handleMessage(Message msg) {
		// Replaced below by the dialog from builder.create().
		popover.dialog = new Dialog(popover.context);
		AlertDialog.Builder builder = new AlertDialog.Builder(popover.context);
		ListView modeList = new ListView(popover.context);
		popover.adapter = new JobListAdapter(popover, popover.context);
		// set onClick on the list
		modeList.setAdapter(popover.adapter);
		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> a, View v, int i, long id) {

				// With a filter, row 0 is the Start New entry the popover puts first.
				if (i == 0 && popover.hasFilter) {
					selectNew(i);
				} else if (popover.selectedView != null && i != popover.selectedIndex && popover.selectedIndex != -1) {
					hideDeleteIcon();
				} else if (!popover.jobs.get(i).getSaveName().equals("")) {
					// rows without a save name can't be resumed
					selectSaved(i);
				}
			}
		});

		modeList.setLongClickable(true);

		AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> a, View v, int i, long id) {

				if (popover.selectedIndex != -1) {
					hideDeleteIcon();
				}

				// Only named saves can be deleted.
				if (!popover.jobs.get(i).getSaveName().equals("")) {
					showDeleteIcon(v, i);
				}

				// Returning true consumes the long click so no item click follows it.
				return true;
			}

		};
		modeList.setOnItemLongClickListener(longClickListener);

		// For example a filter of Plans gives the title "Plans Jobs".
		builder.setTitle(popover.hasFilter ? popover.solutionName + " Jobs" : "Saved Jobs");
		// add the list to the builder dialog
		builder.setView(modeList);
		// show it
		popover.dialog = builder.create();
		popover.dialog.setCancelable(true);
		// Back, outside touches and the dismiss calls in selectNew and selectSaved all end in
		// onDismiss; awaitingChoice tells them apart.
		popover.dialog.setCanceledOnTouchOutside(true); popover.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			/** If someone taps off of the popover or hits the back button, consider it a cancellation **/
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
				cancelIfPending();
			}
		});
		popover.dialog.show();
	}
}
