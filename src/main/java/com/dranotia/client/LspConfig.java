/*
 * Holds process-wide client settings in one lazily created instance: the connection and socket
 * timeouts, and, for each of the document services, print release and SSO clients, whether the
 * factory methods return a shared mock or build a new HTTP client. The defaults are the HTTP types
 * and 10000 for both timeouts. Select a type before calling the matching create method. The mocks
 * are created with the config, so a test can preset one through its getter and receive that same
 * object from every create call. HttpDispatcher reads the timeouts from getInstance() when it is
 * constructed.
 */
package com.dranotia.client;

import com.dranotia.client.dispatch.DispatchClient;
import com.dranotia.client.dispatch.HttpDispatcher;
import com.dranotia.client.dispatch.MockDispatchClient;
import com.dranotia.print.transport.HttpRequestTransport;
import com.dranotia.print.transport.RequestTransport;
import com.dranotia.print.transport.StubRequestTransport;
import com.dranotia.sso.HttpTransport;
import com.dranotia.sso.StubTransport;
import com.dranotia.sso.Transport;

public class LspConfig {
    
    public static final String DOCUMENT_SERVICES_MOCK_TYPE = "LSPDOCUMENTSERVICES_DISPATCHTYPE_MOCK";
    public static final String DOCUMENT_SERVICES_HTTP_TYPE = "LSPDOCUMENTSERVICES_DISPATCHTYPE_APACHEHTTPCLIENTWITHJSON";
    /**
     * Milliseconds, as HttpDispatcher passes them to HttpConnectionParams, so 10000 is ten
     * seconds.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 10000;
    public static final int DEFAULT_SOCKET_TIMEOUT = 10000;
    public static final String PRINT_RELEASE_MOCK_TYPE = "LSPPRINTRELEASE_DISPATCHTYPE_MOCK";
    public static final String PRINT_RELEASE_HTTP_TYPE = 
            "LSPPRINTRELEASE_DISPATCHTYPE_APACHEHTTPCLIENTWITHJSON";
    public static final String SSO_MOCK_TYPE = "LSPSSO_DISPATCHTYPE_MOCK";
    public static final String SSO_HTTP_TYPE = "LSPSSO_DISPATCHTYPE_APACHEHTTPCLIENTWITHJSON";
    
    /**
     * Null until the first getInstance call creates the instance; every later call returns that
     * same object.
     */
    private static LspConfig instance = null;
    
    private int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
    private int socketTimeout = DEFAULT_SOCKET_TIMEOUT;
    
    private String documentServicesType = DOCUMENT_SERVICES_HTTP_TYPE;
    
    private String printReleaseType = PRINT_RELEASE_HTTP_TYPE;
    
    private String ssoType = SSO_HTTP_TYPE;
    
    private StubRequestTransport printReleaseMock = new StubRequestTransport();
    
    private MockDispatchClient documentServicesMock = new MockDispatchClient();
    
    private StubTransport ssoMock = new StubTransport();
    
    /**
     * Protected, so callers outside the package or subclasses obtain the config through
     * getInstance.
     */
    protected LspConfig() {
        
    }
    
    /**
     * Settings made on the returned object persist for the life of the process, because each call
     * hands back the same instance.
     */
    public static LspConfig getInstance() {
        
        if (null == instance) {
            
            instance = new LspConfig();
            
        }
        
        return instance;
        
    }
    
    @Deprecated
    public DispatchClient createDocumentServicesClient(String homeServerUrl,
            String user, String token) {
        
        DispatchClient client = null;
        
        // In mock mode the URL, user and token are ignored and the shared mock is returned, so
        // every caller gets one and the same object.
        if (DOCUMENT_SERVICES_MOCK_TYPE.equals(documentServicesType)) {
            
            client = documentServicesMock;
            
        } else if (DOCUMENT_SERVICES_HTTP_TYPE.equals(documentServicesType)) {
            
            // A new dispatcher is built on each call, so each caller owns its client and must shut
            // it down itself.
            client = new HttpDispatcher(homeServerUrl, user, token);
            
        } else {
            
            throw new IllegalArgumentException("lspDocumentServicesDispatchType " +
            		"is invalid");
            
        }
        
        return client;
        
    }
    
