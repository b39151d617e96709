package com.dranotia.socomo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dranotia.plugins.localDB.Solution;
import com.dranotia.plugins.localDB.SolutionDBManager;

import java.io.File;
import java.util.ArrayList;

import org.apache.cordova.DroidGap;

/**
 * Application that uses Apache Cordova to implement Socomo
 */
public class Socomo extends DroidGap {
    public static final String ROOT_DIR = "socomo";
    public static final String ROOT_DIR_PATH = ROOT_DIR + "/";
    public static final String PREFS_FILE = "myPrefsFile";
    public static final String ACTIVE_SOLUTIONS_PATH = "www/solutions/active";
    public static final String LOG_TAG = "Socomo";
    private static String initialMessage = "Initializing...";
    private Activity activity;

    /**
     * Falls back to this activity unless setActivity supplied another.
     */
    private Activity getTargetActivity() {
        if (activity == null){
            activity = this;
        }
        return activity;
    }

    /**
     * If the version of Socomo has changed since the last installation,
     * activate all of the solutions included with the new version
     */
    public void upgradeSolutions(){
        try {
            // The new version code is stored only after every step below has run, so an upgrade
            // that throws is repeated on the next launch.
            if (this.checkVersionChanged()) {
                Log.d(LOG_TAG,"Upgrading solutions");
                // remove the old versions of the activeSolutions
                ProgressDialogHelper progress = ProgressDialogHelper.getInstance();
                progress.setActivity(getTargetActivity());
                progress.showIndeterminate(initialMessage);
                SolutionDBManager dbm = new SolutionDBManager(getTargetActivity());
                ArrayList<Solution> allSolns =
                        dbm.getAllSolutions();
                for(int i = 0; i < allSolns.size(); i++){
                    String location  = allSolns.get(i).getLocation();
                    // only delete the canned ones, not the installed solutions
                    if(location.contains("solutions/active")) {
                        dbm.deleteSolutionByLocation(location);
                    }
                }
                // reinstall a list of activeSolutions
                SolutionLoader sl = new SolutionLoader();
                for(Solution sol: sl.loadCannedSolutions(getTargetActivity(), ACTIVE_SOLUTIONS_PATH)){
                    dbm.insertSolution(sol);
                }
    
                // copy the index.html files for installed solutions
                 String filesDirPath = getTargetActivity().getExternalFilesDir(null).getPath();
                 File installDir = new File(filesDirPath);
                 StageCopier stageCopier = new StageCopier(this.getTargetActivity());
                 if (installDir.exists()) {
                     File[] files = installDir.listFiles();
                     for (int i=0; i < files.length; i++) {
                         stageCopier.copyIndexPage(files[i].getPath() + "/");
                     }
                 }
                 stageCopier.copyStage();
                 SharedPreferences.Editor editor = getSharedPreferences(Socomo.PREFS_FILE, Context.MODE_PRIVATE).edit();
                 editor.putInt("versionCode", this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
                 // commit() writes synchronously before the app starts.
                 editor.commit();
                 ProgressDialogHelper.getInstance().dismiss();
            }
        } catch (Exception e) {
            // Not going to crash the program over this. 
            Log.e("ERROR", "ERROR IN CODE: " + e.toString());
            e.printStackTrace();
            ProgressDialogHelper.getInstance().dismiss();
        }     
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void startApp() {
        // clear the cache when the app is started
        CacheCleaner cacheCleaner = new CacheCleaner(this);
        cacheCleaner.clearCache();

        // clear the file tracker on start
        PendingFileTracker.getInstance().setContext(this.getApplicationContext());
        PendingFileTracker.getInstance().deletePending();

        super.loadUrl("file:///android_asset/www/index.html");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;

        //set the scale of the webpage to 200% for hi-res densities  
        if (densityDpi > 240) {
            appView.setInitialScale(200);
        }

    }

    /**
     * Get the current version number of the socomo application
     * and compare it with the one stored by the last finished upgrade
     * 
     * @return true if the version has changed.
     */
    public boolean checkVersionChanged() throws PackageManager.NameNotFoundException {
        boolean versionChanged = false;
        SharedPreferences settings = getSharedPreferences(Socomo.PREFS_FILE, Context.MODE_PRIVATE);
        // Defaults to 0 when nothing is stored, so on the first run the version counts as changed.
        int prevVersionCode = settings.getInt("versionCode", 0);
        int curVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        if(prevVersionCode != curVersionCode){
            versionChanged = true;
        }
        return(versionChanged);	
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SocomoTask sct = new SocomoTask(this);

        sct.execute((Object) null);
        
    }

    @Override
    public void onDestroy(){
        // Pending files are removed before the superclass tears down.
        PendingFileTracker.getInstance().deletePending();
        super.onDestroy();
    }

    /**
     * When the app is resumed with intent data, clear the cache and
     * the pending files and show the progress dialog again.
     */
    @Override
    public void onResume() {
        // getIntent() returns the intent the activity holds, so once it carries data this block
        // runs on every resume until that intent is replaced.
        Uri imageData = this.getIntent().getData();

        if(imageData != null) {
            CacheCleaner cacheCleaner = new
                    CacheCleaner(this);
            cacheCleaner.clearCache();
            PendingFileTracker.getInstance().deletePending();
            ProgressDialogHelper progress = ProgressDialogHelper.getInstance();
            progress.setActivity(this);
            progress.showIndeterminate(initialMessage);
        }

        super.onResume();
    }


}
