/*
 * Lists containers or document types and submits scanned files as a job on a workflow server, by
 * posting hand-built SOAP envelopes and PUT uploads through Apache Commons HttpClient. Each public
 * operation begins with openSession, which stores sessionId, tomcatIp and scanUrl in fields; the
 * later SOAP calls post to tomcatIp's JobSubmission endpoint with that sessionId, so the
 * configuration setters must run first. submit uploads the files to scanUrl and then
 * submitMetadata names them, while the listing calls post metadata, read a delimited label string
 * and close the wizard. fetchJob and waitForJob poll a separate JSON job endpoint into JobStatus.
 */
package com.dranotia.plugins.ldd;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.codehaus.jackson.map.ObjectMapper;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Configuration and session results live in instance fields of the shared instance, so values from
 * one conversation stay visible to the next call until they are overwritten.
 */
public class JobSubmitter {

	/**
	 * Created on the first getInstance call and then kept, together with every field set on it.
	 */
	private static JobSubmitter instance;

	/**
	 * Becomes the message of the plain Exception that openSession throws on a socket or connect
	 * timeout.
	 */
	private static final String TIMEOUT_MESSAGE = "The connection to the server has timed out. Please attempt to send the job again. If this problem persist, contact your system administrator.";
	/**
	 * The digit in %1s is a minimum width, not an argument index, and it pads only an empty value,
	 * so a base B gives B/lmc/services/JobSubmission.
	 */
	private static final String JOB_SUBMISSION_URL = "%1s/lmc/services/JobSubmission";
	/**
	 * Index 0 gives scan.0.file.0 and index 12 gives scan.12.file.0; uploadFiles appends .tmp for
	 * the PUT target.
	 */
	private static final String SCAN_FILE_NAME_FORMAT = "scan.%1d.file.0";
	/**
	 * One name/value pair in the ns2 prefix that submitJobEnvelope declares; submitMetadata
	 * appends these into that envelope's %8$s slot and does not escape them here.
	 */
	private static final String ITEM_FORMAT = "<ns2:item><ns2:name>%1s</ns2:name><ns2:value>%2s</ns2:value></ns2:item>";

	/**
	 * fetchJob fills the second slot with jobs/<id>, so id 42 with base B yields
	 * B/lmc/rws/jsapi/v1/jobs/42.
	 */
	private static final String JOBS_URL_FORMAT = "%1s/lmc/rws/jsapi/v1/%2s";
	/**
	 * Sent as the SOAPAction header value and used as the starting value of strings built by
	 * concatenation.
	 */
	private static final String EMPTY = "";
	
	// Returned by the SOAP service when a session is opened
	private String tomcatIp; 
	/**
	 * Set only by openSession when the start response carries a scanUrl item; uploadFiles and the
	 * file envelope build file URLs as scanUrl/name.tmp.
	 */
	private String scanUrl;

	// Session Id returned by the SOAP service when the start workflow is called
	private String sessionId; 

	// Profile Name
	private String profileName;
	
	// Path passed to the workflow
	private String path;

	/**
	 * Only the session-opening calls and fetchJob use this root; the later SOAP calls use the
	 * tomcatIp returned by the server instead.
	 */
	private String baseUrl;

	// Container in which the files are to be uploaded
	private String containerName;
	
	/**
	 * One client serves all SOAP and upload calls, so credentials put into its state by
	 * uploadFiles remain there for later requests; fetchJob builds its own client instead.
	 */
	private HttpClient httpClient = new HttpClient();

	// Username and password
	private String authId; 
	/**
	 * Passed through escape before it enters any envelope.
	 */
	private String password; 

	// Document Types for the document uploaded.
	private String[] documentTypes;

	// Files to be uploaded
	private String[] files;

	// Name of the uploaded files
	private String[] uploadedFileNames;

	// App Context
	private Context context;

