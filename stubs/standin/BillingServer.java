// Stand-in for the online billing server (POST /v4/getkb.jsp on 127.0.0.1): answers pings and charges nothing unless a test's own call sets it.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers every POST to /v4/getkb.jsp with the yuan it charged: 0 for a ping or while not
 * charging; the asked "fee=N" once setCharging(true) was called. Prints each request.
 */
public final class BillingServer implements HttpHandler {

	private final HttpServer server;

	private volatile boolean charging;

	public BillingServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/v4/getkb.jsp", this);
		server.start();
	}

	/** Only a test's own call may make the stand-in charge. */
	public void setCharging(boolean charging) {
		this.charging = charging;
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			body.write(b);
		}
		String request = body.toString("UTF-8");
		int charged = charging && request.startsWith("fee=") ? Integer.parseInt(request.substring(4).trim()) : 0;
		System.out.println("billing stand-in: " + exchange.getRequestMethod() + " [" + request + "] X-Online-Host="
				+ exchange.getRequestHeaders().getFirst("X-Online-Host") + " -> charged " + charged);
		byte[] answer = String.valueOf(charged).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		new BillingServer(Integer.parseInt(args[0]));
		System.out.println("billing stand-in on 127.0.0.1:" + args[0] + ", charging nothing");
	}
}
