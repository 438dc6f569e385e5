// Stand-in for Twitter's servers, which can't be reached here: the OAuth 1.0a login and the REST
// calls that twitter4j makes for TwitterShare, on a loopback port chosen when it starts. It takes
// any consumer key and checks no signature; users are told apart by their access tokens.
package com.welronia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer {
	private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");
	private final HttpServer server;
	private final AtomicLong ids = new AtomicLong(1000);
	/** Request token to its callback URL, then to its verifier and screen name once approved. */
	private final Map<String, String> callbacks = new HashMap<String, String>();
	private final Map<String, String[]> approvals = new HashMap<String, String[]>();
	/** Access token to screen name. */
	private final Map<String, String> users = new HashMap<String, String>();
	public final Map<String, List<String>> statuses = new HashMap<String, List<String>>();
	public final Map<String, Set<String>> following = new HashMap<String, Set<String>>();

	public TwitterServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	/** Points twitter4j at this server through its own settings; before twitter4j first loads them. */
	public void configureTwitter4j() {
		System.setProperty("twitter4j.restBaseURL", url() + "/1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", url() + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", url() + "/oauth/authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", url() + "/oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", url() + "/oauth/access_token");
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		Matcher m = OAUTH_TOKEN.matcher(auth == null ? "" : auth);
		String token = m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : p.get("oauth_token");
		String path = ex.getRequestURI().getPath();
		String user = users.get(token);

		if (path.equals("/oauth/request_token")) {
			String requestToken = UUID.randomUUID().toString();
			callbacks.put(requestToken, p.get("oauth_callback"));
			reply(ex, 200, "oauth_token=" + requestToken + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize") && callbacks.containsKey(token)) {
			// Unlike Twitter, which has the user sign in to an existing account, this page only
			// asks for a screen name in a plain form, and any name typed there becomes the
			// approved user.
			reply(ex, 200, "<html><body><form action=\"/oauth/approve\"><input type=\"hidden\" name=\"oauth_token\" value=\"" + token
					+ "\"><input name=\"screen_name\"><input type=\"submit\" value=\"Authorize app\"></form></body></html>");
		} else if (path.equals("/oauth/approve") && callbacks.containsKey(token) && p.containsKey("screen_name")) {
			String verifier = UUID.randomUUID().toString();
			approvals.put(token, new String[] { verifier, p.get("screen_name") });
			ex.getResponseHeaders().set("Location", callbacks.remove(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			reply(ex, 302, "");
		} else if (path.equals("/oauth/access_token") && approvals.containsKey(token)
				&& approvals.get(token)[0].equals(p.get("oauth_verifier"))) {
			String screenName = approvals.remove(token)[1];
			String accessToken = ids.incrementAndGet() + "-" + UUID.randomUUID();
			users.put(accessToken, screenName);
			reply(ex, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id="
					+ ids.get() + "&screen_name=" + URLEncoder.encode(screenName, StandardCharsets.UTF_8));
		} else if (user == null) {
			reply(ex, 401, error(89, "Invalid or expired token."));
		} else if (path.equals("/1.1/account/verify_credentials.json")) {
			reply(ex, 200, userJson(user));
		} else if (path.equals("/1.1/statuses/update.json")) {
			List<String> posted = statuses.computeIfAbsent(user, k -> new ArrayList<String>());
			String status = p.get("status");
			// Only the user's latest status is compared, so a repeat of an earlier, non-latest
			// status is accepted here, a narrower duplicate check than Twitter's.
			if (status == null || (!posted.isEmpty() && posted.get(posted.size() - 1).equals(status))) {
				reply(ex, 403, error(187, "Status is a duplicate."));
				return;
			}
			posted.add(status);
			reply(ex, 200, "{\"id\":" + ids.incrementAndGet() + ",\"text\":" + quote(status) + ",\"user\":" + userJson(user) + "}");
		} else if (path.equals("/1.1/friendships/show.json")) {
			String source = p.get("source_screen_name"), target = p.get("target_screen_name");
			boolean follows = following.getOrDefault(source, new HashSet<String>()).contains(target);
			reply(ex, 200, "{\"relationship\":{\"source\":{\"screen_name\":" + quote(source) + ",\"following\":" + follows
					+ "},\"target\":{\"screen_name\":" + quote(target) + ",\"followed_by\":" + follows + "}}}");
		} else if (path.equals("/1.1/friendships/create.json") && p.containsKey("screen_name")) {
			following.computeIfAbsent(user, k -> new HashSet<String>()).add(p.get("screen_name"));
			reply(ex, 200, userJson(p.get("screen_name")));
		} else {
			reply(ex, 404, error(34, "Sorry, that page does not exist."));
		}
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private String userJson(String screenName) {
		// The id comes from the screen name's hash code, so one name always gets the same id and
		// no account needs to exist, whereas Twitter assigns ids to real accounts.
		return "{\"id\":" + Math.abs((long) screenName.hashCode()) + ",\"screen_name\":" + quote(screenName) + ",\"name\":" + quote(screenName) + "}";
	}

	private static String error(int code, String message) {
		return "{\"errors\":[{\"code\":" + code + ",\"message\":" + quote(message) + "}]}";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
