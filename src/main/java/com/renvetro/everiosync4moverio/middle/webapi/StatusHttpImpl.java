/*
 * Sends a one-shot camera status request through the base HTTP function and turns its outcome into
 * callback calls. get() builds the command with CommandBuilder and posts it. The base class then
 * calls one of the three overridden handlers. A completed String response is parsed with
 * CommandParser and handed over as a DataBundle, or as null when the reply is not a camera status
 * reply. Failures reach onErrorResponsed as an error id plus a code.
 */
package com.renvetro.everiosync4moverio.middle.webapi;

import com.renvetro.everiosync4moverio.platform.data.DataBundle;
import com.renvetro.everiosync4moverio.platform.http.HttpBaseFunction;
import com.renvetro.everiosync4moverio.platform.http.HttpClientString;

public class StatusHttpImpl extends HttpBaseFunction {

    private static final String TAG = "EVERIO StatusHttpImpl";
    private static final boolean D = false;
    
    /**
     * May be null: every handler checks it first, so requests still run without a callback but
     * their results are dropped.
     */
    private final StatusHttpImpl.Callback callback;
    
    
    public interface Callback extends HttpBaseFunction.Callback {
        
        /**
         * Callback on status responsed.
         * @param camStatus camera status
         */
        void onResponsed(DataBundle camStatus);
        
    }
    
    
    /**
     * Constructor
     * @param client http client
     * @param callback callback
     */
    public StatusHttpImpl(HttpClientString client, StatusHttpImpl.Callback callback) {
        super(client);
        
        this.callback = callback;
    }

    
    /**
     * Post request
     * @return true if request processing has started
     */
    public boolean get() {
        
        String[] cmd = CommandBuilder.toStringGetCamStatus();
        // The builder's array is posted with 0 as the second argument; the return value only says
        // whether processing started, not whether the request succeeded.
        return requestPost(cmd, 0);
    }

    @Override
    public void onRequestError() {
        
        // The base handling runs before the callback is told.
        super.onRequestError();
        
        if (null != callback) {
            
            // error id 0: request error
            callback.onErrorResponsed(0, 0);
        }
    }

    @Override
    public void onResponseError(int respcode) {
        
        super.onRequestError();
        
        if (null != callback) {
            
            // error id 1: response error
            callback.onErrorResponsed(1, respcode);
        }
    }

    @Override
    public void onResponseCompleted(Object response) {
        
        super.onResponseCompleted(response);
        
        CommandParser parser = null;
        if (null != callback) {
            
            // Non-String responses, and strings that CommandParser rejects with
            // IllegalArgumentException, leave parser null.
            if (response instanceof String) {
                try {
                    parser = new CommandParser((String) response);
                } catch (IllegalArgumentException e) {
                }
            }
            if (null != parser) {
                
                if (parser.isGetCamStatus()) {
                    callback.onResponsed(parser.getCameraStatus());
                } else {
                    // A readable reply to some other command gives onResponsed(null), not an
                    // error, so the callback must accept null.
                    callback.onResponsed(null);
                }
            } else {
                // An unreadable body is reported with id 1 and code 200, the same id used for HTTP
                // error codes.
                callback.onErrorResponsed(1, 200);
            }
        }
    }
    
    
}
