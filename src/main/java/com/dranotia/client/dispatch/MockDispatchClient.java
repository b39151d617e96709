/*
 * Returns whatever response was last set, ignoring the request (null until setResponse is called).
 * shutdown and setProgressObserver do nothing, and isShutdown always reports false.
 */
package com.dranotia.client.dispatch;

import com.dranotia.api.request.ApiRequest;

import java.util.Observer;

@Deprecated
public class MockDispatchClient implements DispatchClient {
    
    private Object response;
    
    @Override
    public Object execute(ApiRequest request) {
        
        return this.response;
        
    }
    
    @Override
    public void shutdown() {
        
    }
    
    public void setResponse(Object object) {
        
        this.response = object;
        
    }
    
    @Override
    public void setProgressObserver(Observer obs, int tolerance) {
        
    }
    
    @Override
    public boolean isShutdown() {
        
        return false;
        
    }
    
}
