package com.aviary.image.sdk;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.aviary.image.sdk.util.CopyUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * After you create an account and log into the developer site you will be given a <b>client id</b> and <b>client secret</b>.
 * <p/>
 * AviaryFX lets you easily use your client keys for all API calls to our remote webservices.
 * <p/>
 *
 */
public final class AviaryFX {

    /**
     * One service per instance, but the HTTP client it uses is static and shared by all instances
     * (see setDefaultHttpClient).
     */
    protected AviaryService mService;

    /** The LOG_TAG used in all log call */
    public static final String LOG_TAG = "AviaryImageSDK";

    /** Whether local logging is enabled or not. */
    public static final boolean LOG_ENABLED = true;

    /**
     * The constructor sends this as the app version; call setAppVersion afterwards to report a
     * different value.
     */
    public static final String VERSION = "1.0";

    /**
     * Create the Aviary service given your clientKey and secret for your account.
     *
     * @param client_key
     * @param client_secret
     */
    public AviaryFX( String client_key, String client_secret, HttpClient defaultHttpClient ) {

        // mService must be created first because the three version setters below delegate to it.
        mService = new AviaryService( client_key, client_secret );
        setSoftwareVersion( Build.VERSION.RELEASE );
        setAppVersion( VERSION );
        setHardwareVersion( Build.PRODUCT );
        // The client is stored statically, so this also replaces the client used by every AviaryFX
        // instance that already exists.
        setDefaultHttpClient( defaultHttpClient );

        Log.i( LOG_TAG, "Initialized with APP_VERSION: " + VERSION + ", PRODUCT: " + Build.PRODUCT );
    }

    /**
     * Builds a client to pass to the constructor. On API 8 and above, a reflection failure is
     * printed and null is returned. The hand-built client is used only below API 8.
     */
    public static HttpClient createDefaultHttpClient() {
        HttpClient client;

        // This if has no braces. Its body is the whole try statement, and the else below pairs
        // with this if.
        if ( Build.VERSION.SDK_INT >= 8 )
            try {
                // AndroidHttpClient exists only from API 8, so it is looked up by name rather than
                // referenced directly.
                Class<?> httpClientCls = Class.forName( "android.net.http.AndroidHttpClient" );

                Method httpClientNewInstance = httpClientCls.getDeclaredMethod( "newInstance", String.class );
                // newInstance is static, so the target argument is not used; the string argument
                // is the user agent.
                client = (HttpClient) httpClientNewInstance.invoke( httpClientCls, "android" );

            } catch ( ClassNotFoundException e ) {
                e.printStackTrace();
                client = null;

            } catch ( SecurityException e ) {
                e.printStackTrace();
                client = null;
            } catch ( NoSuchMethodException e ) {
                e.printStackTrace();
                client = null;
            } catch ( IllegalArgumentException e ) {
                e.printStackTrace();
                client = null;
            } catch ( IllegalAccessException e ) {
                e.printStackTrace();
                client = null;
            } catch ( InvocationTargetException e ) {
                e.printStackTrace();
                client = null;
            }

        else {

            HttpParams params = new BasicHttpParams();

            HttpProtocolParams.setVersion( params, HttpVersion.HTTP_1_1 );
            HttpProtocolParams.setContentCharset( params, HTTP.DEFAULT_CONTENT_CHARSET );
            HttpProtocolParams.setUseExpectContinue( params, true );

            // Timeouts are in milliseconds: 25 s to connect, 20 s to wait for data on the socket.
            HttpConnectionParams.setConnectionTimeout( params, 25000 );
            HttpConnectionParams.setStaleCheckingEnabled( params, false );

            HttpConnectionParams.setSoTimeout( params, 20000 );
            HttpConnectionParams.setSocketBufferSize( params, 8192 );

            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register( new Scheme( "http", PlainSocketFactory.getSocketFactory(), 80 ) );
            schReg.register( new Scheme( "https", SSLSocketFactory.getSocketFactory(), 443 ) );

            // A thread-safe connection manager, because the one client is shared by all callers
            // through AviaryService.
            ClientConnectionManager manager = new ThreadSafeClientConnManager( params, schReg );
            client = new DefaultHttpClient( manager, params );
        }

        return client;
    }

    /**
     * Get a list of all the available filters that can be applied to your images. You can
     * optionally request lower resolution versions of the icon images. This is useful for mobile networks.
     *
     * @param fullsize use fullsize icons
     * @param server_time current server time
     * @return a list of all available filters
     */
    public Response<FiltersResponse> getFilters( boolean fullsize, long server_time ) {

        // Services are looked up by name. The cast throws ClassCastException if the name and the
        // type disagree.
        FilterService service = (FilterService) mService.getService( "FilterService" );
        // true requests full-size filter icons; false requests the smaller TINY variant.
        return service.getFilters( ( ( fullsize ) ? FilterService.VERBOSITY.FULL : FilterService.VERBOSITY.TINY ), server_time );
    }

