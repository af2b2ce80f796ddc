/*
 * Collects a renderer action's named values and turns them into one JSON object, with the action's
 * name under "name", for the native renderer or a render request's action list.
 */
package com.aviary.android.feather.library.moa;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One renderer action: its name and its values, written as {"name": name, key: value, ...}.
 */
public class Action {

	private final String name;
	/**
	 * Keeps insertion order, so values are written out in the order they were first set; setting a
	 * key again replaces the value but keeps its place.
	 */
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public Action( String name ) {
		this.name = name;
	}

	public void setValue( String key, int value ) {
		values.put( key, value );
	}

	public void setValue( String key, float value ) {
		values.put( key, value );
	}

	public void setValue( String key, boolean value ) {
		values.put( key, value );
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put( "name", name );
		for ( Map.Entry<String, Object> entry : values.entrySet() ) {
			json.put( entry.getKey(), entry.getValue() );
		}
		return json;
	}
}
