package com.aviary.image.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * An uploaded image and the filter to render it with; the render calls set the call type and the
 * grid (columns, rows, thumbnail size, -1 for the service's default).
 */
public class Ticket {

    private final String mUrl;
    private final String mFilterId;
    private RenderCallType.Type mCallType;
    private int mColumns, mRows, mThumbWidth, mThumbHeight;

    public Ticket( String url, String filterId ) {
        mUrl = url;
        mFilterId = filterId;
    }

    public void setCallType( RenderCallType.Type type ) {
        mCallType = type;
    }

    public void setRender( int columns, int rows, int thumbWidth, int thumbHeight ) {
        mColumns = columns;
        mRows = rows;
        mThumbWidth = thumbWidth;
        mThumbHeight = thumbHeight;
    }

    Map<String, String> toParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put( "url", mUrl );
        params.put( "filter", mFilterId );
        params.put( "calltype", String.valueOf( mCallType ) );
        params.put( "cols", String.valueOf( mColumns ) );
        params.put( "rows", String.valueOf( mRows ) );
        params.put( "thumbwidth", String.valueOf( mThumbWidth ) );
        params.put( "thumbheight", String.valueOf( mThumbHeight ) );
        return params;
    }
}
