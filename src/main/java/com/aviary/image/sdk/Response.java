package com.aviary.image.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service's answer: its payload, or the error the service (or the connection) gave, and the
 * server's time when it sent one.
 */
public class Response<T> {

    /** Reads a payload from the answer's "data" object. */
    interface Parser<T> {
        T parse( JSONObject data ) throws JSONException;
    }

    private final T mData;
    private final String mError;
    private final Long mServerTime;

    Response( T data, String error, Long serverTime ) {
        mData = data;
        mError = error;
        mServerTime = serverTime;
    }

    static <T> Response<T> parse( String text, Parser<T> parser ) throws JSONException {
        JSONObject json = new JSONObject( text );
        Long serverTime = json.has( "servertime" ) ? json.getLong( "servertime" ) : null;
        if ( json.has( "error" ) ) return new Response<T>( null, json.getString( "error" ), serverTime );
        return new Response<T>( parser.parse( json.getJSONObject( "data" ) ), null, serverTime );
    }

    /** The payload; null when the call failed. */
    public T getData() {
        return mData;
    }

    /** The error; null when the call succeeded. */
    public String getError() {
        return mError;
    }

    public Long getServerTime() {
        return mServerTime;
    }
}
