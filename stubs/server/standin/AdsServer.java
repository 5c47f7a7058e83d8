// Stand-in for the ads server behind Constants.COMMERCIALS_URL (out of reach here): serves
// ads/ads_all.json, built from APPS below, and the placeholder banners of stubs/ads/ it lists, on
// 127.0.0.1. Point the app at it with -Dhypnotizer.ads.url=<url>.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdsServer {
    /** name, link, banner files in stubs/ads/ */
    public static final String[][] APPS = {
            {"Hypnotizer", "market://details?id=com.melsavel.hypnotizer", "hypnotizer.png"},
            {"Colour Mixer", "market://details?id=example.colour.mixer", "colour_mixer_1.png", "colour_mixer_2.png"},
            {"Sleep Timer", "market://details?id=example.sleep.timer", "sleep_timer.png"},
    };
    public static final File DIR = new File("stubs/ads");

    /** What ads_all.json answers (test hook). */
    public enum Answer { APPS, EMPTY, SERVER_ERROR }
    public volatile Answer answer = Answer.APPS;

    private static AdsServer shared;
    private HttpServer server;
    public String url;

    /** One server per class loader (Robolectric sandbox), named by the property Constants reads. */
    public static synchronized AdsServer shared() throws IOException {
        if (shared == null) {
            shared = new AdsServer();
            shared.start();
            System.setProperty("hypnotizer.ads.url", shared.url);
        }
        return shared;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/ads/ads_all.json", this::list);
        server.createContext("/ads/images/", this::image);
        server.start();
    }

    private void list(HttpExchange ex) throws IOException {
        if (answer == Answer.SERVER_ERROR) {
            send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder json = new StringBuilder("{\"apps\":[");
        for (int i = 0; answer == Answer.APPS && i < APPS.length; i++) {
            String[] app = APPS[i];
            json.append(i > 0 ? "," : "").append("{\"name\":\"").append(app[0])
                    .append("\",\"link\":\"").append(app[1]).append("\",\"images\":[");
            for (int j = 2; j < app.length; j++) {
                json.append(j > 2 ? "," : "").append("{\"url\":\"").append(url).append("ads/images/")
                        .append(app[j]).append("\"}");
            }
            json.append("]}");
        }
        send(ex, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange ex) throws IOException {
        File file = new File(DIR, ex.getRequestURI().getPath().substring("/ads/images/".length()));
        if (file.isFile()) {
            send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