	// Format of the SOAP envelope used within the submitMetadata method when there are no files
	private String submitEnvelope = "<?xml version='1.0' encoding='UTF-8'?> \n" + 
			"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" \n" + 
			"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> \n" + 
			"<soapenv:Body><ns2:parameters xmlns:ns2=\"http://jsapi.prompt.components.workflow.dranotia.com\"> \n" + 
			"<nameValues xmlns=\"http://webservice.framework.workflow.dranotia.com\"> \n" + 
			"<ns2:item> \n" + 
			"<name>sessionID</name> \n" + 
			"<value>%1$s</value> \n" + 
			"</ns2:item> \n" + 
			"<ns2:item> \n" + 
			"<name>authId</name> \n" + 
			"<value>%2$s</value> \n" + 
			"</ns2:item> \n" + 
			"<ns2:item> \n" + 
			"<name>password</name> \n" + 
			"<value>%3$s</value> \n" + 
			"</ns2:item> \n" + 
			"<ns2:item> \n" + 
			"<name>method</name> \n" + 
			"<value>%4$s</value> \n" + 
			"</ns2:item> \n" + 
			"<ns2:item> \n" + 
			"<name>profileName</name> \n" + 
			"<value>%5$s</value> \n" + 
			"</ns2:item> \n" + 
			"<ns2:item> \n" + 
			"<name>containerName</name>\n" + 
			"<value>%6$s</value>\n" + 
			"</ns2:item>\n" + 
			"<ns2:item> \n" + 
			"<name>path</name> \n" + 
			"<value>%7$s</value> \n" + 
			"</ns2:item> \n" + 
			"</nameValues>\n" + 
			"</ns2:parameters>\n" + 
			"</soapenv:Body>\n" + 
			"</soapenv:Envelope>\n";


	// Format of the SOAP envelope used within the finishWizard method
	private String finishWizardEnvelope = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" \n" + 
			"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n" + 
			"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"> \n" + 
			"<soap:Body> \n" + 
			"  <parameters4 xmlns=\"http://jsapi.prompt.components.workflow.dranotia.com\"> \n" + 
			"    <nameValues xmlns=\"http://webservice.framework.workflow.dranotia.com\"> \n" + 
			"       <item><value>%1$s</value><name>sessionID</name></item> \n" + 
			"      <item><value>OK</value><name>exitResult</name></item> \n" + 
			"      <item><value>WizardFinished</value><name>value</name></item> \n" + 
			"    </nameValues> \n" + 
			"  </parameters4> \n" + 
			"</soap:Body> \n" + 
			"</soap:Envelope> \n";


	// Format of the SOAP envelope used within the openSession method
	private String openProfileEnvelope = "<?xml version='1.0' encoding='UTF-8'?> \n" +  
			"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"> \n" + 
			"\t<soapenv:Body><ns2:parameters3 xmlns:ns2=\"http://jsapi.prompt.components.workflow.dranotia.com\"> \n" + 
			"\t\t<nameValues xmlns=\"http://webservice.framework.workflow.dranotia.com\"> \n" + 
			"\t\t\t<ns2:item> \n " + 
			"\t\t\t\t<name>profileName</name> \n" + 
			"\t\t\t\t<value>%1$s</value> \n" + 
			"\t\t\t</ns2:item> \n" + 
			"\t\t\t<ns2:item> \n" + 
			"\t\t\t\t<name>authId</name> \n" + 
			"\t\t\t\t<value>%2$s</value> \n" + 
			"\t\t\t</ns2:item> \n" + 
			"\t\t\t<ns2:item> \n" + 
			"\t\t\t\t<name>password</name> \n" + 
			"\t\t\t\t<value>%3$s</value> \n" + 
			"\t\t\t</ns2:item> \n" + 
			"\t\t\t<ns2:item> \n" + 
			"\t\t\t\t<name>path</name> \n" + 
			"\t\t\t\t<value>%4$s</value> \n" + 
			"\t\t\t</ns2:item> \n" + 
			"\t\t\t<ns2:item> \n" + 
			"\t\t\t\t<name>method</name> \n" + 
			"\t\t\t\t<value>%5$s</value> \n" + 
			"\t\t\t</ns2:item> \n" + 
			"\t\t\t<ns2:item> \n" + 
			"\t\t\t\t<name>language</name> \n" + 
			"\t\t\t\t<value>en_US</value> \n" + 
			"\t\t\t</ns2:item> \n" + 
			"\t\t\t<ns2:item> \n" + 
			"\t\t\t\t<name>appId</name> \n" + 
			"\t\t\t\t<value>mobile</value> \n" + 
			"\t\t\t</ns2:item> \n" + 
			"\t\t\t<ns2:item> \n" + 
			"\t\t\t\t<name>resolver</name> \n" + 
			"\t\t\t\t<value>software</value> \n" + 
			"\t\t\t</ns2:item> \n" + 
			"\t\t\t<ns2:item> \n" + 
			"\t\t\t\t<name>protocol</name> \n" + 
			"\t\t\t\t<value>webdav</value> \n" + 
			"\t\t\t</ns2:item> \n" + 
			"\t\t</nameValues> \n" + 
			"\t</ns2:parameters3> \n" + 
			"</soapenv:Body> \n" + 
			"</soapenv:Envelope>";

