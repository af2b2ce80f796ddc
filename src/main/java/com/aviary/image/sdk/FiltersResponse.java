/*
 * Reads the filters array of a getFilters answer into Filter objects, in array order.
 */
package com.aviary.image.sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiltersResponse {

    private final List<Filter> mFilters = new ArrayList<Filter>();

    FiltersResponse( JSONObject data ) throws JSONException {
        // A missing array, or an entry without id, label or icon, throws JSONException, which
        // request reports as the response's error.
        JSONArray filters = data.getJSONArray( "filters" );
        for ( int i = 0; i < filters.length(); i++ ) {
            mFilters.add( new Filter( filters.getJSONObject( i ) ) );
        }
    }

    public List<Filter> getFilters() {
        return mFilters;
    }
}
