/*
 * Fetches the server's time; getTime sends no parameters of its own, only those that request adds
 * and signs.
 */
package com.aviary.image.sdk;

import java.util.Collections;

public class UtilService {

    private final AviaryService mService;

    UtilService( AviaryService service ) {
        mService = service;
    }

    public Response<TimeResponse> getTime() {
        return mService.request( "/util/getTime", Collections.<String, String>emptyMap(), null, TimeResponse::new );
    }
}