	// Format of the SOAP envelope used within the submitMetadata method when files were uploaded
	private String submitJobEnvelope =	"<?xml version='1.0' encoding='UTF-8'?> \n " +
		       "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> \n " +
			"\t<soapenv:Body> \n " +
			"\t\t<ns2:parameters xmlns:ns2=\"http://jsapi.prompt.components.workflow.dranotia.com\"> \n " +
			"\t\t\t<nameValues xmlns=\"http://webservice.framework.workflow.dranotia.com\"> \n " +
			"\t\t\t\t<ns2:item> \n " +
			"\t\t\t\t\t<name>sessionID</name> \n " +
			"\t\t\t\t\t<value>%1$s</value> \n " +
			"\t\t\t\t</ns2:item> \n " +
			"\t\t\t\t<ns2:item> \n " +
			"\t\t\t\t\t<name>authId</name> \n " +
			"\t\t\t\t\t<value>%2$s</value> \n " +
			"\t\t\t\t</ns2:item> \n " +
			"\t\t\t\t<ns2:item> \n " +
			"\t\t\t\t\t<name>password</name> \n " +
			"\t\t\t\t\t<value>%3$s</value> \n " +
			"\t\t\t\t</ns2:item> \n " +
			"\t\t\t\t<ns2:item> \n " +
			"\t\t\t\t\t<name>method</name> \n " +
			"\t\t\t\t\t<value>%4$s</value> \n " +
			"\t\t\t\t</ns2:item> \n " +
			"\t\t\t\t<ns2:item> \n " +
			"\t\t\t\t\t<name>profileName</name> \n " +
			"\t\t\t\t\t<value>%5$s</value> \n " +
			"\t\t\t\t</ns2:item> \n " +
			"\t\t\t\t<ns2:item> \n " +
			"\t\t\t\t\t<name>containerName</name> \n " +
			"\t\t\t\t\t<value>%6$s</value> \n " +
			"\t\t\t\t</ns2:item>" +
			"\t\t\t\t<ns2:item> \n " +
			"\t\t\t\t\t<name>path</name> \n " +
			"\t\t\t\t\t<value>%7$s</value> \n " +
			"\t\t\t\t</ns2:item>%8$s \n " +
			"\t\t\t</nameValues> \n " +
			"\t\t</ns2:parameters> \n " +
			"\t</soapenv:Body> \n " +
			"</soapenv:Envelope>";

	// Format of the SOAP envelope to get workflow labels
	private String getLabelEnvelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?> \n" + 
			"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" \n" + 
			"               xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n" + 
			"               xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"> \n" + 
			"  <soap:Body> \n" + 
			"    <parameters6 xmlns=\"http://jsapi.prompt.components.workflow.dranotia.com\"> \n" + 
			"      <nameValues xmlns=\"http://webservice.framework.workflow.dranotia.com\"> \n" + 
			"        <item> \n" + 
			"           <value>%1$s</value> \n" + 
			"           <name>sessionID</name> \n" + 
			"        </item> \n" + 
			"      </nameValues> \n" + 
			"    </parameters6> \n" + 
			"  </soap:Body> \n" + 
			"</soap:Envelope>";
	
	// Format of the SOAP envelope to query the task status
	private String queryTaskStatusEnvelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n" + 
			"<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"> \n" + 
			"  <SOAP-ENV:Body> \n" + 
			"     <ns1:parameters2 xmlns:ns1=\"http://jsapi.prompt.components.workflow.dranotia.com\"> \n" + 
			"        <ns2:nameValues xmlns:ns2=\"http://webservice.framework.workflow.dranotia.com\"> \n" + 
			"          <ns2:item> \n" + 
			"             <ns2:name>sessionID</ns2:name> \n" + 
			"             <ns2:value>%1$s</ns2:value> \n" + 
			"          </ns2:item> \n" + 
			"       </ns2:nameValues> \n" + 
			"    </ns1:parameters2> \n" + 
			" </SOAP-ENV:Body> \n" + 
			"</SOAP-ENV:Envelope>";


