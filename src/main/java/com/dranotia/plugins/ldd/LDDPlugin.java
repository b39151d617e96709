/*
 * Cordova plugin that reads a job description from the first JSON argument and hands its files to
 * an LddJobSender. execute takes username, password and isAutoProcess from the url's query text
 * and derives server address, document types and capture mode, storing all of them in instance
 * fields that later steps read. When isAutoProcess is "false", the container list is fetched
 * behind a progress message and shown through DrawDialog, which blocks until the user answers.
 * Missing credentials, or no container, end the call with an error on the callback.
 */
package com.dranotia.plugins.ldd;

import android.app.Activity;
import android.app.ProgressDialog;

import com.dranotia.socomo.ProgressDialogHelper;

import java.util.ArrayList;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LDDPlugin extends CordovaPlugin {

	public CallbackContext callbackContext;

	private Activity activity;

	private Object lock = new Object();

	private ProgressDialog progressDialog;

	
	
	private String placeholder = "";

	private String username = "";

	private String password = "";

	private String serverAddress = "";

	private String profileName = "";

	private String docTypes = "";

	private String container = "";

	private String captureMode = "";
	
	private String autoProcess ="";
		
	private String loanApplicationLabel = "Loan application";
	
	private String employmentLabel = "Verifcation of Employment";

	/**
	 * Returned by selectContainer when the server list is empty; execute turns it into "canceled".
	 */
	private String noContainer = "no container"; 
	
	/**
	 * Returned by extractUsername when the key is missing; execute also reuses it as an action
	 * name that leads to the authentication error.
	 */
	private String noUsername = "no username";

	private String noPassword = "no password";

	private String authFailedMessage = "Authentication failed.";

	private String captureDocumentsType = "Capture Documents";

	private String autoMode = "auto";

	private String manualMode = "manual";

	public String unreachableMessage = "Unable to reach the server.";

	public String loadingMessage = "Getting container list. Please wait.";

	/**
	 * Returns noContainer when the fetched list is empty, otherwise the outcome of the dialog: the
	 * chosen text, or "" on Cancel.
	 */
	private String selectContainer() {	
		ProgressDialogHelper.getInstance().setActivity(cordova.getActivity());
		ProgressDialogHelper.getInstance().showMessage(true, loadingMessage);
		// Fetch the container list, then let the user pick one
		String r = fetchContainerList();
		ProgressDialogHelper.getInstance().dismiss();
		return ((r.equals(""))) ? noContainer : showContainerDialog(r);
	}
		
	/**
	 * Joins docTypes with commas, so A and B give "A,B" once the trailing comma is cut off; on a
	 * JSON error it returns what was built so far.
	 */
	private String getDocTypes(JSONArray args) {
		String result = "";
		try {
			JSONObject context = args.getJSONObject(0);
			JSONArray docTypes = context.getJSONArray("docTypes");
			int j;
			for (j = 0; j < docTypes.length(); j++) {

				result += docTypes.getString(j) + ",";
			}

			if (result != "") {
				result = result.substring(0, (result.length() - 1));
			}

		} catch (JSONException jsonEx) {

		}

		return result;
	}

	private String fetchContainerList() {
		ServerConnector con = new ServerConnector();

		con.setJobParameters(this.username, this.password, this.serverAddress,
				this.profileName, this.captureMode);
		con.setContext(cordova.getActivity());
		con.fetchContainers();
		return con.getResult();
		
	}

	private String parseServerAddress(String url) {

		String result = "";

		int queryIndex = url.indexOf("?");

		if (queryIndex == -1) {
			if (this.isValidIpAddress(url)==true) {
				result = url;
			}
		} else {
			result = url.substring(0, queryIndex);
		}

		return result;
	}

	/**
	 * Two or more docTypes give manualMode. A single one gives autoMode when it equals "Capture
	 * Documents", ignoring case, and manualMode otherwise. An empty array or a JSON error gives
	 * "".
	 */
	private String getCaptureMode(JSONArray args) {
		String resultcaptureMode = "";
		try {
			JSONObject context = args.getJSONObject(0);
			JSONArray docTypes = context.getJSONArray("docTypes");
			if (docTypes.length() > 1) {
				resultcaptureMode = this.manualMode;
			} else if (docTypes.length() == 1) {
				String type = docTypes.getString(0);
				if (type.toLowerCase().equals(
						this.captureDocumentsType.toLowerCase())) {
					resultcaptureMode = this.autoMode;
				} else {
					resultcaptureMode = this.manualMode;
				}

			}
		} catch (JSONException jex) {

		}

		return resultcaptureMode;
	}

	private String fetchRemoteInfo() {
		ServerConnector con = new ServerConnector();

		con.setJobParameters(this.username, this.password, this.serverAddress,
				this.profileName, this.captureMode);
		con.setContext(cordova.getActivity());
		con.sendJob();
		return con.getResult();
		
	}

	/**
	 * "a&containers=x,y&b" gives "x,y"; both "containers=" and a later "&" must be present,
	 * otherwise substring receives -1 and throws.
	 */
	private String extractContainers(String containersOptions) { 		
		String aux = containersOptions.substring(
				containersOptions.indexOf("containers=", 0),
				containersOptions.length());
		
		aux = aux.substring(0, aux.indexOf("&"));
		aux = aux.substring(aux.indexOf("=") + 1, aux.length());
		return aux;
	}

	/**
	 * Returns the text between "username=" and the next "&" or the end, e.g.
	 * "x?username=bob&password=p" gives "bob". A missing key gives the noUsername sentinel.
	 */
	private String extractUsername(String usernameOption) {
		String sAux="";
		int posStart = usernameOption.indexOf("username=", 0);
		
		if (posStart == -1) return noUsername; 
				
		sAux = usernameOption.substring(posStart, usernameOption.length());
		// Appending "&" guarantees a stop, so a username given as the last parameter is still cut
		// correctly.
		sAux = sAux.substring(0, (sAux + "&").indexOf("&"));
		sAux = sAux.substring(sAux.indexOf("=") + 1, sAux.length());
			
		return sAux;
	}

	private String extractPassword(String passwordOption) {
		String sAux = "";
		
		int posStart = passwordOption.indexOf("password=", 0);
		
		if (posStart == -1) return noPassword;
				
		sAux = passwordOption.substring(posStart, passwordOption.length());
		sAux = sAux.substring(0, (sAux + "&").indexOf("&"));
		sAux = sAux.substring(sAux.indexOf("=") + 1, sAux.length());
		
		return sAux;
	}
	
	/**
	 * Returns the rest of the url after the key, so "...&isAutoProcess=false" gives "false"; a
	 * missing key gives "".
	 */
	private String extractAutoProcess(String autoProcessOption) {
		String sAux ="";
		
		int posStart = autoProcessOption.indexOf("isAutoProcess=", 0);		
		
		if (posStart == -1) return "";

		sAux = autoProcessOption.substring(posStart, autoProcessOption.length());
		sAux = sAux.substring(sAux.indexOf("=") + 1, sAux.length());
		
		return sAux;
	}

	/**
	 * Blocks until the user answers; Ok gives the chosen text, Cancel gives "", and any other
	 * result is passed on unchanged.
	 */
	private String showContainerDialog(String remoteInfo) {
		String result = "";
		DrawDialog drawDialog = new DrawDialog();
		drawDialog.setContext(cordova.getActivity());
		drawDialog.showChoices( remoteInfo);
		result = drawDialog.getResult();
		if (result == "ok") {
			result = drawDialog.getSelectedChoice();
		} else if (result == "cancel") {
			result = "";
		}

		return result;
	}

	public LddJobSender createJobSender(Activity pActivity) {
		return new LddJobSender(pActivity);
	}

	boolean isValidIpAddress(String strIp) {
		boolean result = false;
        String temp = "";
        int len = strIp.length();
        int[] arrOutIPAddress = new int[4];
        int iCountPoint = 0;
        
        for (int i = 0; i < len; i++)
        {
        	// Text that is not all digits stays in temp, so every later dot also fails the digit
        	// test.
        	if ((strIp.charAt(i) + "").equals(".") && iCountPoint < 4)
            {
        		
        		if (temp.matches("\\d+"))        			
        		{
        			//Convert the temp to number
                    arrOutIPAddress[iCountPoint] = Integer.parseInt(temp);
                    
                    //Reset the temp
                    temp = "";

                    //Count the number of dot
                    iCountPoint++;
        		}
        		
        		continue;
            }
        	
        	if (iCountPoint == 4)
            {
                System.out.println("Not an ip address");
                break;
            }
        	        	
        	temp += strIp.charAt(i);
        }
        
        // At least three dots are needed
        if (iCountPoint >= 3)
        {
            result = true;
        }
        
		return result;
	}

	public void setActivity(Activity pActivity) {
		activity = pActivity;
	}

	/**
	 * Returns true for the submit and error cases; when no branch matches the action, it returns
	 * false.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		
		boolean result = false;

		try {
			JSONObject context = args.getJSONObject(0);			
			String url = context.getString("url");

			// Read here so that a missing docTypes key sends JSON_EXCEPTION before any field is
			// set.
			context.getJSONArray("docTypes");
			
			this.username = this.extractUsername(url);

			this.password = this.extractPassword(url);

			this.serverAddress = parseServerAddress(url);

			this.autoProcess = this.extractAutoProcess(url);
			
			this.profileName = context.getString("profileName");

			this.docTypes = getDocTypes(args);
			

			// Replaced below when autoProcess is "false" or "true"; otherwise this value reaches
			// the job sender.
			this.container = "to_be_supplied_by_user";
			
			this.captureMode = getCaptureMode(args);

			// Auto mode forces autoProcess to "true", so the container dialog is skipped and
			// container becomes "".
			if (this.captureMode.equals(this.autoMode)) {
				this.autoProcess = "true";
			}
			

		} catch (JSONException jsonEx) {
			callbackContext
					.sendPluginResult(new PluginResult(
							PluginResult.Status.JSON_EXCEPTION));
			result = true;
			return result;
		}
		
		// Missing credentials override the incoming action so that the authentication-error branch
		// runs.
		if ( (this.username.equals(this.noUsername)) ||
		     (this.password.equals(this.noPassword))) {
			
			action = this.noUsername;
						   
		} 
		else {
			
			// An empty choice (Cancel) or noContainer turns the action into "canceled", which is
			// reported as unreachableMessage.
			if (autoProcess.equals("false")) {
				this.container = this.selectContainer();
				if (this.container == "") {
					action = "canceled";
				} else if (this.container.equals(noContainer) ) {
					action = "canceled";
				}	
			}
			else if (autoProcess.equals("true")) {
				this.container = "";				
			}	
		}
		
		if (activity == null)
			activity = cordova.getActivity();

		this.callbackContext = callbackContext;
		
		if (action.equals("sendJob")) {
		
			String profileName = "";

			ArrayList<String> listOfFiles = new ArrayList<String>();
			try {
				// A missing "files" key ends the call with JSON_EXCEPTION.
				JSONObject contextJob = args.getJSONObject(0);
				contextJob.getString("url");
				profileName = contextJob.getString("profileName");
				
				JSONArray filesJSONArray = contextJob.getJSONArray("files");
				for ( int i=0; i<filesJSONArray.length(); i++) {
					listOfFiles.add(filesJSONArray.getString(i));
				}

			} catch (JSONException jsonException) {
				callbackContext
						.sendPluginResult(new PluginResult(
								PluginResult.Status.JSON_EXCEPTION));
				result = true;
				return result;
			}

			LddJobSender ldd = this.createJobSender(activity);
			ldd.configure(this.username, this.password, this.serverAddress,
					this.profileName, this.docTypes, this.container,
					this.captureMode);
			ldd.submitJob(serverAddress, profileName, listOfFiles,new PluginResultCallback(this));
			
			result = true;
			
		} else if (action.equals(noUsername)) {
			callbackContext
					.error(authFailedMessage);
			result = true;
		} else if (action.equals("canceled")) {

			callbackContext
					.error(this.unreachableMessage);
			result = true;
		}

		return result;
	}
	
}
