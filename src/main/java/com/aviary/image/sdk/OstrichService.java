/*
 * Uploads images and asks the service to render them. upload sends the image bytes as the request
 * body, while both render calls put everything in query parameters. Each call adds the server time
 * as ts and passes through AviaryService.request, which signs the request and parses the answer.
 */
package com.aviary.image.sdk;

import android.graphics.Bitmap.CompressFormat;

import com.aviary.image.sdk.util.CopyUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/** Uploads images and renders them. */
public class OstrichService {

    private final AviaryService mService;

    OstrichService( AviaryService service ) {
        mService = service;
    }

    public Response<UploadResponse> upload( ByteArrayOutputStream image, CompressFormat format, long server_time ) {
        Map<String, String> params = new HashMap<String, String>();
        params.put( "format", format.name() );
        params.put( "ts", String.valueOf( server_time ) );
        return mService.request( "/ostrich/upload", params, image.toByteArray(), UploadResponse::new );
    }

    /**
     * A missing file throws FileNotFoundException to the caller, but a read failure comes back as
     * the response's error; the whole file is held in memory, and CopyUtils closes it.
     */
    public Response<UploadResponse> upload( String source, CompressFormat format, long server_time ) throws FileNotFoundException {
        FileInputStream input = new FileInputStream( source );
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        try {
            CopyUtils.copy( input, image );
        } catch ( IOException e ) {
            return new Response<UploadResponse>( null, e.toString(), null );
        }
        return upload( image, format, server_time );
    }

    public Response<RenderResponse> render( Ticket ticket, long server_time ) {
        // ts is added to the fresh map toParams builds, alongside the ticket's url, filter and
        // grid.
        Map<String, String> params = ticket.toParams();
        params.put( "ts", String.valueOf( server_time ) );
        return mService.request( "/ostrich/render", params, null, RenderResponse::new );
    }

    public Response<RenderResponse> render( MoaActionList actions, long server_time ) {
        Map<String, String> params = new HashMap<String, String>();
        params.put( "url", actions.getUrl() );
        try {
            // The action list travels as a JSON string in a query parameter; if it can't be built,
            // an error response returns without the service being contacted.
            params.put( "actions", actions.toJSON() );
        } catch ( JSONException e ) {
            return new Response<RenderResponse>( null, e.toString(), null );
        }
        params.put( "ts", String.valueOf( server_time ) );
        return mService.request( "/ostrich/render", params, null, RenderResponse::new );
    }
}
