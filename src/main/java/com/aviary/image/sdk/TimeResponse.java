/*
 * Reads the server clock from the answer's time field; a missing field fails the parse.
 */
package com.aviary.image.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeResponse {

    private final long mTime;

    TimeResponse( JSONObject data ) throws JSONException {
        mTime = data.getLong( "time" );
    }

    /** The server's clock, in seconds. */
    public long getTime() {
        return mTime;
    }
}
