package com.dranotia.dispatch;

import com.dranotia.transport.HttpTransport;
import com.dranotia.transport.StubTransport;
import com.dranotia.transport.Transport;
import com.dranotia.transport.TransportDefaults;

/**
 * This is a singleton class used to handle the different choices that the
 * application can make when choosing a dispatch. This is useful to test the
 * application without an MFP. Any GUI code should be allowed to fetch the valid 
 * options and the application should be able to select the desired one programmatically.
 * 
 * 
 */
public class DispatchManager {

    /**
     * Mock interface for sending messages through
     */
    public static final String DISPATCH_MOCK_TYPE = "DISPATCH_TYPE_MOCK";
    
    /**
     * Apache HTTP Client interface.  
     */
    public static final String DISPATCH_APACHE_TYPE = "DISPATCH_TYPE_APACHEHTTPCLIENT";
    
    /**
     * The singleton instance
     */
    private static DispatchManager instance = null;
    
    /**
     * Both timeouts default to 10000 ms, which is 10 seconds. They are held here for callers to
     * read.
     */
    private int connectTimeout = TransportDefaults.CONNECT_TIMEOUT;
    
    private int readTimeout = TransportDefaults.READ_TIMEOUT;

    /**
     * The real HTTP transport is the default. The mock must be selected explicitly.
     */
    private String dispatchType = DISPATCH_APACHE_TYPE;
    
    // Mock interface to return mock objects from send()
    private StubTransport mockDispatch = new StubTransport();
    
    /**
     * Gets the singleton instance
     * 
     * @return The singleton instance
     */
    public static DispatchManager getInstance() {
        
        // Lazily created on first call. Later calls share the same settings.
        if (instance == null) {
            instance = new DispatchManager();
        }
        
        return instance;
    }

    /**
     * The protected constructor prevents any outside code from making new
     * instances of this class.
     */
    protected DispatchManager() {
    }
    
    /**
     * Gets an interface for the dispatch type that was previously set
     * and takes in connection parameters.
     * 
     * @param host
     * @param port
     * @param applicationPath
     * @return The dispatch
     */
    public Transport createDispatch(String host, int port, String applicationPath) {
        
        // The mock is a single shared StubTransport. It ignores host, port and applicationPath.
        if (dispatchType.equals(DISPATCH_MOCK_TYPE)) {
            return mockDispatch;
        } else if (dispatchType.equals(DISPATCH_APACHE_TYPE)){
            // A new transport is built on each call for the given host, port and path.
            return new HttpTransport(host, port, applicationPath);
        } else {
            throw new IllegalArgumentException("dispatchType is invalid");
        }
    }
    
    /**
     * Sets the connection timeout
     * 
     * @param connectTimeout The timeout in milliseconds
     */
    public void setConnectTimeout(int connectTimeout) {
        
        // There is no range check. Zero or negative values are stored as given.
        this.connectTimeout = connectTimeout;
    }
    
    /**
     * Sets the dispatch type.
     * 
     * @param type The new type
     */
    public void setDispatchType(String type) {
        
        // type must not be null, because it is dereferenced before the check. An unknown value
        // throws and keeps the current type.
        if (type.equals(DISPATCH_MOCK_TYPE) || type.equals(DISPATCH_APACHE_TYPE)) {
            dispatchType = type;
        } else {
            throw new IllegalArgumentException("type is invalid");
        }
    }
    
    /**
     * Gets the dispatch connection timeout.
     * 
     * @return The timeout in milliseconds
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }
    
    /**
     * Sets the read timeout
     * 
     * @param readTimeout The timeout in milliseconds
     */
    public void setReadTimeout(int readTimeout) {
        
        this.readTimeout = readTimeout;
    }
    
    /**
     * Gets the dispatch read timeout.
     * 
     * @return The timeout in milliseconds
     */
    public int getReadTimeout() {
        return readTimeout;
    }
    
    /**
     * Gets the mock dispatch.
     * 
     * @return The mock
     */
    public StubTransport getMockDispatch() {
        return mockDispatch;
    }
}
