/*
 * Runs the plugin's server work on the thread of the Looper it was built with, sharing state
 * through a ServerConnector: its fields supply host, profile and credentials, and receive the job
 * id, container list, joined result and this handler. A fetch message configures the JobSubmitter
 * singleton from those fields, stores the containers and a quoted, comma-joined copy, then wakes
 * threads waiting on the connector's lock. submitJob posts a multipart form to the jobs endpoint,
 * needs HTTP 201 and reads the jobId from the JSON reply. Failures there are rethrown unchecked
 * with user-facing messages.
 */
package com.dranotia.plugins.ldd;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Handles the communication between the app and the printer's web service.
 * 
 */
final class LddHandler extends Handler {

	private static final String TAG = "LDDCommunication";

	/**
	 * Both input and output of every operation: handler methods read connection settings from it
	 * and write results back into it.
	 */
	final ServerConnector communication;

	/**
	 * The Looper decides which thread runs handleMessage and thus the blocking network calls.
	 */
	public LddHandler(ServerConnector communication, Looper loop) {
		super(loop);
		this.communication = communication;
	}

	/**
	 * Indexes 0 to 4 hold base URL, profile name, authId, password and path, the order
	 * fetchContainers reads them in.
	 */
	private String[] getConnectionParams() {
		String[] result = new String[9];
		result[0] = "http://" + communication.serverHost + ":9780";
		result[1] = communication.profileName;
		result[2] = communication.authId;
		result[3] = communication.password;
		result[4] = communication.path;
		return result;
	}

	private void notifyWaiters() {
		// notifyAll needs the lock's monitor held; it wakes every thread waiting on this lock for
		// a result.
		synchronized (communication.lock) {
			communication.lock.notifyAll();
		}
	}

	/**
	 * Copies 1024-byte chunks until read returns -1, then decodes with the platform default
	 * charset; an IOException becomes a plain Exception carrying a message for the user.
	 */
	public String readStream(InputStream data) throws Exception {

		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			while (true) {
				int length = data.read(buffer);
				if (length == -1)
					break;
				bao.write(buffer, 0, length);
			}
			return new String(bao.toByteArray());
		} catch (IOException e) {
			throw new Exception("A programming error occurred while "
					+ "receiving data from the server. "
					+ "Please attempt to send the job again. "
					+ "If this problem persist, contact your system administrator.");
		}

	}

	/**
	 * Example: {"a","b"} gives 'a','b' and an empty array gives an empty string; items are not
	 * escaped, and a null item appends as 'null'.
	 */
	public String quoteAndJoin(String[] data) {
		StringBuilder result = new StringBuilder();
		for (String item : data) {
			if (result.length() > 0)
				result.append(',');
			result.append("'").append(item).append("'");
		}
		return result.toString();
	}

	public void submitJob() {

		InputStream recv = null;
		HttpClient client = null;
		try {
			try {
				HttpParams httpParams = new BasicHttpParams();
				// 10 s to connect and 30 s between reads; exceeding either reaches the timeout
				// catches below.
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);

				client = new DefaultHttpClient(httpParams);
				String address = "http://" + communication.serverHost
						+ ":9780/lmc/rws/jsapi/v1/jobs/";
				HttpPost request = new HttpPost(address);
				MultipartEntity form = new MultipartEntity();
				form.addPart("profileName",
						new StringBody(communication.profileName));
				form.addPart("method", new StringBody("getContainers"));
				form.addPart("authId",
						new StringBody(communication.authId));
				form.addPart("password", new StringBody(communication.password));
				form.addPart("path", new StringBody(communication.path));

				request.setEntity(form);

				Log.d(TAG, "Job sent");
				HttpResponse response = client.execute(request);
				StatusLine status = response.getStatusLine();

				// Any code but 201 fails; replaceAll puts the code into the text, so 500 yields
				// "HTTP code 500".
				if (status.getStatusCode() != 201) {
					String errorMssg = "A server error has occurred with the HTTP code unknown. "
							+ "Please attempt to send the job again. "
							+ "If this problem persist, contact your system administrator.";
					errorMssg = errorMssg.replaceAll("unknown",
							status.getStatusCode() + "");
					throw new Exception(errorMssg);
				}
				recv = response.getEntity().getContent();
				String rec = readStream(recv);

				JSONObject json = new JSONObject(rec);
				// optString does not throw when jobId is absent.
				communication.jobId = json.optString("jobId");
				Log.d(TAG, "Job ID: " + communication.jobId);

			} catch (SocketTimeoutException e) {
				throw new Exception("The connection to the server has timed out. "
						+ "Please attempt to send the job again. "
						+ "If this problem persist, contact your system administrator.");
			} catch (ConnectTimeoutException e) {
				throw new Exception("The connection to the server has timed out. "
						+ "Please attempt to send the job again. "
						+ "If this problem persist, contact your system administrator.");
			} finally {
				// Runs on success and failure alike; errors while closing or shutting down are
				// only logged, so they never mask the first exception.
				try {
					if (recv != null)
						recv.close();
					if (client != null)
						client.getConnectionManager().shutdown();
				} catch (Exception e) {
					Log.d(TAG, "Exception Report: " + e.getMessage());
				}
			}
			// Reached only when the request succeeded, since any exception above skips it.
			notifyWaiters();
		} catch (Exception e) {
			// rethrows checked exceptions without declaring them
			throw LddHandler.<RuntimeException> throwUnchecked(e);
		}
	}

	public void fetchContainers() {

		String[] params = getConnectionParams();
		// The singleton keeps these settings after this call returns.
		JobSubmitter.getInstance().setContext(communication.context);
		JobSubmitter.getInstance().setBaseUrl(params[0]);
		JobSubmitter.getInstance().setProfileName(params[1]);
		JobSubmitter.getInstance().setAuthId(params[2]);
		JobSubmitter.getInstance().setPassword(params[3]);
		JobSubmitter.getInstance().setPath(params[4]);

		try {
			// Any exception is printed and swallowed, leaving containers and result as they were,
			// yet waiters are still notified below.
			communication.containers = JobSubmitter.getInstance().getContainers();
			communication.result = quoteAndJoin(communication.containers);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		notifyWaiters();
	}

	@Override
	public void handleMessage(Message msg) {

		// Exposes this handler through the connector so other code can post to the work thread.
		communication.workHandler = this;

		if (msg.what == communication.MSG_FETCH_CONTAINERS) {
			fetchContainers();
		} else if (msg.what == communication.MSG_SEND) {
		}

	}

	/**
	 * The cast to T is erased at runtime, so a checked exception is thrown unwrapped; the return
	 * type only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(
			Throwable thrown) throws T {
		throw (T) thrown;
	}
}
