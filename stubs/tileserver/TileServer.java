/*
 * Stand-in for the map tile server, which renders map tiles on the network. It answers on a
 * loopback port, as the HTTP proxy the program's JVM is pointed at, every request for
 * /<zoom>/<x>/<y>.png with a plain 256x256 PNG tile drawn for that zoom, x and y: a pale ground,
 * its border and its address.
 *
 * Start: java stubs/tileserver/TileServer.java [port]   (port 8089 if none is given)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TileServer {

  private static final Pattern TILE = Pattern.compile(".*/(\\d+)/(\\d+)/(\\d+)\\.png$");

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", TileServer::answer);
    server.start();
    System.out.println("Tile stand-in on 127.0.0.1:" + port);
  }

  private static void answer(HttpExchange exchange) throws IOException {
    Matcher m = TILE.matcher(exchange.getRequestURI().getPath());
    if (!m.matches()) {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
      return;
    }
    int zoom = Integer.parseInt(m.group(1));
    int x = Integer.parseInt(m.group(2));
    int y = Integer.parseInt(m.group(3));
    byte[] png = tile(zoom, x, y);
    exchange.getResponseHeaders().set("Content-Type", "image/png");
    exchange.sendResponseHeaders(200, png.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(png);
    }
  }

  static byte[] tile(int zoom, int x, int y) throws IOException {
    BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    // Neighbouring tiles get slightly different grounds so the tiling shows
    g.setColor(new Color(225 + (x + y) % 2 * 15, 235, 215 + zoom % 3 * 10));
    g.fillRect(0, 0, 256, 256);
    g.setColor(Color.GRAY);
    g.drawRect(0, 0, 255, 255);
    g.setColor(Color.DARK_GRAY);
    g.drawString(zoom + "/" + x + "/" + y, 8, 20);
    g.dispose();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ImageIO.write(image, "png", bytes);
    return bytes.toByteArray();
  }
}
