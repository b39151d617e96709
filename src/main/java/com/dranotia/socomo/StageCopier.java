/*
 * Rebuilds a stage directory under the app's external files directory from bundled assets, then
 * replaces two scripts inside it. copyIndexPage replaces an index page in a given directory. Each
 * copy deletes its target first, because copyFile skips any destination that already exists.
 */
package com.dranotia.socomo;

import android.app.Activity;

import java.io.File;

/*
* Purpose:
* The main task of copying the stage.
*
*/
public class StageCopier {
	
	private Activity activity;

    public StageCopier(Activity activity)
    {
        this.activity = activity;
    }
	
	/**
	 * Copies the files from the stage
	 * 
	 */
	public void copyStage()
	{
		String stageDirPath = activity.getExternalFilesDir(null).getPath() + File.separator + "stage";
		File stageDirFile = new File(stageDirPath);
		
		if(!stageDirFile.exists())
		{
		 stageDirFile.mkdir();
		}
		
		File stageDir = new File(stageDirPath);
		// The directory just created is deleted here, and copyDirectory recreates it with mkdir
		// before copying into it.
		SocomoUtil.deleteRecursive(stageDir);
		SocomoUtil.copyDirectory("www/jscript/stage", stageDirPath, activity, SocomoUtil.STORAGE_INTERNAL);
		
		String morfPath = stageDirPath + File.separator + "morf.js";
		File morfFile = new File(morfPath);
		SocomoUtil.deleteRecursive(morfFile);
		SocomoUtil.copyFile("www/jscript/Dranotia/morf.js", morfPath, activity);
		
		String libStagePath = stageDirPath + File.separator + "comp_lib.js";
		File libStageFile = new File(libStagePath);
		SocomoUtil.deleteRecursive(libStageFile);
		SocomoUtil.copyFile("www/solutionStage/comp_lib.js", libStagePath, activity);
	}
	
	/**
	 * filePath must name an existing directory, because otherwise the copy fails and is only
	 * logged.
	 */
	public void copyIndexPage(String filePath)
	{
		String indexPagePath = filePath + "/index.htm";
		File indexPage = new File(indexPagePath);
		SocomoUtil.deleteRecursive(indexPage);
		
		SocomoUtil.copyFile("www/solutionStage/index.htm", indexPagePath, activity);
	}
}
