/*
 * Keeps a periodic multipart HTTP request running to receive pushed camera status, and relays it
 * through its own Callback. start(path) stores the request path, and onRequest turns it into a GET
 * command each time the periodic base asks for one. Incoming parts arrive in onResponseProgress,
 * which reads the whole part, parses it with CommandParser and reports the status, or null,
 * through onUpdate. Stop and error notices from the base class are forwarded as onStopped and
 * onError.
 */
package com.renvetro.everiosync4moverio.middle.webapi;

import com.renvetro.everiosync4moverio.platform.data.DataBundle;
import com.renvetro.everiosync4moverio.platform.http.HttpClientMultipart;
import com.renvetro.everiosync4moverio.platform.http.HttpPeriodicFunction;

import java.io.ByteArrayInputStream;

public class StatusPushHttpImpl extends HttpPeriodicFunction {

    private static final String TAG = "EVERIO StatusPushHttpImpl";
    private static final boolean D = false;

    private final Callback callback;
    /**
     * Written by start before the base is started and read by onRequest, so it is null until start
     * has run.
     */
    private String requestPath = null;
    
    
    /**
     * Callback 
     */
    public interface Callback {
        
        /**
         * Callback on updated.
         * @param camStatus camera status
         */
        void onUpdate(DataBundle camStatus);
        
        /**
         * Callback on stopped.
         */
        void onStopped();

        /**
         * Callback on error.
         */
        void onError();
        
    }

    
    /**
     * Constructor
     * @param client http client
     * @param callback callback
     */
    public StatusPushHttpImpl(HttpClientMultipart client, StatusPushHttpImpl.Callback callback) {
        
        super(client);
        
        this.callback = callback;
    }

    
    /**
     * Push start.
     * @param path request path
     * @return true if push request has started
     */
    public boolean start(String path) {
        
        boolean ret = false;
        // A null path returns false and nothing is started.
        if (null != path) {
            requestPath = new String(path);
            // The two zero arguments go unchanged to the periodic base, whose result is returned
            // to the caller.
            ret = super.start(0, 0);
        }
        return ret;
    }

    
    /**
     * Push stop.
     */
    @Override
    public void stop() {
        
        super.stop();
    }
    
    @Override
    public void onStopped() {

        if (null != callback) {
            callback.onStopped();
        }
    }

    @Override
    public String[] onRequest() {
        
        // Rebuilt on every request from the stored path.
        return CommandBuilder.toStringGet(requestPath);
    }

    @Override
    public boolean onResponse(Object response) {
        
        boolean ret = false;
        
        // Any response delivered through this handler is reported as an error, and false is
        // returned to the base class.
        if (null != callback) {
            callback.onError();
        }
        return ret;
    }
    
    @Override
    public void onRetryErrorStopped() {
        
        if (null != callback) {
            callback.onError();
        }
    }

    @Override
    public void onResponseErrorStopped(int respcode) {
        
        if (null != callback) {
            callback.onError();
        }
    }

    @Override
    public void onResponseProgress(long currentSize, Object response) {
        
        CommandParser parser = null;
        if (null != callback) {
            
            // Responses of any other type, or a read or parse failure, leave parser null.
            if (response instanceof ByteArrayInputStream) {
                
                ByteArrayInputStream resp = (ByteArrayInputStream) response;
                try {
                    // For a ByteArrayInputStream, available() is the count of unread bytes, so one
                    // read takes the whole part. The bytes are decoded with the platform default
                    // charset.
                    int size = resp.available();
                    byte[] temp = new byte[size];
                    resp.read(temp, 0, size);
                    parser = new CommandParser(new String(temp));
                } catch (Exception e) {
                }
            }
            
            if (null != parser) {
                
                if (parser.isGetCamStatus()) {
                    
                    callback.onUpdate(parser.getCameraStatus());
                    
                } else {
                    
                    callback.onUpdate(null);
                }
            } else {
                
                // Unreadable parts still produce onUpdate(null) rather than onError, so the
                // listener is told of every part.
                callback.onUpdate(null);
            }
        }
    }

    
}
