/*
 * Chooses between real HTTP clients and shared stub objects for two paths, authentication and
 * general dispatch, based on two type strings held by one process-wide instance. Callers get that
 * instance through getInstance, may switch authType or dispatchType through the validating
 * setters, and then call createAuthDispatcher or createDispatcher. The HTTP classes read the
 * connect and socket timeouts back from this instance while they are being constructed. In mock
 * mode every create call returns the same stub object, which the getMock accessors also expose.
 */
package com.dranotia.cloudprint;

import com.dranotia.cloudprint.dispatch.DispatchConstants;
import com.dranotia.cloudprint.dispatch.DispatchTask;
import com.dranotia.cloudprint.dispatch.HttpAuthDispatcher;
import com.dranotia.cloudprint.dispatch.HttpDispatcher;
import com.dranotia.cloudprint.dispatch.ResponseSource;
import com.dranotia.cloudprint.dispatch.StubDispatchTask;
import com.dranotia.cloudprint.dispatch.StubResponseSource;

// Singleton factory that hands out either HTTP or mock dispatchers, depending on the configured types.
public class ServiceDispatcher {

    /**
     * These are the accepted type strings. setAuthType takes only the DISPATCHAUTH_ pair and
     * setDispatchType only the DISPATCH_ pair, so passing a DISPATCH_ value to setAuthType throws.
     */
    public static final String DISPATCHAUTH_TYPE_APACHEHTTPCLIENTWITHJSON = "DISPATCHAUTH_TYPE_APACHEHTTPCLIENTWITHJSON";
    public static final String DISPATCH_TYPE_APACHEHTTPCLIENTWITHJSON =     "DISPATCH_TYPE_APACHEHTTPCLIENTWITHJSON";
    public static final String DISPATCHAUTH_TYPE_MOCK = "DISPATCHAUTH_TYPE_MOCK";
    public static final String DISPATCH_TYPE_MOCK = "DISPATCH_TYPE_MOCK";

    /**
     * HttpAuthDispatcher and HttpDispatcher constructors read these through getInstance, so a new
     * timeout applies only to dispatchers built after the setter call.
     */
    private int connectTimeout = DispatchConstants.CONNECT_TIMEOUT;
    private int socketTimeout = DispatchConstants.READ_TIMEOUT;
    private String authType = DISPATCHAUTH_TYPE_APACHEHTTPCLIENTWITHJSON;
    private String dispatchType = DISPATCH_TYPE_APACHEHTTPCLIENTWITHJSON;
    /**
     * Created lazily on the first getInstance call and then reused on every later call.
     */
    private static ServiceDispatcher instance = null;
    /**
     * Both stubs are created once, together with the singleton, so anything a caller configures on
     * them stays in effect for every later mock dispatcher.
     */
    private StubResponseSource mockAuthDispatcher = new StubResponseSource();
    private StubDispatchTask mockDispatcher = new StubDispatchTask();

    /**
     * Protected, so code outside this package and its subclasses can only obtain an instance
     * through getInstance.
     */
    protected ServiceDispatcher(){
    }

    public static ServiceDispatcher getInstance(){
        if(instance == null){
            instance = new ServiceDispatcher();
        }
        return instance;
    }

