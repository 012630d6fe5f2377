// Stand-in for the two outside hosts that ContentActivity calls, which can't be had here:
// www.google.com, whose "/" answers 200 for the connection check, and maps.googleapis.com's
// geocode service, which answers /maps/api/geocode/json?latlng=LAT,LNG with the formatted_address
// of the nearest place in its own small table, or a non-OK status for a latlng it cannot read.
// Both are asked over https, so the stub serves TLS with the key and certificate of the standard
// javax.net.ssl.keyStore settings (see README), on 127.0.0.1 and 127.0.0.2 (src/test/hosts).
// Run alone: java stubs/GeoHostStub.java [port]   (443 by default, as the URLs give none)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

/**
 * Serves a fixed "OK" page and reverse geocoding over TLS, naming whichever of five fixed places
 * lies nearest the given latlng.
 */
public class GeoHostStub {

  /** Address, latitude, longitude. */
  static final Object[][] PLACES = {
      {"Champ de Mars, 5 Avenue Anatole France, 75007 Paris, France", 48.8584, 2.2945},
      {"Westminster, London SW1A 0AA, United Kingdom", 51.4995, -0.1248},
      {"Piazza del Colosseo, 1, 00184 Roma RM, Italy", 41.8902, 12.4922},
      {"Liberty Island, New York, NY 10004, USA", 40.6892, -74.0445},
      {"Bennelong Point, Sydney NSW 2000, Australia", -33.8568, 151.2153},
  };

  /** Serves both hosts' answers over TLS on address:port, with the default SSLContext's key. */
  public static HttpServer start(String address, int port)
      throws IOException, GeneralSecurityException {
    HttpsServer server = HttpsServer.create(new InetSocketAddress(address, port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
    server.createContext("/", exchange -> reply(exchange, "text/html", "OK"));
    server.createContext("/maps/api/geocode/json", exchange ->
        reply(exchange, "application/json", geocode(exchange.getRequestURI().getRawQuery())));
    server.start();
    return server;
  }

  static String geocode(String query) {
    double[] latlng = readLatLng(query);
    if (latlng == null) {
      return "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
    }
    Object[] nearest = null;
    double best = Double.MAX_VALUE;
    for (Object[] place : PLACES) {
      double dLat = (Double) place[1] - latlng[0];
      double dLng = ((Double) place[2] - latlng[1]) * Math.cos(Math.toRadians(latlng[0]));
      double distance = dLat * dLat + dLng * dLng;
      if (distance < best) {
        best = distance;
        nearest = place;
      }
    }
    // The Geocoding API gives results with address components, geometry, place id and types, often
    // several; this stub gives one, holding only formatted_address.
    return "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + nearest[0] + "\"}]}";
  }

  static double[] readLatLng(String query) {
    if (query == null) return null;
    // Any key parameter is skipped, whereas the Geocoding API answers REQUEST_DENIED without a
    // valid key.
    for (String pair : query.split("&")) {
      if (!pair.startsWith("latlng=")) continue;
      String[] parts = pair.substring(7).split(",");
      try {
        double lat = Double.parseDouble(parts[0]);
        double lng = Double.parseDouble(parts[1]);
        if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) return new double[] {lat, lng};
      } catch (RuntimeException e) {
        return null;
      }
    }
    return null;
  }

  static void reply(HttpExchange exchange, String type, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
    start("127.0.0.1", port);
    start("127.0.0.2", port);
    System.out.println("GeoHostStub answering on 127.0.0.1 and 127.0.0.2, port " + port);
  }
}
