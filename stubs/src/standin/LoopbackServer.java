// Stand-in servers' base: a JDK HTTP server on 127.0.0.1 for the servers that can't be had here.
package standin;

import com.aviary.image.sdk.util.CopyUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Base of the stand-in servers: a JDK HTTP server on 127.0.0.1 at a free port, started by the run
 * that needs it.
 */
public abstract class LoopbackServer implements HttpHandler {

	private final HttpServer server;

	protected LoopbackServer() throws IOException {
		server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
		server.createContext( "/", this );
		server.start();
	}

	/** The address of path on this server. */
	public String url( String path ) {
		return "http://127.0.0.1:" + port() + path;
	}

	/** The port that clients reach this server at. */
	protected int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop( 0 );
	}

	protected static byte[] body( HttpExchange exchange ) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CopyUtils.copy( exchange.getRequestBody(), out );
		return out.toByteArray();
	}

	/** The parameters of a query or form text (null: none), the last of a repeated name winning. */
	protected static TreeMap<String, String> params( String text ) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		for ( NameValuePair pair : URLEncodedUtils.parse( text, StandardCharsets.UTF_8 ) ) {
			params.put( pair.getName(), pair.getValue() );
		}
		return params;
	}

	protected static void reply( HttpExchange exchange, int status, String type, byte[] data ) throws IOException {
		exchange.getResponseHeaders().set( "Content-Type", type );
		exchange.sendResponseHeaders( status, data.length );
		OutputStream out = exchange.getResponseBody();
		out.write( data );
		out.close();
	}

	protected static void reply( HttpExchange exchange, int status, String text ) throws IOException {
		reply( exchange, status, "text/plain; charset=utf-8", text.getBytes( StandardCharsets.UTF_8 ) );
	}
}
