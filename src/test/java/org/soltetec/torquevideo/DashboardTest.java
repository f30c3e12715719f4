/*
 * Loads the sample trip's dashboard and checks two things. A GPS log line must move the map's
 * centre, and drawing with the map visible must change the frame's top band. Loading a
 * dashboard.dat must drop a widget whose pid key is missing and keep the widgets around it.
 */
package org.soltetec.torquevideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.jdesktop.swingx.JXMapKit;
import org.jdesktop.swingx.mapviewer.GeoPosition;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.soltetec.torquevideo.gui.EncoderOptions;
import org.soltetec.torquevideo.gui.Track;
import org.soltetec.torquevideo.widgets.Meter;
import org.soltetec.torquevideo.widgets.Readout;

public class DashboardTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void mapIsDrawnOverTheFrameCentredOnTheLogPosition() {
    Dashboard dashboard = SampleTrip.loadDashboard();
    LogReader log = new LogReader(new File(SampleTrip.TRIP, "pidlog.csv"), dashboard);
    // With GPS_POS, the line's latitude and longitude fields, 51.5 and -0.12, are what the map
    // centre is expected to show once the dashboard has ticked.
    log.setDashboardTime(dashboard, "1700000000000,51.500000,-0.120000,350.0,30.0,800,0.0,50.0,-10.00", LogReader.GPS_POS);
    dashboard.tick();
    GeoPosition centre = ((JXMapKit) dashboard.mapFrame.getContentPane().getComponent(0)).getCenterPosition();
    assertEquals(51.5, centre.getLatitude(), 1e-6);
    assertEquals(-0.12, centre.getLongitude(), 1e-6);

    dashboard.setMapSize(320, 240);
    BufferedImage without = draw(dashboard, false);
    BufferedImage with = draw(dashboard, true);
    // The mean colour difference over the top 100 rows must exceed 5 for the map to count as
    // drawn.
    assertTrue(SampleTrip.difference(with, without, new Rectangle(0, 0, 320, 100), false) > 5);
  }

  @Test
  public void loadSkipsAWidgetWithAMissingKeyAndKeepsTheRest() throws Exception {
    StringBuilder dat = new StringBuilder("width=480\nheight=360\ndpi=1.5\n");
    String[] classes = {"Meter", "Meter", "Digital"};
    for (int i = 0; i < 3; i++) {
      // Every widget gets the same keys, each with its index as a suffix, e.g. x0, scale0, class0.
      dat.append("x" + i + "=0\ny" + i + "=0\nscale" + i + "=1\nunit" + i + "=u\nlabel" + i + "=L\nmax" + i + "=10\nmin" + i + "=0\n");
      dat.append("class" + i + "=org.soltetec.recorder.widgets." + classes[i] + "\n");
      // Widget 1 gets no pid1, which is the missing key that load should skip it for.
      if (i != 1) {
        dat.append("pid" + i + "=" + (i + 1) + "\n");
      }
    }
    File file = folder.newFile("dashboard.dat");
    Files.write(file.toPath(), dat.toString().getBytes("UTF-8"));
    // Encoder.graphics is set before load, as SampleTrip.loadDashboard also does.
    Encoder.graphics = (Graphics2D) new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();
    Dashboard dashboard = new Dashboard();
    dashboard.load(file, new Encoder(new Track(SampleTrip.TRIP), new EncoderOptions()));
    // Only widgets 0 and 2 are expected to remain, in that order, with the Digital entry coming
    // out as a Readout.
    assertArrayEquals(new Object[] {Meter.class, Readout.class},
        Arrays.stream(dashboard.getDisplays()).map(Object::getClass).toArray());
    assertEquals(480, dashboard.getWidth());
  }

  private static BufferedImage draw(Dashboard dashboard, boolean map) {
    dashboard.setMapVisible(map);
    BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_3BYTE_BGR);
    Graphics2D g = image.createGraphics();
    // Draws into a fresh 320x240 image, so each call's picture holds only that draw.
    dashboard.doDraw(g, (Graphics2D) g.create());
    return image;
  }
}
