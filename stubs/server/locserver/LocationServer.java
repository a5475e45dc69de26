// Stand-in for the web location service GaodeLocationService calls (coordinate conversion and address
// query): listens on loopback and computes each answer from the request. The client finds it through the
// two URL templates the Pstore provider's location row holds (coordinate_conversion_url, address_query_url).
package locserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class LocationServer {
    /** The conversion moves a point by this much (longitude, latitude), as a datum shift would. */
    public static final double SHIFT_LNG = 0.0065, SHIFT_LAT = 0.0060;

    private final HttpServer http;

    private LocationServer(HttpServer http) {
        this.http = http;
    }

    /** port 0 picks a free one. */
    public static LocationServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/convert", ex -> reply(ex, convert(param(ex, "coords"))));
        http.createContext("/regeo", ex -> reply(ex, regeo(param(ex, "location"))));
        http.start();
        return new LocationServer(http);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Templates for the provider row: conversion takes "x1,y1;x2,y2", the address query longitude then latitude. */
    public String conversionUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + port() + "/convert?coords=%s";
    }

    public String addressUrl() {
        return "http://" + http.getAddress().getHostString() + ":" + port() + "/regeo?location=%s,%s";
    }

    public void stop() {
        http.stop(0);
    }

    /** "x,y;x,y" -> {"status":"0","result":[{"x":..,"y":..}]}, each point shifted; status "1" for a malformed list. */
    static String convert(String coords) {
        StringBuilder result = new StringBuilder();
        try {
            for (String pair : coords.split(";")) {
                String[] xy = pair.split(",");
                result.append(result.length() == 0 ? "" : ",").append(String.format(Locale.US, "{\"x\":\"%.6f\",\"y\":\"%.6f\"}",
                        Double.parseDouble(xy[0]) + SHIFT_LNG, Double.parseDouble(xy[1]) + SHIFT_LAT));
            }
        } catch (RuntimeException e) {
            return "{\"status\":\"1\",\"result\":[]}";
        }
        return "{\"status\":\"0\",\"result\":[" + result + "]}";
    }

    /** "lng,lat" -> one address named after the point's position. */
    static String regeo(String location) {
        String[] ll = location.split(",");
        double lng = Double.parseDouble(ll[0]), lat = Double.parseDouble(ll[1]);
        String address = String.format(Locale.US, "%.3f%s %.3f%s", Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lng), lng < 0 ? "W" : "E");
        return String.format(Locale.US, "{\"status\":\"0\",\"total\":\"1\",\"message\":\"ok\",\"result\":[{\"formatted_address\":\"%s\","
                + "\"business\":\"\",\"location\":{\"lng\":\"%s\",\"lat\":\"%s\"}}]}", address, ll[0], ll[1]);
    }

    private static String param(HttpExchange ex, String name) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            if (kv.startsWith(name + "=")) {
                return URLDecoder.decode(kv.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static void reply(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
