package com.aviary.image.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class RenderResponse {

    private final String mUrl;

    RenderResponse( JSONObject data ) throws JSONException {
        mUrl = data.getString( "url" );
    }

    /** Where the rendered image can be fetched. */
    public String getUrl() {
        return mUrl;
    }
}
