/*
 * Builds the rows of the saved-jobs list for a SavedJobsPopover, reading every row from the
 * popover's shared jobs list rather than from the ArrayAdapter's own storage. Each row is a fresh
 * inflation of custom_list whose label, date and icon depend on whether the job has a save name,
 * is the resume entry, or is a bare solution entry. The delete icon starts hidden;
 * JobListHandler's long click reveals it and sets the popover's selectedIndex, which the delete
 * listener then uses to remove that entry from the plugin's index, from jobs and from the list.
 */
package com.dranotia.plugins.savedJobs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotia.socomo.R;
import com.dranotia.socomo.SocomoUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;

class JobListAdapter extends ArrayAdapter<String> {
	private final Context context;
	final SavedJobsPopover popover;
	
	/**
	 * The context is cast to Activity when icon files are opened, so it must be an Activity.
	 */
	public JobListAdapter(SavedJobsPopover parent, Context context) {
		super(context, R.layout.custom_list);
		popover = parent;
		this.context = context;
	}
	@Override
	public int getCount() {
		// The count comes from popover.jobs, so after jobs changes the adapter must be told
		// through notifyDataSetChanged.
		return popover.jobs.size();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored; every call inflates a new row.
		View rowView = LayoutInflater.from(context).inflate(R.layout.custom_list, parent, false);
		TextView	label	= (TextView) rowView.findViewById(R.id.label);
		TextView	date	= (TextView) rowView.findViewById(R.id.date);
		ImageView	image	= (ImageView) rowView.findViewById(R.id.add);
		ImageView deleteButton = (ImageView) rowView.findViewById(R.id.delete);
		
		// A named save shows its name and saved date; the resume entry shows a load icon and the
		// current time; any other entry shows only its solution name, with the date hidden and a
		// top margin of 7 pixels on the label.
		if (!popover.jobs.get(position).getSaveName().equals("")) {
			label.setText(popover.jobs.get(position).getSaveName());
			date.setText(popover.jobs.get(position).getDate().toString());
		} else if (popover.jobs.get(position).getSolutionName().equals(SavedJobsPopover.resumeLabel)) {
			label.setText(popover.jobs.get(position).getSolutionName());
			image.setVisibility(View.VISIBLE);
			image.setImageResource(R.drawable.load);
			date.setText(new Date().toString());
		} else {
			date.setVisibility(View.GONE);
			label.setText(popover.jobs.get(position).getSolutionName());
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)label.getLayoutParams();
			p.setMargins(0, 7, 0, 0);
			label.setLayoutParams(p);
		}
		
		final int currentPosition = position;
		
		// Acts on popover.selectedIndex, the row picked by the last long click, not on this row's
		// position: it deletes that save's files and index entry through the plugin, then removes
		// it from jobs and refreshes.
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popover.plugin.deleteSave(popover.jobs.get(popover.selectedIndex));
				popover.jobs.remove(popover.selectedIndex);
				popover.adapter.notifyDataSetChanged();
			}
			
		});
		
		// Only the Start New and resume entries keep the icon here; the block below may show it
		// again for unnamed rows.
		if (popover.jobs.get(currentPosition).getSolutionName().equals(SavedJobsPopover.startNewLabel) || popover.jobs.get(currentPosition).getSolutionName().equals(SavedJobsPopover.resumeLabel)) {
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}
		// Stays hidden until JobListHandler.showDeleteIcon reveals it after a long click.
		deleteButton.setVisibility(View.GONE);
		// For rows without a save name in the unfiltered list, show the solution's icon.png,
		// falling back to icons/panelIcon.png
		if (!popover.hasFilter && popover.jobs.get(position).getSaveName().equals("")) {
			InputStream in = null;
			popover.iconPath = popover.jobs.get(position).getPath();
			popover.iconPath = popover.iconPath.replace("index.htm", "icon.png");
			// Any error from either attempt sets in to null before decoding.
			try {
				try {
					in = SocomoUtil.openInputStream2(popover.iconPath, (Activity) context);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					popover.iconPath = popover.iconPath.replace("icon.png", "icons/panelIcon.png");
					in = SocomoUtil.openInputStream2(popover.iconPath, (Activity) context);
				}
			} catch (Throwable t) {
				in = null;
			}
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			image.setImageBitmap(bitmap);
			image.setVisibility(View.VISIBLE);
		}
		
		return rowView;
	}
}
