package com.aviary.image.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/** A filter the service can render: its id, its label and the address of its icon. */
public class Filter {

    private final String mId;
    private final String mLabel;
    private final String mIconUrl;

    Filter( JSONObject data ) throws JSONException {
        mId = data.getString( "id" );
        mLabel = data.getString( "label" );
        mIconUrl = data.getString( "icon" );
    }

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getIconUrl() {
        return mIconUrl;
    }
}
