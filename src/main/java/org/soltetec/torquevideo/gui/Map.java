/*
 * Shows a tiled OpenStreetMap map with one arrow marker that turns to the current bearing.
 * setMapPosition and setBearing only record targets; each tick moves the shown position and
 * bearing part of the way toward them, moves the marker and recentres the map. createMap builds
 * the kit and a tile factory shared by every Map. The constructor then installs the arrow painter
 * as the main map's overlay, replacing the overlay createMap set.
 */
package org.soltetec.torquevideo.gui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;

import org.jdesktop.swingx.JXMapKit;
import org.jdesktop.swingx.JXMapViewer;
import org.jdesktop.swingx.mapviewer.DefaultTileFactory;
import org.jdesktop.swingx.mapviewer.GeoPosition;
import org.jdesktop.swingx.mapviewer.TileFactoryInfo;
import org.jdesktop.swingx.mapviewer.Waypoint;
import org.jdesktop.swingx.mapviewer.WaypointPainter;
import org.soltetec.torquevideo.Encoder;
import org.soltetec.torquevideo.gui.map.CustomOverlay;
import org.soltetec.torquevideo.utils.IOTools;

/**
 * Map screen that renders the map and the user marker on the map.
 */
public class Map {

  /**
   * Built on the first createMap call and reused, so every map shares one tile factory.
   */
  private static DefaultTileFactory tf = null;

  private static TileFactoryInfo info;

  private JXMapKit mapKit;

  private RotatableWaypoint waypoint;

  /**
   * Position and bearing currently shown, moved by tick toward the req* targets.
   */
  double tickLat = 0.0d;
  double tickLon = 0.0d;
  double tickBearing = 0.0d;
  /**
   * Each tick turns by the remaining bearing difference divided by this value; from 0 toward 90,
   * the first step is 10 degrees.
   */
  private double turnRate = 9.0d; // higher = slower to turn.

  private double reqLon = 0.0d;
  private double reqLat = 0.0d;
  private double reqBearing = 0.0d;

  public Map(JXMapKit mapKit) {
    this.mapKit = mapKit;
    waypoint = new RotatableWaypoint();
    Vector<Waypoint> waypoints = new Vector<Waypoint>();
    waypoints.add(waypoint);
    // The painter holds this one waypoint object, so the setPosition and setBearing calls in tick
    // change what it draws without registering it again.
    CustomOverlayPainter painter = new CustomOverlayPainter();
    painter.setWaypoints(new HashSet<Waypoint>(waypoints));
    mapKit.getMainMap().setOverlayPainter(painter);
  }

  public JXMapKit getMapKit() {
    return mapKit;
  }

  public static final Map createMap() {
    final JXMapKit mapKit = new JXMapKit();


    CustomOverlay overlay = new CustomOverlay(mapKit.getMainMap());
    overlay.setDensityPlot(false);

    mapKit.getMainMap().setOverlayPainter(overlay);


    if (tf == null) {
      // Create a TileFactoryInfo for OpenStreetMap
      info = new TileFactoryInfo(0, 16, 16,
              256, true, true, // tile size is 256 and x/y orientation is normal
              "http://tile.openstreetmap.org",
              "x", "y", "z") {
        public String getTileUrl(int x, int y, int zoom) {
          // The kit's zoom counts the opposite way from the tile server's, so kit zoom 9 requests
          // tiles at level 7 in the level/x/y.png path form.
          zoom = 16 - zoom;
          return baseURL + "/" + zoom + "/" + x + "/" + y + ".png";
        }

      };

      tf = new DefaultTileFactory(info);
    }

    mapKit.setTileFactory(tf);
    mapKit.setZoom(9);
    mapKit.getMiniMap().setZoom(15);
    mapKit.setBorder(BorderFactory.createEmptyBorder());


    return new Map(mapKit);
  }