    public void setConnectTimeout(int connectTimeout){
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout(){
        return connectTimeout;
    }

    public void setSocketTimeout(int socketTimeout){
        this.socketTimeout = socketTimeout;
    }

    public int getSocketTimeout(){
        return socketTimeout;
    }

    /**
     * Only the two DISPATCHAUTH_ constants pass the equals checks; a null type makes the first
     * equals call throw NullPointerException.
     */
    public void setAuthType(String type){
        if(!type.equals(DISPATCHAUTH_TYPE_MOCK) && !type.equals(DISPATCHAUTH_TYPE_APACHEHTTPCLIENTWITHJSON)){
            throw new IllegalArgumentException("type is invalid");
        }
        this.authType = type;
    }

    public void setDispatchType(String type){
        if(!type.equals(DISPATCH_TYPE_MOCK) && !type.equals(DISPATCH_TYPE_APACHEHTTPCLIENTWITHJSON)){
            throw new IllegalArgumentException("type is invalid");
        }
        this.dispatchType = type;
    }

    public ResponseSource createAuthDispatcher(String serverName, int port, String tenantId){
        ResponseSource dispatcher;
        if(authType.equals(DISPATCHAUTH_TYPE_MOCK)){
            dispatcher = mockAuthDispatcher;
        } else if(authType.equals(DISPATCHAUTH_TYPE_APACHEHTTPCLIENTWITHJSON)){
            dispatcher = new HttpAuthDispatcher(serverName, port, tenantId);
        } else {
            throw new IllegalArgumentException("dispatchTypeAuth is invalid");
        }
        return dispatcher;
    }

    public ResponseSource createAuthDispatcher(String serverUrl){
        ResponseSource dispatcher;
        if(authType.equals(DISPATCHAUTH_TYPE_MOCK)){
            dispatcher = mockAuthDispatcher;
        } else if(authType.equals(DISPATCHAUTH_TYPE_APACHEHTTPCLIENTWITHJSON)){
            dispatcher = new HttpAuthDispatcher(serverUrl);
        } else {
            throw new IllegalArgumentException("dispatchTypeAuth is invalid");
        }
        return dispatcher;
    }

    /**
     * Each createDispatcher overload maps onto one HttpDispatcher constructor. The overloads
     * without user and token end up with empty strings, which leave the AUTHORIZATION header off
     * every request.
     */
    public DispatchTask createDispatcher(String serverName, int port, String tenantId, String user, String token){
        DispatchTask dispatcher;
        if(dispatchType.equals(DISPATCH_TYPE_MOCK)){
            dispatcher = mockDispatcher;
        } else if(dispatchType.equals(DISPATCH_TYPE_APACHEHTTPCLIENTWITHJSON)){
            dispatcher = new HttpDispatcher(serverName, port, tenantId, user, token);
        } else {
            throw new IllegalArgumentException("dispatchType is invalid");
        }
        return dispatcher;
    }

    public DispatchTask createDispatcher(String serverName, int port, String tenantId){
        DispatchTask dispatcher;
        if(dispatchType.equals(DISPATCH_TYPE_MOCK)){
            dispatcher = mockDispatcher;
        } else if(dispatchType.equals(DISPATCH_TYPE_APACHEHTTPCLIENTWITHJSON)){
            dispatcher = new HttpDispatcher(serverName, port, tenantId);
        } else {
            throw new IllegalArgumentException("dispatchType is invalid");
        }
        return dispatcher;
    }

    public DispatchTask createDispatcher(String serviceUrl, String user, String token){
        DispatchTask dispatcher;
        if(dispatchType.equals(DISPATCH_TYPE_MOCK)){
            dispatcher = mockDispatcher;
        } else if(dispatchType.equals(DISPATCH_TYPE_APACHEHTTPCLIENTWITHJSON)){
            dispatcher = new HttpDispatcher(serviceUrl, user, token);
        } else {
            throw new IllegalArgumentException("dispatchType is invalid");
        }
        return dispatcher;
    }

    public DispatchTask createDispatcher(String serviceUrl){
        DispatchTask dispatcher;
        if(dispatchType.equals(DISPATCH_TYPE_MOCK)){
            dispatcher = mockDispatcher;
        } else if(dispatchType.equals(DISPATCH_TYPE_APACHEHTTPCLIENTWITHJSON)){
            dispatcher = new HttpDispatcher(serviceUrl);
        } else {
            throw new IllegalArgumentException("dispatchType is invalid");
        }
        return dispatcher;
    }

    /**
     * These let a test configure the shared stubs before the code under test obtains them from the
     * create methods.
     */
    public StubResponseSource getMockAuthDispatcher(){
        return mockAuthDispatcher;
    }

    public StubDispatchTask getMockDispatcher() {
        return mockDispatcher;
    }
}
