/*
 * Stand-in for the FieldAnalyst estimate server, which can't be had here: a plain program that
 * takes the photo the app uploads (FieldAnalystUtils) and answers with values it derives from the
 * image's pixels. It is no face analysis: gender and age follow the colours, smile the brightness.
 * Start: java stubs/servers/EstimateServer.java [port]   (port 2396 by default)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;

public class EstimateServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2396;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/FieldAnalyst/api/v1/estimate_ga", exchange -> answer(exchange, true));
        server.createContext("/FieldAnalyst/api/v1/estimate_s", exchange -> answer(exchange, false));
        server.start();
        System.out.println("EstimateServer listening on 127.0.0.1:" + port);
    }

    static void answer(HttpExchange exchange, boolean genderAge) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        BufferedImage image = null;
        byte[] file = filePart(body);
        if (file != null) {
            try {
                image = ImageIO.read(new ByteArrayInputStream(file));
            } catch (IOException e) {
                image = null;
            }
        }
        if (image == null) {
            send(exchange, 400, "{\"status\":400,\"message\":\"no image\"}");
            return;
        }
        // Mean red, green and blue of the whole picture, each 0..255.
        double[] mean = new double[3];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                mean[0] += (rgb >> 16) & 0xff;
                mean[1] += (rgb >> 8) & 0xff;
                mean[2] += rgb & 0xff;
            }
        }
        int pixels = image.getWidth() * image.getHeight();
        for (int i = 0; i < 3; i++) {
            mean[i] /= pixels;
        }
        String json;
        if (genderAge) {
            int gender = mean[2] >= mean[0] ? 1 : 0;
            int age = 10 + (int) Math.round((mean[0] + mean[1] + mean[2]) / 3 / 255 * 70);
            json = "{\"status\":200,\"results\":{\"gender\":{\"value\":" + gender + "},\"age\":{\"value\":" + age + "}}}";
        } else {
            double smile = (0.299 * mean[0] + 0.587 * mean[1] + 0.114 * mean[2]) / 255;
            json = String.format(Locale.ROOT, "{\"status\":200,\"results\":{\"smile\":{\"result\":%.4f}}}", smile);
        }
        send(exchange, 200, json);
    }

    /** The bytes of the first multipart part, or the whole body when it is not multipart. */
    static byte[] filePart(byte[] body) {
        if (body.length < 2 || body[0] != '-' || body[1] != '-') {
            return body.length > 0 ? body : null;
        }
        int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (lineEnd < 0 || headersEnd < 0) {
            return null;
        }
        byte[] boundary = ("\r\n" + new String(body, 0, lineEnd, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        int end = indexOf(body, boundary, headersEnd + 4);
        return end < 0 ? null : Arrays.copyOfRange(body, headersEnd + 4, end);
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
