// Stand-in for Twitter's OAuth and REST service, for twitter4j.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Twitter (a sign-in service, not to be had here), for twitter4j pointed at it as its
 * HTTP proxy (system properties twitter4j.http.proxyHost and twitter4j.http.proxyPort). It speaks
 * the OAuth steps for one account: a request token for the known consumer key, an authorize page
 * that, as if the user allowed it, sends the browser to the callback with a verifier, and the
 * access token for a verified request token; then the account check and statuses/update, whose
 * statuses it keeps. Anything else, such as Twitpic's upload, is not found.
 */
public class TwitterService extends LoopbackServer {

	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final String consumerKey, screenName;
	private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
	private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
	private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
	public final List<String> statuses = new CopyOnWriteArrayList<String>();
	/** While true, every request token is refused. */
	public volatile boolean refuseRequestTokens;

	public TwitterService(String consumerKey, String screenName) throws IOException {
		this.consumerKey = consumerKey;
		this.screenName = screenName;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = String.valueOf(exchange.getRequestURI().getPath());
		// the OAuth header's, the query's and the form body's parameters, all in one
		Map<String, String> oauth = params(exchange.getRequestURI().getRawQuery());
		oauth.putAll(params(new String(body(exchange), StandardCharsets.UTF_8)));
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		for (Matcher m = OAUTH_PARAM.matcher(header == null ? "" : header); m.find();)
			oauth.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		String token = oauth.get("oauth_token");

		if (path.equals("/oauth/request_token")) {
			if (refuseRequestTokens || !consumerKey.equals(oauth.get("oauth_consumer_key"))) {
				reply(exchange, 401, "Failed to validate oauth signature and token");
				return;
			}
			String requestToken = UUID.randomUUID().toString();
			callbacks.put(requestToken, String.valueOf(oauth.get("oauth_callback")));
			reply(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize") || path.equals("/oauth/authenticate")) {
			String callback = token == null ? null : callbacks.get(token);
			if (callback == null) {
				reply(exchange, 404, "Unknown request token");
				return;
			}
			String verifier = UUID.randomUUID().toString();
			verifiers.put(token, verifier);
			exchange.getResponseHeaders().set("Location", callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			reply(exchange, 302, "");
		} else if (path.equals("/oauth/access_token")) {
			String verifier = token == null ? null : verifiers.remove(token);
			if (verifier == null || !verifier.equals(oauth.get("oauth_verifier"))) {
				reply(exchange, 401, "Invalid verifier");
				return;
			}
			String accessToken = "1-" + UUID.randomUUID();
			accessTokens.put(accessToken, screenName);
			reply(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=1&screen_name=" + screenName);
		} else if (path.endsWith("/account/verify_credentials.json") || path.endsWith("/statuses/update.json")) {
			if (token == null || !accessTokens.containsKey(token)) {
				reply(exchange, 401, "Could not authenticate you.");
				return;
			}
			try {
				JSONObject user = new JSONObject().put("id", 1).put("name", screenName).put("screen_name", screenName).put("created_at", now());
				if (path.endsWith("/statuses/update.json")) {
					String status = oauth.get("status");
					statuses.add(status);
					user = new JSONObject().put("id", statuses.size()).put("text", status).put("created_at", now()).put("user", user);
				}
				reply(exchange, 200, "application/json", user.toString().getBytes(StandardCharsets.UTF_8));
			} catch (JSONException e) {
				throw new IOException(e);
			}
		} else {
			reply(exchange, 404, "Not found");
		}
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