    /**
     * Get all the filters
     *
     * @see #getFilters(long)
     */
    public Response<FiltersResponse> getFilters() {
        // Overloads without server_time first make a separate getTime request, so each such call
        // costs two round trips. The server time is unboxed to long, so a response whose time is
        // null throws NullPointerException.
        Response<TimeResponse> timeResponse = getTime();
        return getFilters( timeResponse.getServerTime() );
    }

    /**
     * Shortcut to fetch full resolution icons
     *
     * @see #getFilters(boolean, long)
     */
    public Response<FiltersResponse> getFilters( long server_time ) {
        return getFilters( true, server_time );
    }

    /**
     * Get details about a single filter.
     *
     * @param filter_id - the id of the filter (not the class_id)
     * @return Return a Filter object
     */
    Response<Filter> getFilter( String filter_id ) {
        FilterService service = (FilterService) mService.getService( "FilterService" );
        Response<TimeResponse> timeResponse = getTime();
        return service.getFilter( filter_id, timeResponse.getServerTime() );
    }

    /**
     * Upload an image from a bitmap in memory
     *
     * @param bitmap - the bitmap to upload
     * @param format - the format of the image (png, jpg, etc)
     * @param quality - the compression quality
     * @return the {@link UploadResponse}
     */
    public Response<UploadResponse> upload( Bitmap bitmap, CompressFormat format, int quality ) {
        Response<TimeResponse> timeResponse = getTime();
        return upload( bitmap, format, quality, timeResponse.getServerTime() );
    }

    /**
     * Upload an image to the server.
     *
     * @param bitmap - the bitmap to upload
     * @param format - the format of the image (png, jpg, etc)
     * @param quality - the compression quality
     * @param server_time current server time
     * @return the {@link UploadResponse}
     */
    public Response<UploadResponse> upload( Bitmap bitmap, CompressFormat format, int quality, long server_time ) {
        ByteArrayOutputStream outs = new ByteArrayOutputStream();
        // The whole compressed image is held in memory. quality is the 0-100 value of
        // Bitmap.compress, which PNG ignores.
        bitmap.compress( format, quality, outs );

        Log.v( LOG_TAG, "image size: " + outs.size() );

        OstrichService service = (OstrichService) mService.getService( "OstrichService" );
        return service.upload( outs, format, server_time );
    }

    /**
     * Upload the image pointed by the given {@link Uri} as JPEG.
     *
     * @param uri - Specify the intent Data which usually is the Uri pointing to an image resource
     * @param resolver - The content resolver used to open an inputstream
     * @param server_time current server time
     * @return the {@link UploadResponse}
     * @throws IOException
     */
    public Response<UploadResponse> upload( Uri uri, ContentResolver resolver, long server_time ) throws IOException {

        InputStream inputStream = resolver.openInputStream( uri );
        ByteArrayOutputStream outs = new ByteArrayOutputStream();
        // The bytes are sent as read, without recompressing, but they are always labelled JPEG
        // whatever the source format is.
        CopyUtils.copy( inputStream, outs );

        OstrichService service = (OstrichService) mService.getService( "OstrichService" );
        return service.upload( outs, CompressFormat.JPEG, server_time );
    }

    /**
     * Automatic upload from a {@link Uri} object, if available.
     *
     * @param uri - Specify the intent Data which usually is the Uri pointing to an image resource
     * @param resolver - The content resolver used to open an inputstream
     * @return the {@link UploadResponse}
     * @throws IOException
     */
    public Response<UploadResponse> upload( Uri uri, ContentResolver resolver ) throws IOException {
        Response<TimeResponse> timeResponse = getTime();
        return upload( uri, resolver, timeResponse.getServerTime() );
    }

    /**
     * Upload an image from a local file
     *
     * @param source - absolute filepath
     * @param format - the format of the image (png, jpg, etc)
     * @return the {@link UploadResponse}
     */
    public Response<UploadResponse> upload( String source, CompressFormat format ) throws FileNotFoundException {
        Response<TimeResponse> timeResponse = getTime();
        return upload( source, format, timeResponse.getServerTime() );
    }

    /**
     * Upload an image from a local file
     *
     * @param source the local filepath
     * @param format - the format of the image (png, jpg, etc)
     * @param server_time current server time
     * @return the {@link UploadResponse}
     */
    public Response<UploadResponse> upload( String source, CompressFormat format, long server_time )
            throws FileNotFoundException {
        OstrichService service = (OstrichService) mService.getService( "OstrichService" );
        return service.upload( source, format, server_time );
    }

