package com.aviary.image.sdk;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * The account's keys and the versions every request reports, and the services that send them.
 * Each request goes to the address in the system property aviary.service.url plus the service's
 * path, its parameters signed with the secret in api_sig.
 */
public class AviaryService {

    public static final String SERVICE_URL_PROPERTY = "aviary.service.url";
    static final String DEFAULT_SERVICE_URL = "http://image-service.example/api";

    private static HttpClient sHttpClient;

    private final String mKey;
    private final String mSecret;
    private String mAppVersion;
    private String mHardwareVersion;
    private String mSoftwareVersion;

    public AviaryService( String key, String secret ) {
        mKey = key;
        mSecret = secret;
    }

    public static void setHttpClient( HttpClient client ) {
        sHttpClient = client;
    }

    public static HttpClient getHttpClient() {
        return sHttpClient;
    }

    public void setAppVersion( String value ) {
        mAppVersion = value;
    }

    public void setHardwareVersion( String value ) {
        mHardwareVersion = value;
    }

    public void setSoftwareVersion( String value ) {
        mSoftwareVersion = value;
    }

    /** FilterService, OstrichService or UtilService; null for any other name. */
    public Object getService( String name ) {
        if ( name.equals( "FilterService" ) ) return new FilterService( this );
        if ( name.equals( "OstrichService" ) ) return new OstrichService( this );
        if ( name.equals( "UtilService" ) ) return new UtilService( this );
        return null;
    }

    /** The md5, in hex, of the secret followed by each parameter's name and value in name order. */
    public static String sign( String secret, SortedMap<String, String> params ) {
        StringBuilder text = new StringBuilder( secret );
        for ( Map.Entry<String, String> entry : params.entrySet() ) {
            text.append( entry.getKey() ).append( entry.getValue() );
        }
        try {
            byte[] digest = MessageDigest.getInstance( "MD5" ).digest( text.toString().getBytes( StandardCharsets.UTF_8 ) );
            return String.format( "%032x", new BigInteger( 1, digest ) );
        } catch ( NoSuchAlgorithmException e ) {
            throw new IllegalStateException( e );
        }
    }

    /** Posts body (may be null) to the service's path; a failure to reach or read it is the response's error. */
    <T> Response<T> request( String path, Map<String, String> params, byte[] body, Response.Parser<T> parser ) {
        TreeMap<String, String> signed = new TreeMap<String, String>( params );
        signed.put( "api_key", mKey );
        signed.put( "app_version", String.valueOf( mAppVersion ) );
        signed.put( "hardware_version", String.valueOf( mHardwareVersion ) );
        signed.put( "software_version", String.valueOf( mSoftwareVersion ) );
        signed.put( "api_sig", sign( mSecret, signed ) );

        List<NameValuePair> query = new ArrayList<NameValuePair>();
        for ( Map.Entry<String, String> entry : signed.entrySet() ) {
            query.add( new BasicNameValuePair( entry.getKey(), entry.getValue() ) );
        }
        HttpPost post = new HttpPost( System.getProperty( SERVICE_URL_PROPERTY, DEFAULT_SERVICE_URL ) + path + "?"
                + URLEncodedUtils.format( query, "UTF-8" ) );
        if ( body != null ) post.setEntity( new ByteArrayEntity( body ) );
        try {
            HttpResponse response = sHttpClient.execute( post );
            return Response.parse( EntityUtils.toString( response.getEntity(), "UTF-8" ), parser );
        } catch ( IOException e ) {
            return new Response<T>( null, e.toString(), null );
        } catch ( JSONException e ) {
            return new Response<T>( null, e.toString(), null );
        }
    }
}
