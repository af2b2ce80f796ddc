/*
 * Asks the service for its list of filters or for one filter; each call sends its own parameters
 * plus the server time as ts, and AviaryService.request adds the key, versions and signature and
 * parses the answer's data with the constructor given.
 */
package com.aviary.image.sdk;

import java.util.HashMap;
import java.util.Map;

public class FilterService {

    /** FULL asks for full-size filter icons, TINY for small ones. */
    public enum VERBOSITY {
        FULL, TINY
    }

    private final AviaryService mService;

    FilterService( AviaryService service ) {
        mService = service;
    }

    public Response<FiltersResponse> getFilters( VERBOSITY verbosity, long server_time ) {
        Map<String, String> params = new HashMap<String, String>();
        // The enum's name, FULL or TINY, is sent as is.
        params.put( "verbosity", verbosity.name() );
        params.put( "ts", String.valueOf( server_time ) );
        return mService.request( "/filter/getFilters", params, null, FiltersResponse::new );
    }

    public Response<Filter> getFilter( String filter_id, long server_time ) {
        Map<String, String> params = new HashMap<String, String>();
        params.put( "id", filter_id );
        params.put( "ts", String.valueOf( server_time ) );
        return mService.request( "/filter/getFilter", params, null, Filter::new );
    }
}
