/*
 * Keeps an in-memory list of saved jobs for every installed solution, built once from the app's
 * external files directory and then kept in step by callers. Each child of that directory not
 * named "stage" is treated as a solution: its manifest.json gives the solution name, an entry
 * pointing at its index.htm is added, then each folder under saves/ is loaded through loadJob and
 * counted. The shared entries list keeps each solution's entries together, and counts maps a
 * solution name to its job count while also marking which solutions are known. getInstance builds
 * the single instance on first call; later calls reuse it and ignore their Context.
 */
package com.dranotia.plugins.savedJobs;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SavedJobIndex
{
	private static final String TAG="SingletonQueue";
	private static final String MANIFEST_FILE_NAME="/manifest.json";
	private static final String SOLUTION_NAME_KEY = "solution_name";
	private static final String JOB_NAME_KEY = "job_name";
	private static final String JOB_TIMESTAMP_KEY = "job_timestamp";
	private static final String START_PAGE_KEY= "start_page";

	private static SavedJobIndex instance = null;

	//The list of saved jobs for all solutions
	ArrayList<SavedJob> entries = null;

	//Solution name to number of saved jobs mapping
	//Used for both knowing the number of saved jobs for a given solution
	//And knowing if a solution is here
	HashMap<String,Integer> counts = null;

	private SavedJobIndex(Context context)
	{
		entries = new ArrayList<SavedJob>();
		counts = new HashMap<String,Integer>();
		File solutionsDir = context.getExternalFilesDir(null);
		if (solutionsDir.exists())
		{
			File[] files = solutionsDir.listFiles();
			for (File solutionDir : files)
			{
				// A child named "stage" is skipped; every other child, file or directory, is
				// treated as a solution folder.
				if (!solutionDir.getName().equals("stage"))
				{
					String root = solutionDir.getAbsolutePath();
					String jobsRoot = solutionDir.getAbsolutePath() + "/saves/";

					// Reads <solutionDir>/manifest.json; the name is "" if the manifest is missing
					// or lacks solution_name.
					String solutionName = readSolutionName(solutionDir);
					// The solution's own entry is added before its jobs, so it comes first in its
					// group, which getSolutionPath relies on.
					entries.add(new SavedJob(solutionName, root+"/index.htm"));

					int jobCount = 0;
					File startDir = new File(jobsRoot);

					if (startDir.exists())
					{
						File[] manifests = startDir.listFiles();
						for (File manifestFile : manifests)
						{
							loadJob(manifestFile,solutionName,jobsRoot);
							// Every child of saves/ is counted, even one whose manifest failed to
							// parse, since loadJob adds an entry either way.
							jobCount++;
						}
					}

					counts.put(solutionName, jobCount);
				}
			}
		}
		else
		{
			Log.d(TAG,"Main application directory does not exist which should never happen");
		}
	}

	public static SavedJobIndex getInstance(Context context)
	{
	    // Only the first caller's Context is used to scan storage.
	    if(instance == null)
	    {
	       // Create the instance 
	       instance = new SavedJobIndex(context);
	    }
	    // Return the instance
	    return instance;
	 }

	private String stripFilePrefix(String path)
	{
		String result = path;
		result = result.replace("file://", "");
		result = result.replace("/file:", "");
		return result;
	}
	
	/**
	 * Reads manifest.json inside the given directory by mapping it read-only and decoding it with
	 * the platform default charset. Any I/O failure is printed and yields "", which the JSON
	 * callers then fail to parse and treat as missing fields.
	 */
	public String readManifest(File manifestFile)
	{
		String json = "";
		try
		{
			FileInputStream f = new FileInputStream(manifestFile.getAbsolutePath() + MANIFEST_FILE_NAME);
			try
			{
				FileChannel ch = f.getChannel();
				MappedByteBuffer mb = ch.map(FileChannel.MapMode.READ_ONLY, 0L, ch.size());
				json = Charset.defaultCharset().decode(mb).toString();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				f.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return json;
	}
	
	public ArrayList<SavedJob> getEntries()
	{
		return entries;
	}

	/**
	 * Returns the date of the first entry that matchesSolutionAndSave accepts, or null if none does.
	 */
	public Date getJobDate(String solutionName, String saveWindowPath)
	{
		SavedJob needle = new SavedJob(solutionName, saveWindowPath, null, "");
		for (int i = 0; i < this.entries.size(); i++)
		{
			if (needle.matchesSolutionAndSave(this.entries.get(i)))
			{
				return this.entries.get(i).getDate();
			}
		}
		return null;
	}

	/**
	 * Only jobs with a non-empty name, for a solution already in counts, are added. A duplicate
	 * (isSameAs) leaves entries and counts unchanged.
	 */
	public void addEntry(SavedJob job)
	{
		boolean shouldAdd = true;
		int index = 0;
		// The second test lets an empty save name through only for the inner check to reject it,
		// so in effect only registered solutions pass.
		if (this.counts.get(job.getSolutionName()) != null || job.getSaveName().equals(""))
		{
			if (job.getSaveName() != null && !job.getSaveName().equals("") && job.getSaveName().length() >= 1)
			{
				job.setPath(stripFilePrefix(job.getPath()));

				// One pass both rejects duplicates and finds the insertion point just after the
				// last entry of the same solution. Example: entries [A, A1, B] and new job A2: i=0
				// and i=1 belong to A, so index becomes 2 and the result is [A, A1, A2, B].
				for (int i = 0; i < this.entries.size(); i++)
				{
					if (!(this.entries.get(i)).isSameAs(job))
					{
						if ((this.entries.get(i)).getSolutionName().equals(job.getSolutionName()))
						{
							index = i + 1;
						}
					}
					else
					{
						shouldAdd = false;
						break;
					}
				}

				if (shouldAdd)
				{
					// The count lookup is non-null here because reaching this point requires the
					// solution to be in counts.
					this.counts.put(job.getSolutionName(), this.counts.get(job.getSolutionName()).intValue() + 1);
					this.entries.add(index, job);
				}
			}
		}
	}
	
	/**
	 * Builds a job from the manifest in manifestDir; its path is rebuilt as jobsRoot plus the
	 * manifest's job_timestamp, not taken from the folder name. If parsing fails part way, fields
	 * read so far are kept, the rest stay at their defaults ("" or null), and the job is still
	 * appended. counts is not touched; the constructor counts jobs itself.
	 */
	public void loadJob(File manifestDir, String solutionName, String jobsRoot)
	{
		String manifest = readManifest(manifestDir);
		JSONObject jsonObject;
		String name = "";
		Long timestamp = null;
		Date date = null;
		String startPage = "";
		try
		{
			jsonObject = new JSONObject(manifest);
			name = jsonObject.getString(JOB_NAME_KEY);
			timestamp = jsonObject.getLong(JOB_TIMESTAMP_KEY);
			date = new Date(timestamp);
			startPage = jsonObject.getString(START_PAGE_KEY);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		SavedJob job = new SavedJob(solutionName, name, date, (jobsRoot + timestamp + "/"));
		job.setStartPage(startPage);
		this.entries.add(job);
	}
	
	public void removeSolution(String solutionName)
	{
		// Walking backwards keeps the indices still to be visited valid while items are removed.
		for (int i = entries.size()-1; i >= 0; i--)
		{
			if (this.entries.get(i).getSolutionName().equals(solutionName))
			{
				this.entries.remove(i);
			}
		}
		// Afterwards getJobCount reports -1 and addEntry rejects jobs for this solution until
		// registerSolution runs again.
		this.counts.remove(solutionName);
	}

	public void registerSolution(String solutionPath, String solutionName, Context context)
	{
		// An already known solution keeps its entries and count.
		if (this.counts.get(solutionName) == null)
		{

			// solutionPath is joined directly to "index.htm", so it must end with a separator,
			// e.g. "/sol/" gives "/sol/index.htm".
			String singletonIndexHtmPath = solutionPath+"index.htm";
			Log.d(TAG,"The singleton path for the solution added is : " + singletonIndexHtmPath);
			SavedJob job = new SavedJob(solutionName, singletonIndexHtmPath);
			this.entries.add(job);
			this.counts.put(solutionName, Integer.valueOf(0));
		}
	}
	
	public int getJobCount(String solutionName)
	{
		// -1 separates an unknown solution from a registered one with zero jobs.
		if (this.counts.get(solutionName) == null)
		{
			return -1;
		}
		return this.counts.get(solutionName).intValue();
	}

	public String readSolutionName(File manifestFile)
	{
		String name = "";
		String manifest = readManifest(manifestFile);
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject(manifest);
			name = jsonObject.getString(SOLUTION_NAME_KEY);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return name;
	}

	
	public void removeEntry(SavedJob entry)
	{
		// Entries with an empty save name are ignored.
		if (entry.getSaveName() != null && !entry.getSaveName().equals("") && entry.getSaveName().length() >= 1)
		{
			// The solution must be registered, as its count is read and decremented before any
			// matching entry is looked for.
			int tempCount = this.counts.get(entry.getSolutionName()).intValue();
			this.counts.put(entry.getSolutionName(), Integer.valueOf(tempCount - 1));
			for (int i = 0; i < this.entries.size(); i++)
			{
				SavedJob current = this.entries.get(i);
				if (current.isSameAs(entry))
					this.entries.remove(i);
			}
		}
	}
	
	public String getSolutionPath(String solutionName)
	{
		String result = "";
		for(int i = 0; i < this.entries.size(); i++)
		{
			
			// Returns the path of the first entry for the solution; the constructor and
			// registerSolution add the solution's index.htm entry ahead of its jobs. An unknown
			// name gives "".
			if (solutionName.equals(this.entries.get(i).getSolutionName()))
			{
				result = this.entries.get(i).getPath();
				break;
			}
		}
		return result;
	}
}