	/**
	 * Polls the job once a second until it is no longer running and returns its id.
	 */
	private int waitForJob(int id) throws IOException {
		// Starting false forces at least one poll.
		boolean notRunning = false;
		int jobId = 0;

		while(!notRunning) {
			// Each pass issues a fresh GET; fetchJob returns null for any status other than 200.
			JobStatus status = fetchJob(id);
			notRunning = isNotRunning(status);
			// Overwritten on every pass, so the id returned comes from the last poll's JSON.
			jobId = getJobId(status);

			// wait needs the monitor of this, hence the synchronized block. An interrupt is
			// swallowed and the loop simply polls again, and wait can also end early if another
			// thread notifies this object.
			synchronized(this) {
				if(notRunning == false) {
					try {
						wait(1000L);
					} catch (InterruptedException ex) { }
				}
			}		
		}

		return jobId;
	}

	/**
	 * The first call creates the instance; later calls return the same one along with its stored
	 * settings and session fields.
	 */
	public static JobSubmitter getInstance() {
		if(instance==null) {
			instance = new JobSubmitter();
		}
		return instance;
	}

	/**
	 * Opens a session. 
	 */
	private void openSession(String baseUrl, String method) throws Exception {
		PostMethod request;
		HttpClient client;

		// The user values are escaped but method is inserted as given; a null value becomes the
		// text null, because escape keeps null and String.format prints it that way.
		String envelope = String.format(openProfileEnvelope, escape(profileName), escape(authId), escape(password), escape(path), method);

		client = httpClient;
		// Callers pass the full JobSubmission endpoint built from baseUrl, not the bare base.
		request = new PostMethod(baseUrl);
		try {
			request.setRequestHeader("SOAPAction", EMPTY);

			StringRequestEntity entity = new StringRequestEntity(envelope, "text/xml", "utf-8");
			request.setRequestEntity(entity);

			// Any status other than 200 leaves sessionId, tomcatIp and scanUrl with whatever an
			// earlier session left, or null, and throws nothing.
			int response = client.executeMethod(request);

			if(response == 200) {
				// The body is read with a 1024 limit, then turned back into UTF-8 bytes so the DOM
				// parser can read it from a stream.
				String start = request.getResponseBodyAsString(1024);

				ByteArrayInputStream stream = new ByteArrayInputStream(start.getBytes(("UTF-8")));
				// recover sessionId

				// Get the document object
				DocumentBuilderFactory dbf   = DocumentBuilderFactory.newInstance();
				DocumentBuilder        db    = dbf.newDocumentBuilder();
				Document               doc   = db.parse(stream);

				// Create XPathFactory object 
				XPathFactory xpathFactory = XPathFactory.newInstance();
				XPath xpath = xpathFactory.newXPath(); 

				//Evaluate XPath
				String XPATH_EXPRESSION = "//startReturn/nameValues/item";		
				// Selects every item under startReturn/nameValues wherever that element sits in
				// the response.
				XPathExpression expression = xpath.compile(XPATH_EXPRESSION);
				NodeList nodes = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);
				for(int i=0; i<nodes.getLength(); i++) {
					Node node = nodes.item(i);

					// A string evaluation yields an empty string when an item has no name text, so
					// equals never sees null; for a repeated name the last item wins, and other
					// names are ignored.
					String name = xpath.compile("name/text()").evaluate(node);
					if(name.equals("sessionID")) {
						sessionId = xpath.compile("value/text()").evaluate(node);
					} else if(name.equals("tomcatIP")) {
						tomcatIp = xpath.compile("value/text()").evaluate(node);
					} else if(name.equals("scanUrl")) {
						scanUrl = xpath.compile("value/text()").evaluate(node);						
					}
				}

			}
		} catch(SocketTimeoutException ex) {
			// Only the two timeout types are rewrapped; parse, XPath and other I/O failures
			// propagate unchanged.
			throw new Exception(TIMEOUT_MESSAGE);
		} catch(ConnectTimeoutException ex) {
			throw new Exception(TIMEOUT_MESSAGE);
		} finally {
			// Runs on every path, including the rethrown timeouts.
			request.releaseConnection();
		}				
	}

	/**
	 * Escapes XML markup in a value put into an envelope; null stays null.
	 */
	private static String escape(String value) {
		// TextUtils.htmlEncode replaces markup characters with entities, so a&b becomes a&amp;b
		// and a<b becomes a&lt;b.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	private boolean isNotRunning(JobStatus status) {
		// The comparison ignores case, so RUNNING and running both yield false; every other
		// status, empty included, yields true.
		int result = status.getStatus().compareToIgnoreCase("Running");
		return result != 0;
	}

	private int getJobId(JobStatus status) {
		return status.getId();			
	}

	/**
	 * Returns all information about the job  
	 */
	private JobStatus fetchJob(int jobId) throws IOException {
		// Stays null for any response status other than 200.
		JobStatus result = null;

		// A new client on each call, so it carries none of the credentials set on the shared
		// httpClient.
		HttpClient client = new HttpClient();
		String url = String.format(JOBS_URL_FORMAT, baseUrl, "jobs/" + String.valueOf(jobId));
		GetMethod request = new GetMethod(url);
		int response = client.executeMethod(request);

		switch(response) {
		case 200: 
			InputStream stream = request.getResponseBodyAsStream();
			ObjectMapper parser = new ObjectMapper();

			// Jackson's ObjectMapper maps the JSON object's properties onto JobStatus through its
			// setters.
			result = parser.readValue(stream, JobStatus.class);
			break;
		default:
		}

		return result;
	}

	private void uploadFiles() throws IOException {

		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials("ldd", "PASSWORD_PLACEHOLDER");
		// Filled in step with files; if an upload fails, the later entries stay null and the
		// exception stops the loop.
		uploadedFileNames = new String[files.length];

		for(int i=0; i<files.length; i++) {			
			// Sets the same any-scope credentials before each PUT; they stay in the shared
			// client's state afterwards.
			httpClient.getState().setCredentials(AuthScope.ANY, credentials);
			String uploadedFileName = String.format(SCAN_FILE_NAME_FORMAT,  i) ;
			// File i goes to scanUrl/scan.i.file.0.tmp, so the name on the server ignores the
			// local file name and extension.
			PutMethod put = new PutMethod(scanUrl + "/" + uploadedFileName + ".tmp");
			// files holds local paths, opened here as streams that the request body reads from.
			InputStreamRequestEntity content = new InputStreamRequestEntity(new FileInputStream(files[i]));

			put.setRequestEntity(content);

			int result = httpClient.executeMethod(put);
			// Only 201 Created counts as success; a 200 or 204 also aborts the remaining uploads
			// with an IOException.
			if(result == 201) {
				uploadedFileNames[i] = uploadedFileName;
			} else {
				throw new IOException("Failed to upload file");
			}
			put.releaseConnection();
		}	
	}

	/**
	 * Posts the envelope that ends the wizard for the current sessionId, sending exitResult OK.
	 */
	private void finishWizard() throws IOException {
		// Creating the appropriate SOAP envelope. 
		String envelope = String.format(finishWizardEnvelope, sessionId);

		// Endpoint of the job submission service
		String url = String.format(JOB_SUBMISSION_URL, tomcatIp);  

		// Constructing the HTTP request
		PostMethod request = new PostMethod(url);

		request.setRequestHeader("SOAPAction",  EMPTY);

		StringRequestEntity entity = new StringRequestEntity(envelope, "text/xml", "utf-8");
		request.setRequestEntity(entity);


		// The status code is discarded; only transport failures surface as IOException.
		httpClient.executeMethod(request);  
		request.releaseConnection(); 
	}

	/**
	 * method picks the workflow action when no files are set; with files, the envelope sends
	 * submit instead.
	 */
	private void submitMetadata(String method) throws IOException {
		String envelope;
		
		// A null or empty files array selects the plain envelope, whose seven slots take the
		// sessionId, credentials, method, profile, container and path in that order.
		if(files==null || files.length==0) {
			// sessionId and method go in unescaped; the other values pass through escape.
			envelope = String.format(submitEnvelope, sessionId, escape(authId), escape(password), method, escape(profileName), escape(containerName), escape(path));						
		} else {
			// items collects three ns2 items per file plus one docTypes item, and the result later
			// fills the %8$s slot.
			String items = EMPTY;
			String docTypesString = EMPTY;

			for(int i=0; i<files.length; i++) {
				// For file 0 this adds scan.0.file.0 = scanUrl/scan.0.file.0.tmp, then
				// scan.0.file.0.Filename = scan.0.file.0 and scan.0.file.0.Extension = tmp; it
				// relies on uploadFiles having filled uploadedFileNames.
				items += String.format(ITEM_FORMAT, uploadedFileNames[i], scanUrl + "/" + uploadedFileNames[i] + ".tmp");
				items += String.format(ITEM_FORMAT, uploadedFileNames[i] + ".Filename", uploadedFileNames[i]);
				items += String.format(ITEM_FORMAT, uploadedFileNames[i] + ".Extension", "tmp");

				// documentTypes is read by file index, so it needs at least as many entries as
				// files; types A and B give A,B, with a trailing comma.
				docTypesString += escape(documentTypes[i]) + ",";
			}
			items += String.format(ITEM_FORMAT, "docTypes", docTypesString);
				
			// The item names and values go into %8$s unescaped, while the document types were
			// escaped one by one above.
			envelope = String.format(submitJobEnvelope, sessionId, escape(authId), escape(password), "submit", escape(profileName), escape(containerName), escape(path), items);
		}
		
		
		// Service used to add files and their metadata to the workflow
		String url = String.format(JOB_SUBMISSION_URL, tomcatIp);  

		// Constructing the HTTP request
		PostMethod request = new PostMethod(url);

		request.setRequestHeader("SOAPAction",  EMPTY);

		StringRequestEntity entity = new StringRequestEntity(envelope, "text/xml", "utf-8");
		request.setRequestEntity(entity);

		// Only 200 counts as success; any other status throws an IOException with a fixed message.
		int response = httpClient.executeMethod(request);

		if(response == 200) {
			
		} else {
			throw new IOException("Failed to submit metadata");
		}
		request.releaseConnection();     		
	}
	
	/**
	 * Returns null when the server answers with anything but 200, and otherwise the label text
	 * split into entries.
	 */
	private String[] fetchLabels() throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
		String[] result = null;

		String envelope;

		envelope = String.format(getLabelEnvelope, sessionId);

		// Endpoint of the job submission service
		String url = String.format(JOB_SUBMISSION_URL, tomcatIp);  

		// create the HTTP request to get all labels.
		PostMethod request = new PostMethod(url);
		request.setRequestHeader("SOAPAction",  EMPTY);

		StringRequestEntity entity = new StringRequestEntity(envelope, "text/xml", "utf-8");
		request.setRequestEntity(entity);

		int httpresponse = httpClient.executeMethod(request);
		if(httpresponse == 200) {
			// The whole body is read here, unlike openSession, which reads it with a 1024 limit.
			String response = request.getResponseBodyAsString();

			// Get the document object
			DocumentBuilderFactory dbf   = DocumentBuilderFactory.newInstance();
			DocumentBuilder        db    = dbf.newDocumentBuilder();
			ByteArrayInputStream   stream = new ByteArrayInputStream(response.getBytes(("UTF-8")));
			Document               doc   = db.parse(stream);

			// Create XPathFactory object 
			XPathFactory xpathFactory = XPathFactory.newInstance();
			XPath xpath = xpathFactory.newXPath(); 

			//Evaluate XPath
			String XPATH_EXPRESSION = "//nextPromptReturn/nameValues/item";		
			// Selects the items of the nextPromptReturn answer to the label request.
			XPathExpression expression = xpath.compile(XPATH_EXPRESSION);
			NodeList nodes = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);

			String labelsString = EMPTY;

			// The first item named label wins and the loop stops there; other items are ignored.
			for(int i=0; i<nodes.getLength(); i++) {
				Node node = nodes.item(i);
				String name = xpath.compile("name/text()").evaluate(node);

				if(name.equals("label")) {
					labelsString = xpath.compile("value/text()").evaluate(node);

					break;
				}
			}

			// Without a label the result holds a single empty entry
			result = labelsString.split("\\*#\\*");
		}

		request.releaseConnection();
		
		return result;
	}

	
	/**
	 * Returns the number in the id item, or -1 when the status is not 200 or no item is named id.
	 */
	private int queryTaskId() throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
		int result = -1;
		String envelope;

		envelope = String.format(queryTaskStatusEnvelope, sessionId);

		// Endpoint of the job submission service
		String url = String.format(JOB_SUBMISSION_URL, tomcatIp);  

		// create the HTTP request
		PostMethod request = new PostMethod(url);
		request.setRequestHeader("SOAPAction",  EMPTY);

		StringRequestEntity entity = new StringRequestEntity(envelope, "text/xml", "utf-8");
		request.setRequestEntity(entity);

		int httpresponse = httpClient.executeMethod(request);
		if(httpresponse == 200) {
			String response = request.getResponseBodyAsString();

			// Get the document object
			DocumentBuilderFactory dbf   = DocumentBuilderFactory.newInstance();
			DocumentBuilder        db    = dbf.newDocumentBuilder();
			ByteArrayInputStream   stream = new ByteArrayInputStream(response.getBytes(("UTF-8")));
			Document               doc   = db.parse(stream);

			// Create XPathFactory object 
			XPathFactory xpathFactory = XPathFactory.newInstance();
			XPath xpath = xpathFactory.newXPath(); 

			//Evaluate XPath
			String XPATH_EXPRESSION = "//queryTaskStatusReturn/nameValues/item";		
			XPathExpression expression = xpath.compile(XPATH_EXPRESSION);
			NodeList nodes = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);

			for(int i=0; i<nodes.getLength(); i++) {
				Node node = nodes.item(i);
				String name = xpath.compile("name/text()").evaluate(node);

				// Only the first id item is read; a non-numeric value makes parseInt throw
				// NumberFormatException.
				if(name.equals("id")) {
					String value = xpath.compile("value/text()").evaluate(node);

					System.out.println("Node value=" + value);
					
					result = Integer.parseInt(value);				

					break;
				}
			}
		}

		return result;
	}

	
	/**
	 * Reads a bundled asset whole, sizing the buffer from available() and reading it in one call.
	 */
	private String readAsset(String assetName) throws IOException {
		InputStream stream = context.getAssets().open(assetName);
		int size = stream.available();
		byte[] data = new byte[size];
		stream.read(data);
		stream.close(); 

		// Decodes with the platform default charset.
		String string = new String(data);

		return string;

	}


	/* Setters/Getters */

	public void setContext(Context context) {
		this.context = context;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	/**
	 * The entries pair with files by index, and submitMetadata reads one type per file.
	 */
	public void setDocumentTypes(String[] documentTypes) {
		this.documentTypes = documentTypes;
	}

	/* Setters/Getters */

	public void setAuthId(String authId) {
		this.authId = authId;
	}
	/* Setters/Getters */

	public void setFiles(String[] files) {
		// Local file paths that uploadFiles opens; when null or empty, submitMetadata sends the
		// plain envelope.
		this.files = files;
	}
	/**
	 * Runs open, metadata, label fetch and wizard finish in that order on one session; any
	 * exception skips the remaining steps, finishWizard included.
	 */
	public String[] getContainers() throws Exception {
		openSession(String.format(JOB_SUBMISSION_URL, baseUrl), "getContainers"); 
		submitMetadata("getContainers");
		String[] labels = fetchLabels();	
		finishWizard();

		// fetchLabels yields null on a non-200 answer; replacing it keeps the result at one or
		// more entries, since split also returns at least one.
		if(labels==null) {
			labels = new String[] { EMPTY };
		}
		
		System.out.println("Number of Containers=" + labels.length);

		return labels;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The same four-step sequence as getContainers, sending getDocumentTypes as the method.
	 */
	public String[] getDocumentTypes() throws Exception {
		openSession(String.format(JOB_SUBMISSION_URL, baseUrl), "getDocumentTypes");
		submitMetadata("getDocumentTypes");
		String[] labels = fetchLabels();

		finishWizard();

		if(labels==null) {
			labels = new String[] { EMPTY };
		}

		System.out.println("Number of Doc Types=" + labels.length);
		
		return labels;
	}

	/**
	 * Opens a session, uploads every file, then posts the metadata naming them; unlike the listing
	 * calls it neither fetches labels nor finishes the wizard.
	 */
	public void submit() throws Exception {
		openSession(String.format(JOB_SUBMISSION_URL, baseUrl), "submit"); 
		
		uploadFiles();
		
		System.out.println("Documents submitted");

		submitMetadata("submit");
	}

	/**
	 * Sent, after escaping, as the path item in every envelope that carries one.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Used as given as the prefix of both URL formats, so a trailing slash yields a doubled slash,
	 * as in B//lmc/services/JobSubmission.
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}

}
