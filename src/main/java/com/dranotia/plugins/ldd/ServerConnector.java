package com.dranotia.plugins.ldd;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.HandlerThread;

/**
 * This class has the related information from the device which will be send to the server and contains the logic to send the job and to check the result
 * of the same in a separate thread 
 */
public class ServerConnector
{
	private LddHandler netHandler;
	/**
	 * sendJob and fetchContainers wait on this monitor. The caller stays blocked until another
	 * thread calls notify on it.
	 */
	Object lock = new Object();
	private String errorMessage = "";
	public String jobId;
	public String authId = ""; 
	public String password = ""; 
	public String serverHost = ""; 
	public String profileName = ""; 
	public String path = "";
	String result = "";
	/**
	 * Message codes posted to netHandler; the two values must stay different for the handler to
	 * tell send from fetching the containers.
	 */
	public int MSG_FETCH_CONTAINERS = 0;
	public int MSG_SEND = 1;
	private ProgressDialog progressDialog;
	Context context;
	String [] containers;
	LddHandler workHandler;
	
	private static final String PROFILE_NAME_KEY = "profileName";
	private static final String DEVICE_UNREACHABLE_MSG = "The device has failed to reach the server. Please attempt to send the job again. If this problem persist, contact your system administrator.";
	private static final String SERVER_ERROR_MSG = "A server error has occurred with the HTTP code unknown. Please attempt to send the job again. If this problem persist, contact your system administrator.";
	private static final String PROGRAMMING_ERROR_MSG = "A programming error occurred while receiving data from the server. Please attempt to send the job again. If this problem persist, contact your system administrator.";
	private static final String JOB_ERROR_STATE_MSG = "The job has ended with an error state of unknown. Please attempt to send the job again. If this problem persist, contact your system administrator.";
    private static final String LOG_TAG = "LDDCommunication";
    private static final String TIMEOUT_MSG = "The connection to the server has timed out. Please attempt to send the job again. If this problem persist, contact your system administrator.";
	
    /**
     * 
     * This method will prepare the handler in the new thread to perform the handling of the communication with the server
     * 
     */
    public void startHandlerThread()
    {
    	// Each call starts a fresh thread with its own looper and replaces netHandler, so every
    	// send or cancel gets a new handler.
    	HandlerThread handlerThread = new HandlerThread("NetHandler");
        handlerThread.start();
        netHandler = new LddHandler(this, handlerThread.getLooper());    	
    }
    
    public void setContext(Context c)
    {
    	context = c;
    }
    
    /**
     * 
     * This method will initialize the most important parameters for the send the job to the server    
     */
	public void setJobParameters(String pAuthId, String pPassword, String pServerHost, String pProfileName, String pPath)
    {
    	// Values are stored as given, with no checks; unset fields keep their empty defaults.
    	authId = pAuthId;
    	password = pPassword; 
    	serverHost = pServerHost; 
    	profileName = pProfileName; 
    	path = pPath;
    }
    
    /**
     * 
     * This method will start the task to send the job in a background thread to the server by using the handler  
     */
	public void sendJob()
	{
		try
		{
			startHandlerThread();
			// The message is posted while the caller holds the lock, so the handler side cannot
			// signal it before the caller waits.
			synchronized(lock)
			{
				netHandler.sendEmptyMessage(MSG_SEND);
				try 
				{
					// This blocks the calling thread with no timeout.
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
	                // An interruption is recorded in errorMessage instead of being rethrown, so
	                // the method still returns normally.
	                errorMessage = "Exception during wait response ";
				}
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
            // A null reference during setup is recorded the same way instead of propagating to the
            // caller.
            errorMessage = "An object was found null during the construction";
		}
         
	}
	

    /**
     * 
     * This method will start the task to fetch the container list in a background thread from the server by using the handler  
     */
	public void fetchContainers()
	{
		try
		{
			startHandlerThread();
			synchronized(lock)
			{
				netHandler.sendEmptyMessage(MSG_FETCH_CONTAINERS);
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
	                errorMessage = "Exception during wait response ";
				}
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
            errorMessage = "An object was found null during the construction";
		}
	}

   
    /**
     * 
     * This method is to get the result from the request sent to the server  
     */
    public String getResult()
    {
        // This stays an empty string until another class assigns the package-visible result field.
        return result;
    }

    
}
