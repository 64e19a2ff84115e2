/*
 * Stand-in for the app maker's market servers, which cannot be had: the recommendation server,
 * the version/update server with its release download, the local-app update info server, the
 * topic and category lists, the image server and the suggestion socket server. It works from the
 * small data files in stubs/server/data (re-read on every request) and listens on 127.0.0.1 only:
 * HTTP on 18080, suggestions on 18081. Start it with `java stubs/server/MarketServer.java` from
 * the project folder; tests call MarketServer.start(dataDir) and MarketServer.stop().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class MarketServer {
	private static final int HTTP_PORT = 18080;
	private static final int SUGGEST_PORT = 18081;
	private static final String BASE = "http://127.0.0.1:" + HTTP_PORT;
	/** Suggestion connections served at once. */
	private static final Semaphore mConnections = new Semaphore(8);
	private static volatile File sDataDir;
	private static HttpServer sHttp;
	private static ServerSocket sSuggest;
	private static Thread sAccept;

	public static void main(String[] args) throws Exception {
		start(new File("stubs/server/data"));
		Thread.currentThread().join();
	}

	/** Starts both listeners, or only switches the data folder when they already run. */
	public static synchronized void start(File aDataDir) {
		sDataDir = aDataDir;
		if (sHttp != null) {
			return;
		}
		InetAddress lo = InetAddress.getLoopbackAddress();
		try {
			sSuggest = new ServerSocket(SUGGEST_PORT, 50, lo);
			sHttp = HttpServer.create(new InetSocketAddress(lo, HTTP_PORT), 50);
		} catch (IOException e) {
			stop();
			throw new UncheckedIOException(e);
		}
		sHttp.setExecutor(Executors.newFixedThreadPool(4, r -> daemon(r, "market-http")));
		sHttp.createContext("/", MarketServer::handle);
		sHttp.start();
		ServerSocket s = sSuggest;
		sAccept = daemon(() -> accept(s), "market-suggest");
		sAccept.start();
	}

	/** Closes both listeners and waits until the suggestion port is let go. */
	public static synchronized void stop() {
		if (sHttp != null) {
			sHttp.stop(0);
			((ExecutorService) sHttp.getExecutor()).shutdownNow();
			sHttp = null;
		}
		if (sSuggest != null) {
			try {
				sSuggest.close();
			} catch (IOException e) {
			}
			sSuggest = null;
		}
		if (sAccept != null) {
			try {
				sAccept.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			sAccept = null;
		}
	}

	private static Thread daemon(Runnable aTask, String aName) {
		Thread t = new Thread(aTask, aName);
		t.setDaemon(true);
		return t;
	}

	private static File data(String aName) {
		return new File(sDataDir, aName);
	}

	/** The lines of a data file split at '|', without blank and '#' lines. */
	private static List<String[]> rows(String aName) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(data(aName).toPath(), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.trim().split("\\|", -1));
			}
		}
		return rows;
	}

	private static Properties release() throws IOException {
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(data("release.properties").toPath(), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return p;
	}

	private static void handle(HttpExchange aEx) throws IOException {
		try {
			String path = aEx.getRequestURI().getPath();
			String body = new String(aEx.getRequestBody().readNBytes(1 << 20), StandardCharsets.UTF_8);
			if (path.equals("/recommend")) {
				ByteArrayOutputStream gz = new ByteArrayOutputStream();
				try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
					out.write(recommend(body).getBytes(StandardCharsets.UTF_8));
				}
				aEx.getResponseHeaders().set("Content-Encoding", "gzip");
				send(aEx, 200, "text/xml; charset=utf-8", gz.toByteArray());
			} else if (path.equals("/update")) {
				send(aEx, 200, "text/plain; charset=utf-8", version().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/localapps")) {
				send(aEx, 200, "application/json; charset=utf-8", localApps(body).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/zhuanti") || path.equals("/firstcls")) {
				String xml = path.equals("/zhuanti") ? records("topics.txt", false) : records("categories.txt", true);
				send(aEx, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/")) {
				send(aEx, 200, "image/png", png(path));
			} else if (path.equals("/download/" + release().getProperty("file"))) {
				send(aEx, 200, "application/vnd.android.package-archive",
						Files.readAllBytes(data(release().getProperty("file")).toPath()));
			} else {
				send(aEx, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(aEx, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			aEx.close();
		}
	}

	/** Answers with a Content-Length, which the app's download code needs. */
	private static void send(HttpExchange aEx, int aStatus, String aType, byte[] aBody) throws IOException {
		aEx.getResponseHeaders().set("Content-Type", aType);
		aEx.sendResponseHeaders(aStatus, aBody.length == 0 ? -1 : aBody.length);
		aEx.getResponseBody().write(aBody);
	}

	/** The value of one field of a form body, or "". */
	private static String field(String aBody, String aName) {
		for (String pair : aBody.split("&")) {
			if (pair.startsWith(aName + "=")) {
				return pair.substring(aName.length() + 1);
			}
		}
		return "";
	}

	/** Catalogue apps whose packages were not posted, each under its recommtype group. */
	private static String recommend(String aBody) throws IOException {
		Set<String> installed = new HashSet<String>();
		for (String pkg : field(aBody, "packname").split("#")) {
			installed.add(pkg.endsWith(",") ? pkg.substring(0, pkg.length() - 1) : pkg);
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Records>");
		for (String[] app : rows("apps.txt")) {
			if (!installed.contains(app[1])) {
				sb.append("<Record>").append(el("softid", app[0])).append(el("name", app[2]))
						.append(el("price", app[5])).append(el("downloadTime", app[6]))
						.append(el("abstract", app[10])).append(el("goodrate", app[7]))
						.append(el("image", BASE + "/img/" + app[9])).append(el("recommtype", app[8]))
						.append("</Record>");
			}
		}
		return sb.append("</Records>").toString();
	}

	/** action|||tip|||download url|||release date|||version name|||version code|||release note */
	private static String version() throws IOException {
		Properties p = release();
		return String.join("|||", p.getProperty("action"), p.getProperty("tip"),
				BASE + "/download/" + p.getProperty("file"), p.getProperty("date"),
				p.getProperty("versionName"), p.getProperty("versionCode"), p.getProperty("note"));
	}

	/** One object per posted "package,version#" the catalogue knows; version is "" when equal. */
	private static String localApps(String aBody) throws IOException {
		List<String[]> apps = rows("apps.txt");
		StringBuilder sb = new StringBuilder("[");
		for (String entry : aBody.split("#")) {
			int comma = entry.indexOf(',');
			String pkg = comma < 0 ? entry : entry.substring(0, comma);
			String ver = comma < 0 ? "" : entry.substring(comma + 1);
			for (String[] app : apps) {
				if (app[1].equals(pkg)) {
					sb.append(sb.length() > 1 ? "," : "").append("{\"packagename\":").append(json(pkg))
							.append(",\"version\":").append(json(app[3].equals(ver) ? "" : app[3]))
							.append(",\"size\":").append(json(app[4]))
							.append(",\"appid\":").append(json(app[0])).append('}');
					break;
				}
			}
		}
		return sb.append(']').toString();
	}

	/** Topic or category Records: iurl, ti and url (for a category, ti and url are its name). */
	private static String records(String aFile, boolean aCategory) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Records>");
		for (String[] r : rows(aFile)) {
			sb.append("<Record>").append(el("iurl", BASE + "/img/" + r[aCategory ? 1 : 2]))
					.append(el("ti", r[0])).append(el("url", r[aCategory ? 0 : 1])).append("</Record>");
		}
		return sb.append("</Records>").toString();
	}

	private static String el(String aTag, String aText) {
		String t = aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + aTag + ">" + t + "</" + aTag + ">";
	}

	private static String json(String aText) {
		return "\"" + aText.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** A 48x48 PNG of one colour, taken from the path. */
	private static byte[] png(String aPath) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = aPath.hashCode() | 0x404040;
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void accept(ServerSocket aSocket) {
		while (!aSocket.isClosed()) {
			try {
				Socket client = aSocket.accept();
				if (mConnections.tryAcquire()) {
					daemon(() -> suggest(client), "market-suggest-conn").start();
				} else {
					client.close();
				}
			} catch (IOException e) {
				// closed by stop
			}
		}
	}

	/**
	 * One request: int32 length (12 + keyword bytes), int32 type (1), int32 most results, keyword.
	 * The answer: int32 length counting itself, then the suggestions joined by "||||" in UTF-8.
	 */
	private static void suggest(Socket aClient) {
		try (Socket s = aClient) {
			s.setSoTimeout(5000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			int length = in.readInt();
			int type = in.readInt();
			int max = Math.min(in.readInt(), 50);
			if (length < 12 || length > 12 + 1024) {
				return;
			}
			byte[] kw = new byte[length - 12];
			in.readFully(kw);
			String keyword = new String(kw, StandardCharsets.UTF_8).trim().toLowerCase();
			Set<String> found = new LinkedHashSet<String>();
			if (type == 1 && !keyword.isEmpty()) {
				List<String[]> apps = rows("apps.txt");
				for (String[] app : apps) {
					if (app[2].toLowerCase().startsWith(keyword)) {
						found.add(app[2]);
					}
				}
				for (String[] app : apps) {
					for (String word : app[2].toLowerCase().split(" ")) {
						if (word.startsWith(keyword)) {
							found.add(word);
						}
					}
				}
			}
			List<String> list = new ArrayList<String>(found);
			byte[] body = String.join("||||", list.subList(0, Math.max(0, Math.min(max, list.size()))))
					.getBytes(StandardCharsets.UTF_8);
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeInt(4 + body.length);
			out.write(body);
			out.flush();
		} catch (IOException e) {
			// a broken or slow client only loses its own answer
		} finally {
			mConnections.release();
		}
	}
}
