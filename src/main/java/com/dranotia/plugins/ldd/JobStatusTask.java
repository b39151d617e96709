package com.dranotia.plugins.ldd;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the AsyncTask which will take care of the logic of send the job and also to query for its status      
 */
public class JobStatusTask extends AsyncTask
{
	/**
	 * Shared job state: state holds the progress value last shown in the dialog, and the Running
	 * updates below only ever raise it.
	 */
	final LddJobSender session;
	
	public JobStatusTask(LddJobSender sender)
	{
	    session = sender;
	}
	
    /**
    * 
    * This method is to create the connection checker to the server
    */
	public ConnectionVerifier createChecker()
	{
	    return new ConnectionVerifier();
	}
	
    /**
     * 
     * This is the background task.  It will start sending the job to the server (by calling the session member) and then will start
     * checking for the job status.  A verification is performed to detect if the device is able to reach the server and in case that is not possible
     * an error is returned.
     * Also, all the related information about the progress of the job is returned to the screen layer
     * based on the status returned from the server
     */
protected String uploadJob(Object... params) 
{
   // Starts empty rather than null so the "Failed" check in the finally block works even when an
   // exception skipped polling.
   String jobStatus = "";
   String errorMessage = null;
   String result = "Success";
   
   // The first progress value is shown before the server is contacted.
   session.state = 5;
   publishProgress(session.state);
   
   try
   {
       // Reachability is checked before sending, so an unreachable server fails fast with a fixed
       // message and no job is sent.
       if (!createChecker().isReachable(session.serverHost))
       {
           throw new Exception("The device has failed to reach the server. Please attempt to send the job again. If this problem persist, contact your system administrator.");
       }
       session.sendJob();
       jobStatus = pollJobStatus(session.getJobId());
   }
   catch (SocketTimeoutException e)
   {
       if (e != null)
       {
           e.printStackTrace();
           errorMessage = e.getMessage();
       }
       else
       {
           errorMessage = null;
       }
   }
   catch (ConnectTimeoutException e)
   {
       if (e != null)
       {
           e.printStackTrace();
           errorMessage = e.getMessage();
       }
       else
       {
           errorMessage = null;
       }
   }
   catch (Exception ex)
   {
       ex.printStackTrace();
       errorMessage = ex.getMessage();
   }
   finally 
   {
       // Close the dialog independently if we reach the server or not
       if (session.pd != null)
       {
           session.pd.dismiss();
       }
       
       // pollJobStatus returns "Failed" once it has recorded an error message. It returns an empty
       // string on a clean finish, which leaves "Success".
       if (jobStatus.equals("Failed"))
       {
           result = "Upload Failed.";
       }
       
       // an exception message takes precedence over the job status
       if (errorMessage != null && errorMessage.length() > 0)
       {
           result = errorMessage;
       }
       
       // This runs on the background thread, before onPostExecute hands the same value to
       // deliverResult.
       if (session.resultListener != null)
       {
           session.resultListener.onResult(result);
       }
   }
   
   return result;
}


/**
 * 
 * This method will set the result (error, job status) to the "result" member of the session
 */
protected void deliverResult(String result) 
{ 
    // The result is stored before waiters are woken, so a woken waiter always reads the new value.
    session.result = result;
    session.notifyWaiters();
} 

/**
 * 
 * This method will take care of the logic send the command to the server to obtain and handles the response for getting the status of the job 
 * @param jobId  the job id to query
 * @throws Exception
 *  
 */
public String pollJobStatus(String jobId) throws Exception
{
	// Once this holds a message, every later pass ends with result set to "Failed".
	String errorMessage = "";
	String result = "";
    boolean fComplete = false;
    while (fComplete == false)
    {
        InputStream iStream = null;
        HttpClient httpClient = null;
        try
        {
            BasicHttpParams httpParams = new BasicHttpParams();
            // 10 s to connect and 30 s per read, so a silent server raises a timeout instead of
            // hanging the poll.
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
            
            // A new client is made on every pass and shut down in the finally block, so no
            // connection carries over between polls.
            httpClient = new DefaultHttpClient(httpParams);
            // The random x parameter, e.g. "?x=0.4821...", makes every poll URL distinct so no
            // cache can answer with an earlier status.
            String lastUrl = "http://" + session.serverHost + ":9780/lmc/rws/jsapi/v1/jobs/" + session.jobId + "/?x=" + Math.random();
            HttpGet hGet = new HttpGet(lastUrl);
            Log.d("LDDCommunication", "Query started");
            HttpResponse httpResponse = httpClient.execute(hGet);
            StatusLine hResponseStatus = httpResponse.getStatusLine();
            
            // Progress moves to 10 after the first answer. Later Running values below 10 are not
            // shown.
            session.state = 10;
            publishProgress(session.state);
            
            // A non-200 code does not stop the pass; the body is still parsed. For a 503 the
            // message reads "...with the HTTP code 503...".
            if (hResponseStatus.getStatusCode() != 200)
            {
            	errorMessage = "A server error has occurred with the HTTP code unknown. Please attempt to send the job again. If this problem persist, contact your system administrator.";
            	errorMessage = errorMessage.replaceAll("unknown", "" + hResponseStatus.getStatusCode());
            	result = errorMessage;
            }
            iStream = httpResponse.getEntity().getContent();
            
            String line = session.readStream(iStream);
            
            JSONObject jsonRsp = new JSONObject(line);
            
            // optInt gives 0 and optString gives "" when a field is missing. An empty state
            // therefore falls into the error branch.
            int percent = jsonRsp.optInt("percentComplete");
            
            String state = jsonRsp.optString("state"); 
            
            // Completed and Uploaded both end polling at 100. The 3 s sleep keeps 100% on screen
            // before uploadJob closes the dialog.
            if (state.equals("Completed"))
            {
                publishProgress(100);
                fComplete = true;
                Thread.sleep(3000);
            }
            else if (state.equals("Uploaded"))
            {
                publishProgress(100);
                fComplete = true;
                Thread.sleep(3000);
            }
            else if (state.equals("Running"))
            {
                // Progress never goes backwards. With 40 shown, a reported 35 leaves 40 on screen.
                if (percent >= session.state)
                {
                    session.state = percent;
                    publishProgress(session.state);
                }
                else
                {
                    // value send by server can be incorrect
                    // don't wanna reduce the current percentage displayed
                }
                Thread.sleep(3000);
            }
            else
            {
            	// Any state other than Completed, Uploaded or Running ends polling as a failure.
            	errorMessage = "The job has ended with an error state of unknown. Please attempt to send the job again. If this problem persist, contact your system administrator.";
            	errorMessage.replaceAll("Submission Failed ", state);
                fComplete = true;
                Thread.sleep(3000);
            }
        }
        // errors end the polling: each is thrown on with its message, which uploadJob reports
        catch (IOException e1)
        {
        	// Timeouts surface here as IOException.
        	result = "The connection to the server has timed out. Please attempt to send the job again. If this problem persist, contact your system administrator.";
        	throw new Exception(result);
        } 
        catch (InterruptedException ex2)
        {
        	result = ex2.getMessage(); 
        	throw new Exception(result);
        }
        catch (JSONException jex)
        {
        	result = jex.getMessage();
        	throw new Exception(result);
        }
        catch (Exception ex2)
        {
        	result = ex2.getMessage(); 
        	throw new Exception(result);
        }
        finally
        {
        	try 
        	{
        		if (iStream != null)
        		{
        			iStream.close();
        		}
        		if (httpClient != null)
	        	{
	        		httpClient.getConnectionManager().shutdown();
	        	}
			} 
        	catch (Exception e2) 
			{
				// errors while releasing the connection are ignored
			}
        	if (errorMessage != "")
        	{
        		result = "Failed";
        	}
        }
    }

    // An empty string here means the job finished with no error recorded.
    return result;  
}

/**
 * 
 * This method will wait until the upload has been finished 
 * @throws Exception
 *  
 */
public void waitForUpload() throws Exception
{
    String result = "";
    boolean fComplete = false;
    while (fComplete == false)
    {
    	HttpClient httpClient = null;
    	InputStream iStream = null;
    	try
        {
        	BasicHttpParams httpParams = new BasicHttpParams();
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
            
        	
        	httpClient = new DefaultHttpClient(httpParams);
            String lastUrl = "http://" + session.serverHost + ":9780/lmc/rws/jsapi/v1/jobs/" + session.jobId + "/?x=" + Math.random();
            HttpGet hGet = new HttpGet(lastUrl);
            Log.d("LDDCommunication", "Query started");
            HttpResponse httpResponse = httpClient.execute(hGet);
            StatusLine hResponseStatus = httpResponse.getStatusLine();
            // A non-200 answer throws at once. The message also stays in result, so the finally
            // block throws it again.
            if (hResponseStatus.getStatusCode() == 200)
            {
                iStream = httpResponse.getEntity().getContent();
            }
            else
            {
            	result = "A server error has occurred with the HTTP code unknown. Please attempt to send the job again. If this problem persist, contact your system administrator.";
            	result = result.replaceAll("unknown", "" + hResponseStatus.getStatusCode());
                throw new Exception(result);
            }
            
            String line = session.readStream(iStream);
            
            JSONObject jsonRsp = new JSONObject(line);
            
            int percent = jsonRsp.optInt("percentComplete");
            
            String state = jsonRsp.optString("state"); 
            
            // Only Completed ends this wait normally. Unlike pollJobStatus, Uploaded is handled as
            // an error state here.
            if (state.equals("Completed"))
            {
            	publishProgress(100);
            	fComplete = true;
            }
            
            else if (state.equals("Running"))
            {
                if (percent >= session.state)
                {
                    session.state = percent;
                    publishProgress(session.state);
                }
                else
                {
                    // value send by server can be incorrect
                    // don't wanna reduce the current percentage displayed
                }
                Thread.sleep(3000);
            }
            else
            {
            	result = "The job has ended with an error state of unknown. Please attempt to send the job again. If this problem persist, contact your system administrator.";
            	result.replaceAll("Submission Failed ", state);
                fComplete = true;
            }
        }
        catch (SocketTimeoutException e1)
        {
        	throw new Exception("The connection to the server has timed out. Please attempt to send the job again. If this problem persist, contact your system administrator.");
        }
        catch (ConnectTimeoutException e1)
        {
        	throw new Exception("The connection to the server has timed out. Please attempt to send the job again. If this problem persist, contact your system administrator.");
        }
        finally
        {
        	try 
        	{
        		if (iStream != null)
        		{
        			iStream.close();
        		}
        		if (httpClient != null)
	        	{
	        		httpClient.getConnectionManager().shutdown();
	        	}
			} 
        	catch (Exception e2) 
			{
				// errors while releasing the connection are ignored
			}
        	// Any text in result ends the method by throwing. This is how the error-state branch
        	// exits.
        	if (result != "")
        	{
        		throw new Exception(result);
        	}
        }
    }
}


@Override
protected Object doInBackground(Object... params)
{
    // This runs on the AsyncTask worker thread, so the network calls and sleeps in uploadJob never
    // block the UI thread.
    return uploadJob(params);
}

@Override
protected void onPostExecute(Object result)
{
    // The cast holds because doInBackground only returns the String from uploadJob.
    deliverResult((String) result);
}

/**
 * 
 * This method is the delegated AsynTask implementation for showing the progress of the job
 * @param progress  the value which determines the progress percentage of the job  
 * 
 */
@Override 
protected void onProgressUpdate(Object... progress) 
{ 
    // Values arrive as boxed Integers through the Object varargs. They are parsed back from their
    // text.
    int value = Integer.valueOf(progress[0].toString());
    if (session.pd != null)
    {
        session.pd.setProgress(value);
    }
}

}
