// Stand-in for the app's remote web service (JsonPostTask.DEFAULT_SERVICE_URL), which cannot be
// reached from here: a local HTTP endpoint on 127.0.0.1 that accepts the app's JSON posts
// (sendStats, sendErrorReport, sendCommandOutput), keeps what it received and answers with JSON.
// Point the pref "serviceurl" at getUrl() to use it. It does not answer the licence check.
package servicestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The local service: started on a free port by the constructor. */
public final class StatsServiceStub {

	/** One post the service received: its path (e.g. "/sendStats") and its body. */
	public static final class Post {
		public final String path;
		public final String body;

		Post(String path, String body) {
			this.path = path;
			this.body = body;
		}
	}

	private final HttpServer server;
	private final List<Post> posts = new ArrayList<Post>();

	public StatsServiceStub() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				receive(exchange);
			}
		});
		server.start();
	}

	/** @return the service address to store in the pref "serviceurl" */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Waits until at least count posts were received or the time is up.
	 *
	 * @return the posts received so far, oldest first
	 */
	public synchronized List<Post> awaitPosts(int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		for (long left = timeoutMillis; posts.size() < count && left > 0; left = end - System.currentTimeMillis()) {
			wait(left);
		}
		return new ArrayList<Post>(posts);
	}

	/** Stops the service once the answers under way are sent (at most a second). */
	public void stop() {
		server.stop(1);
	}

	private void receive(HttpExchange exchange) throws IOException {
		String answer;
		int status;
		if (exchange.getRequestMethod().equals("POST")) {
			Post post = new Post(exchange.getRequestURI().getPath(), readBody(exchange.getRequestBody()));
			int count;
			synchronized (this) {
				posts.add(post);
				count = posts.size();
				notifyAll();
			}
			status = 200;
			answer = "{\"path\":\"" + post.path + "\",\"received\":" + post.body.length() + ",\"posts\":" + count + "}";
		} else {
			status = 405;
			answer = "{\"error\":\"POST only\"}";
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