    /**
     * No range check is made, and the value is read only when an HttpDispatcher is constructed, so
     * a change affects only dispatchers created afterwards.
     */
    public void setConnectionTimeout(int timeout) {
        
        this.connectionTimeout = timeout;
        
    }
    
    public void setDocumentServicesType(String type) {
        
        // A null type throws NullPointerException from the equals call. Only the two constants are
        // accepted, compared by content, so an equal string from elsewhere also works.
        if (!type.equals(DOCUMENT_SERVICES_MOCK_TYPE) && 
                !type.equals(DOCUMENT_SERVICES_HTTP_TYPE)) {
            
            throw new IllegalArgumentException("type is invalid");
            
        }
        
        this.documentServicesType = type;
        
    }

    public int getConnectionTimeout() {
        
        return connectionTimeout;
        
    }
    
    /**
     * Same switch as the document-services factory: the shared print-release mock in mock mode,
     * otherwise a new HttpRequestTransport for each call.
     */
    public RequestTransport createPrintReleaseClient(String serverUrl,
            String userName, String authToken) {
        
        RequestTransport client = null;

        if (printReleaseType.equals(PRINT_RELEASE_MOCK_TYPE)) {
            
            client = printReleaseMock;
            
        } else if (printReleaseType.equals(PRINT_RELEASE_HTTP_TYPE)) {
            
            client = new HttpRequestTransport(serverUrl, userName, authToken);
            
        } else {
            
            throw new IllegalArgumentException("lspPrintReleaseDispatchType is " 
                    + "invalid");
            
        }
        
        return client;
        
    }
    
    public void setSocketTimeout(int timeout) {
        
        this.socketTimeout = timeout;
        
    }
    
    public void setPrintReleaseType(String type) {
        
        if (!type.equals(PRINT_RELEASE_MOCK_TYPE) &&
            !type.equals(PRINT_RELEASE_HTTP_TYPE)) {
            
            throw new IllegalArgumentException("type is invalid");
            
        }
        
        this.printReleaseType = type;
        
    }
    
    public int getSocketTimeout() {
        
        return socketTimeout;
        
    }
    
    public void setSsoType(String type) {
        
        if (!type.equals(SSO_MOCK_TYPE) &&
            !type.equals(SSO_HTTP_TYPE)) {
            
            throw new IllegalArgumentException("type is invalid");
        }
        
        ssoType = type;
        
    }

	/**
	 * Returns the object that createDocumentServicesClient hands out in mock mode, so calling
	 * setResponse on it changes what those clients return.
	 */
	@Deprecated
	public MockDispatchClient getDocumentServicesMock() {
		
		return this.documentServicesMock;
		
	}
	
    /**
     * Picks the transport by the same printReleaseType as the three-argument overload, but builds
     * the HTTP transport from a single source value.
     */
    public RequestTransport createPrintReleaseClient(String source) {
        
        RequestTransport client = null;
        
        if (printReleaseType.equals(PRINT_RELEASE_MOCK_TYPE)) {
            
            client = printReleaseMock;
            
        } else if (printReleaseType.equals(PRINT_RELEASE_HTTP_TYPE)) {
            
            client = new HttpRequestTransport(source);
            
        } else {
            
            throw new IllegalArgumentException("lspPrintReleaseDispatchType is "
                    + "invalid");
            
        }
        
        return client;
        
    }
    
    /**
     * Mock mode returns the shared ssoMock and ignores serverUrl; HTTP mode builds a new
     * HttpTransport for each call.
     */
    public Transport createSsoClient(String serverUrl) {
        
        Transport client = null;
        
        if (ssoType.equals(SSO_MOCK_TYPE)) {
            
            client = ssoMock;
            
        } else if (ssoType.equals(SSO_HTTP_TYPE)){
            
            client = new HttpTransport(serverUrl);
            
        } else {
            
            throw new IllegalArgumentException("lspSsoDispatchType is invalid");
            
        }
        
        return client;
        
    }
    
    /**
     * Returns the object that createSsoClient hands out in mock mode, so a test can configure it
     * before the client is created.
     */
    public StubTransport getSsoMock() {
        
        return ssoMock;
        
    }

}
