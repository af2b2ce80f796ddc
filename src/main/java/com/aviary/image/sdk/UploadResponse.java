package com.aviary.image.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResponse {

    private final String mUrl;

    UploadResponse( JSONObject data ) throws JSONException {
        mUrl = data.getString( "url" );
    }

    /** Where the service keeps the uploaded image; a Ticket or MoaActionList names it. */
    public String getUrl() {
        return mUrl;
    }
}