    /**
     * Get the current time, in-sync with our servers
     *
     * @return a {@link TimeResponse} object with the server time
     */
    public Response<TimeResponse> getTime() {
        UtilService service = (UtilService) mService.getService( "UtilService" );
        return service.getTime();
    }

    /**
     * Render a thumbnail grid
     */
    public Response<RenderResponse> renderTumbnailGrid( Ticket ticket, int columns, int rows, int thumbWidth, int thumbHeight ) {

        Response<TimeResponse> timeResponse = getTime();
        return renderTumbnailGrid( ticket, columns, rows, thumbWidth, thumbHeight, timeResponse.getServerTime() );
    }

    /**
     * Render a thumbnail grid
     */
    public Response<RenderResponse> renderTumbnailGrid( Ticket ticket, int columns, int rows, int thumbWidth, int thumbHeight, long server_time ) {
        // This mutates the caller's ticket. The call type and render size stay set after the call,
        // and the next render or preview call overwrites them.
        ticket.setCallType( RenderCallType.Type.PARAM_RENDER );
        ticket.setRender( columns, rows, thumbWidth, thumbHeight );
        OstrichService service = (OstrichService) mService.getService( "OstrichService" );
        return service.render( ticket, server_time );
    }

    /**
     * Render a thumbnail grid with default size
     */
    public Response<RenderResponse> renderTumbnailGrid( Ticket ticket, int columns, int rows ) {
        Response<TimeResponse> timeResponse = getTime();
        return renderTumbnailGrid( ticket, columns, rows, timeResponse.getServerTime() );
    }

    /**
     * Render a thumbnail grid
     */
    public Response<RenderResponse> renderTumbnailGrid( Ticket ticket, int columns, int rows, long server_time ) {
        // Passing -1 for both thumbnail dimensions gives the default thumbnail size.
        return renderTumbnailGrid( ticket, columns, rows, -1, -1, server_time );
    }

    /**
     * Render a Preview
     */
    Response<RenderResponse> renderPreview( Ticket ticket ) {
        Response<TimeResponse> timeResponse = getTime();
        return renderPreview( ticket, timeResponse.getServerTime() );
    }

    /**
     * Render a Preview
     */
    Response<RenderResponse> renderPreview( Ticket ticket, long server_time ) {
        ticket.setCallType( RenderCallType.Type.PREVIEW_RENDER );
        // A preview and a full render differ only in call type. Both use 0 columns, 0 rows and -1
        // for both sizes.
        ticket.setRender( 0, 0, -1, -1 );
        OstrichService service = (OstrichService) mService.getService( "OstrichService" );
        return service.render( ticket, server_time );
    }

    /**
     * Render the full resolution image given the previously uploaded image and the ticket
     *
     * @param ticket The ticket object
     * @return The render response
     */
    public Response<RenderResponse> render( Ticket ticket ) {
        Response<TimeResponse> timeResponse = getTime();
        return render( ticket, timeResponse.getServerTime() );
    }

    /**
     * Render the full resolution image given the action list
     *
     * @param actions The action list
     */
    public Response<RenderResponse> render( MoaActionList actions ) {
        Response<TimeResponse> timeResponse = getTime();
        return render( actions, timeResponse.getServerTime() );
    }

    /**
     * Render the full resolution image given the action list
     *
     * @param actions The action list
     */
    public Response<RenderResponse> render( MoaActionList actions, long server_time ) {
        OstrichService service = (OstrichService) mService.getService( "OstrichService" );
        return service.render( actions, server_time );
    }

    /**
     * Render the full resolution image given the previously uploaded image and the ticket
     *
     * @param ticket The ticket object
     */
    public Response<RenderResponse> render( Ticket ticket, long server_time ) {
        ticket.setCallType( RenderCallType.Type.FILTER_USE );
        ticket.setRender( 0, 0, -1, -1 );
        OstrichService service = (OstrichService) mService.getService( "OstrichService" );
        return service.render( ticket, server_time );
    }

    /** Set and HttpClient that will be used to perform all the http requests. */
    public void setDefaultHttpClient( HttpClient client ) {
        // This is a static setter, so it affects every AviaryFX instance, not just this one.
        AviaryService.setHttpClient( client );
    }

    public HttpClient getHttpClient() {
        return AviaryService.getHttpClient();
    }

    public void setAppVersion( String value ) {
        mService.setAppVersion( value );
    }

    public void setHardwareVersion( String value ) {
        mService.setHardwareVersion( value );
    }

    protected void setSoftwareVersion( String value ) {
        mService.setSoftwareVersion( value );
    }

}
