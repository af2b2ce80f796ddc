/*
 * Pairs an uploaded image's address with an ordered list of renderer actions, which
 * OstrichService.render sends as its actions parameter.
 */
package com.aviary.image.sdk;

import com.aviary.android.feather.library.moa.Action;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** An uploaded image and the renderer actions to apply to it, in order. */
public class MoaActionList {

    private final String mUrl;
    private final List<Action> mActions = new ArrayList<Action>();

    public MoaActionList( String url ) {
        mUrl = url;
    }

    public void add( Action action ) {
        mActions.add( action );
    }

    String getUrl() {
        return mUrl;
    }

    String toJSON() throws JSONException {
        // Each action becomes one object in a JSON array, in the order added; an empty list gives
        // "[]".
        JSONArray json = new JSONArray();
        for ( Action action : mActions ) {
            json.put( action.toJSON() );
        }
        return json.toString();
    }
}