  public void tick() {

    // Calc a guess of where we are right now

    double deltaLat = Math.abs(reqLat - tickLat);
    double deltaLon = Math.abs(reqLon - tickLon);
    // A gap above 2 in either coordinate, such as the first fix after starting at 0,0, is jumped
    // at once instead of animated.
    if (deltaLat > 2.0 || deltaLon > 2.0) {
      tickLon = reqLon;
      tickLat = reqLat;
      tickBearing = reqBearing;
    }
    // Otherwise each tick covers a tenth of the gap while the gap exceeds 0.0001. A latitude gap
    // of 0.001 closes by 0.0001; gaps of 0.0001 or less are left as they are.
    if (Math.abs(tickLat - reqLat) > 0.0001) {
      if (tickLat < reqLat) {
        tickLat = tickLat + deltaLat / 10;
      } else {
        tickLat = tickLat - deltaLat / 10;
      }
    }
    if (Math.abs(tickLon - reqLon) > 0.0001) {
      if (tickLon < reqLon) {
        tickLon = tickLon + deltaLon / 10;
      } else {
        tickLon = tickLon - deltaLon / 10;
      }
    }

    if (tickBearing != reqBearing) {
      double inverse = tickBearing - reqBearing;
      // Shifts the shown bearing by 360 when the two bearings differ by more than 180, so the turn
      // goes the short way round: 350 toward 10 is treated as -10 toward 10.
      if (inverse > 180) {
        tickBearing = tickBearing - 360;
      } else if (inverse < -180) {
        tickBearing = tickBearing + 360;
      }
      double bearingDiffToReq = Math.abs(tickBearing - reqBearing);
      if (bearingDiffToReq >= 1.0d) {
        if (tickBearing < reqBearing) {
          tickBearing = tickBearing + (bearingDiffToReq / turnRate);
        } else {
          tickBearing = tickBearing - (bearingDiffToReq / turnRate);
        }
      } else {
        tickBearing = reqBearing;
      }

    }


    GeoPosition pos = new GeoPosition(tickLat, tickLon);
    waypoint.setPosition(pos);
    waypoint.setBearing(tickBearing);
    // Recentring on every tick keeps the marker in the middle of the view.
    mapKit.setCenterPosition(pos);
    updateWaypoint();
  }


  public void setMapPosition(double latitude, double longitude) {

    reqLon = longitude;
    reqLat = latitude;


  }

  public void setBearing(double bearing) {
    reqBearing = bearing;
  }


  public void updateWaypoint() {
  }

  /**
   * Waypoint with a bearing in degrees, which the painter reads to rotate the arrow.
   */
  public class RotatableWaypoint extends Waypoint {

    private double bearing = 0.0d;

    public double getBearing() {
      return bearing;
    }

    public void setBearing(double bearing) {
      this.bearing = bearing;
    }
  }

  /**
   * Custom overlay to draw the marker on the map, rotated
   * according to the current bearing
   */
  public class CustomOverlayPainter extends WaypointPainter implements PropertyChangeListener {

    private BufferedImage arrow;

    public CustomOverlayPainter() {
      try {
        arrow = ImageIO.read(IOTools.load("resource:/arrow.png"));
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }

    /**
     * Rotates about the origin and draws the arrow centred on it, so the arrow turns about its own
     * middle. A bearing of 90 becomes about 1.5708 radians, a clockwise quarter turn on screen. If
     * arrow.png failed to load, nothing is drawn.
     */
    protected void paintWaypoint(Waypoint waypoint, JXMapViewer map, Graphics2D g) {
      if (arrow != null) {
        g.setRenderingHints(Encoder.rh);
        // degrees to radians
        g.rotate((((RotatableWaypoint) waypoint).getBearing()) * 0.0174532925, 0, 0);
        g.drawImage(arrow, -(arrow.getWidth() / 2), -(arrow.getHeight() / 2), null);
      }
    }

    /**
     * Any property change event it receives repaints the whole map kit.
     */
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
      mapKit.repaint();
    }
  }
}
