// Stand-in for Twitter's OAuth and REST service and for Twitpic's upload, for twitter4j.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.fileupload.MultipartStream;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Twitter (a sign-in service, not to be had here), for twitter4j pointed at it as its
 * HTTP proxy (system properties twitter4j.http.proxyHost and twitter4j.http.proxyPort). It speaks
 * the OAuth steps for one account: a request token for the known consumer key, an authorize page
 * that, as if the user allowed it, sends the browser to the callback with a verifier, and the
 * access token for a verified request token; then the account check and statuses/update, whose
 * statuses it keeps.
 * <p>
 * It also stands in for Twitpic, whose upload address (https://twitpic.com/api/2/upload.json) is
 * fixed inside twitter4j: as the proxy it answers CONNECT twitpic.com:443 with a tunnel to an HTTPS
 * server whose certificate for CN=twitpic.com keytool makes for the run ({@link #socketFactory()}
 * trusts it). An upload whose X-Verify-Credentials-Authorization carries an access token issued
 * here and whose key is not empty is answered with the picture's id and url; its media is kept.
 */
public class TwitterService extends LoopbackServer {

	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	private final String consumerKey, screenName;
	private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
	private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
	private final Map<String, String> accessTokens = new ConcurrentHashMap<String, String>();
	public final List<String> statuses = new CopyOnWriteArrayList<String>();
	/** While true, every request token is refused. */
	public volatile boolean refuseRequestTokens;
	/** The media of each Twitpic upload. */
	public final List<byte[]> media = new CopyOnWriteArrayList<byte[]>();

	private final SSLContext tls = twitpicContext();
	private final HttpsServer twitpic = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
	private final ServerSocket proxy = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());

	public TwitterService(String consumerKey, String screenName) throws IOException {
		this.consumerKey = consumerKey;
		this.screenName = screenName;
		twitpic.setHttpsConfigurator(new HttpsConfigurator(tls));
		twitpic.createContext("/api/2/upload.json", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				upload(exchange);
			}
		});
		twitpic.start();
		daemon(new Runnable() {
			public void run() {
				try {
					for (;;) {
						final Socket client = proxy.accept();
						daemon(new Runnable() {
							public void run() {
								relay(client);
							}
						});
					}
				} catch (IOException e) {
					// closed
				}
			}
		});
	}

	/** The port of this stand-in's proxy front, which passes plain requests on to its HTTP server. */
	@Override
	protected int port() {
		return proxy.getLocalPort();
	}

	/** Sockets for a client that trusts the stand-in Twitpic's certificate. */
	public SSLSocketFactory socketFactory() {
		return tls.getSocketFactory();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = String.valueOf(exchange.getRequestURI().getPath());
		// the OAuth header's, the query's and the form body's parameters, all in one
		Map<String, String> oauth = params(exchange.getRequestURI().getRawQuery());
		oauth.putAll(params(new String(body(exchange), StandardCharsets.UTF_8)));
		oauthHeader(exchange.getRequestHeaders().getFirst("Authorization"), oauth);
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

	/** Twitpic's upload: multipart with key, media and message. */
	private void upload(HttpExchange exchange) throws IOException {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		MultipartStream multipart = new MultipartStream(exchange.getRequestBody(),
				type.replaceAll(".*boundary=", "").getBytes(StandardCharsets.ISO_8859_1), 4096, null);
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		for (boolean next = multipart.skipPreamble(); next; next = multipart.readBoundary()) {
			Matcher name = PART_NAME.matcher(multipart.readHeaders());
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			multipart.readBodyData(data);
			if (name.find())
				parts.put(name.group(1), data.toByteArray());
		}
		String token = oauthHeader(exchange.getRequestHeaders().getFirst("X-Verify-Credentials-Authorization"), new HashMap<String, String>()).get("oauth_token");
		if (token == null || !accessTokens.containsKey(token) || parts.get("key") == null || parts.get("key").length == 0) {
			reply(exchange, 401, "Could not authenticate you.");
			return;
		}
		if (parts.get("media") == null) {
			reply(exchange, 400, "No media");
			return;
		}
		media.add(parts.get("media"));
		String id = Integer.toString(media.size());
		try {
			reply(exchange, 200, "application/json", new JSONObject().put("id", id).put("url", "http://twitpic.com/" + id).toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** Adds the parameters of an OAuth header (null: none) to params. */
	private static Map<String, String> oauthHeader(String header, Map<String, String> params) throws IOException {
		for (Matcher m = OAUTH_PARAM.matcher(header == null ? "" : header); m.find();)
			params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		return params;
	}

	/**
	 * Serves one connection to the proxy front: a CONNECT to twitpic.com:443 is tunnelled to the
	 * HTTPS server, any other request is passed on whole to the HTTP server.
	 */
	private void relay(Socket client) {
		try (Socket closing = client) {
			InputStream in = new BufferedInputStream(client.getInputStream());
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (int last = 0; last != 0x0d0a0d0a;) {
				int b = in.read();
				if (b < 0)
					return;
				head.write(b);
				last = last << 8 | b;
			}
			String request = head.toString("ISO-8859-1");
			int port = super.port();
			if (request.startsWith("CONNECT ")) {
				boolean known = request.startsWith("CONNECT twitpic.com:443 ");
				client.getOutputStream().write((known ? "HTTP/1.1 200 Connection established\r\n\r\n" : "HTTP/1.1 502 Bad Gateway\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				if (!known)
					return;
				head.reset();
				port = twitpic.getAddress().getPort();
			}
			final Socket server = new Socket(InetAddress.getLoopbackAddress(), port);
			try (Socket closingServer = server) {
				server.getOutputStream().write(head.toByteArray());
				daemon(new Runnable() {
					public void run() {
						try {
							in.transferTo(server.getOutputStream());
							server.shutdownOutput();
						} catch (IOException e) {
							// the connection ended
						}
					}
				});
				server.getInputStream().transferTo(client.getOutputStream());
			}
		} catch (IOException e) {
			// the connection ended
		}
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work, "twitter stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	/** A TLS context with a key and certificate for CN=twitpic.com, made by keytool for this run, that trusts that certificate. */
	private static SSLContext twitpicContext() throws IOException {
		try {
			char[] password = UUID.randomUUID().toString().toCharArray();
			File store = new File(Files.createTempDirectory("twitpic").toFile(), "twitpic.p12");
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
					"-alias", "twitpic", "-dname", "CN=twitpic.com", "-ext", "SAN=dns:twitpic.com", "-validity", "2",
					"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(password)).inheritIO().start();
			if (keytool.waitFor() != 0)
				throw new IOException("keytool failed");
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, password);
			}
			store.delete();
			store.getParentFile().delete();
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			return context;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
