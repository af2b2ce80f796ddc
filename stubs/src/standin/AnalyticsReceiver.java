// Stand-in for the analytics receiver that AviarySessionUploader posts to.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the analytics receiver that AviarySessionUploader posts to (system property
 * aviary.analytics.url): keeps each posted blob.
 */
public class AnalyticsReceiver extends LoopbackServer {

	public final List<String> blobs = new CopyOnWriteArrayList<String>();

	public AnalyticsReceiver() throws IOException {
		super();
	}

	@Override
	public void handle( HttpExchange exchange ) throws IOException {
		if ( !exchange.getRequestMethod().equals( "POST" ) ) {
			reply( exchange, 405, "POST only" );
			return;
		}
		blobs.add( new String( body( exchange ), StandardCharsets.UTF_8 ) );
		reply( exchange, 200, "OK" );
	}
}
