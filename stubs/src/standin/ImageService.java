// Stand-in for the image web service behind AviaryFX.
package standin;

import com.aviary.image.sdk.AviaryService;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the image web service behind AviaryFX (system property aviary.service.url points
 * at url("")). It checks each request's signature against the one account it knows, answers its
 * clock, lists the one filter it renders ("Original"), keeps each upload and serves it under
 * /files/. A render is a renderer's plain stand-in: the uploaded image unchanged, or for a grid,
 * the image scaled into each of columns x rows cells (64 px when the size is -1).
 */
public class ImageService extends LoopbackServer {

	private final String key, secret;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	public ImageService( String key, String secret ) throws IOException {
		this.key = key;
		this.secret = secret;
	}

	@Override
	public void handle( HttpExchange exchange ) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if ( path.startsWith( "/files/" ) ) {
			byte[] file = files.get( path );
			if ( file == null ) reply( exchange, 404, "no such file" );
			else reply( exchange, 200, "application/octet-stream", file );
			return;
		}
		TreeMap<String, String> params = params( exchange.getRequestURI().getRawQuery() );
		JSONObject answer = new JSONObject();
		try {
			answer.put( "servertime", System.currentTimeMillis() / 1000 );
			String signature = params.remove( "api_sig" );
			if ( !key.equals( params.get( "api_key" ) ) || !AviaryService.sign( secret, params ).equals( signature ) ) {
				answer.put( "error", "Invalid signature" );
			} else {
				Object data = answer( path, params, body( exchange ) );
				answer.put( data instanceof String ? "error" : "data", data );
			}
		} catch ( JSONException e ) {
			throw new IOException( e );
		}
		reply( exchange, 200, "application/json", answer.toString().getBytes( StandardCharsets.UTF_8 ) );
	}

	/** The payload for a call, or the service's error message. */
	private Object answer( String path, Map<String, String> params, byte[] body ) throws JSONException, IOException {
		if ( path.equals( "/util/getTime" ) ) return new JSONObject().put( "time", System.currentTimeMillis() / 1000 );
		if ( path.equals( "/filter/getFilters" ) ) return new JSONObject().put( "filters", new JSONArray().put( filter( params.get( "verbosity" ) ) ) );
		if ( path.equals( "/filter/getFilter" ) ) return "0".equals( params.get( "id" ) ) ? filter( "FULL" ) : "Unknown filter";
		if ( path.equals( "/ostrich/upload" ) ) return store( "upload", params.get( "format" ).toLowerCase(), body );
		if ( !path.equals( "/ostrich/render" ) ) return "Unknown method";

		byte[] image = files.get( "/files/" + params.get( "url" ).replaceFirst( ".*/files/", "" ) );
		if ( image == null ) return "Unknown image";
		if ( params.containsKey( "filter" ) && !params.get( "filter" ).equals( "0" ) ) return "Unknown filter";
		int columns = number( params, "cols", 0 ), rows = number( params, "rows", 0 );
		if ( columns <= 0 || rows <= 0 ) return store( "render", "img", image );

		int width = number( params, "thumbwidth", -1 ), height = number( params, "thumbheight", -1 );
		width = width > 0 ? width : 64;
		height = height > 0 ? height : 64;
		BufferedImage source = ImageIO.read( new ByteArrayInputStream( image ) );
		if ( source == null ) return "Unreadable image";
		BufferedImage grid = new BufferedImage( columns * width, rows * height, BufferedImage.TYPE_INT_RGB );
		Graphics2D graphics = grid.createGraphics();
		for ( int row = 0; row < rows; row++ ) {
			for ( int column = 0; column < columns; column++ ) {
				graphics.drawImage( source, column * width, row * height, width, height, null );
			}
		}
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write( grid, "png", png );
		return store( "render", "png", png.toByteArray() );
	}

	private JSONObject filter( String verbosity ) throws JSONException {
		return new JSONObject().put( "id", "0" ).put( "label", "Original" )
				.put( "icon", url( "/icons/" + String.valueOf( verbosity ).toLowerCase() + "/original.png" ) );
	}

	private JSONObject store( String kind, String extension, byte[] data ) throws JSONException {
		String path = "/files/" + kind + "-" + files.size() + "." + extension;
		files.put( path, data );
		return new JSONObject().put( "url", url( path ) );
	}

	private static int number( Map<String, String> params, String name, int missing ) {
		return params.containsKey( name ) ? Integer.parseInt( params.get( name ) ) : missing;
	}
}
