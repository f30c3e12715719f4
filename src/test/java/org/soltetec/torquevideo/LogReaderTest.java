package org.soltetec.torquevideo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.soltetec.torquevideo.widgets.Display;

public class LogReaderTest {

  private static final File LOG = new File(SampleTrip.TRIP, "pidlog.csv");
  // The sample's log spans 6000 ms, one line each 100 ms, RPM rising evenly from 800 by 5200
  private static final float RPM_PER_LINE = 5200 / 60f;

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final Dashboard dashboard = SampleTrip.loadDashboard();
  private final Display[] displays = dashboard.getDisplays();

  private static float rpmAt(int time) {
    return 800 + 5200 * time / 6000f;
  }

  @Test
  public void seekWalksForwardToTheFirstSampleAtOrAfterTheTime() {
    // An estimate that falls short of the time walks forward from there
    new LogReader(LOG, dashboard).setDashboardTime(dashboard, 3000, 12000, 0);
    assertEquals(rpmAt(3000), displays[0].getValue(), 0.5f);
    // An estimate that overshoots restarts earlier and walks forward
    new LogReader(LOG, dashboard).setDashboardTime(dashboard, 3000, 4500, 0);
    assertEquals(rpmAt(3000), displays[0].getValue(), 0.5f);
  }

  @Test
  public void playbackKeepsEachTypeNearItsOwnTimeThroughTheCaches() {
    LogReader log = new LogReader(LOG, dashboard);
    // The sample's video lasts 3000 ms, the time the encoder's estimates are made from
    for (int time = 0; time <= 3000; time += 120) {
      // As the encoder asks each step: bearing, position, then the sensors
      log.setDashboardTime(dashboard, time, 3000, LogReader.GPS_BEARING);
      log.setDashboardTime(dashboard, time, 3000, LogReader.GPS_POS);
      log.setDashboardTime(dashboard, time, 3000, 0);
      assertEquals("at " + time, rpmAt(time), displays[0].getValue(), RPM_PER_LINE * 1.1f);
    }
  }

  @Test
  public void shortLogLabelsTheDisplaysButLeavesTheirValues() throws Exception {
    File log = folder.newFile("pidlog.csv");
    Files.write(log.toPath(), "Time,Lat,Lon,Bearing,Alt,Revs(rpm)\n1700000000000,51.5,-0.12,0,30,900\n".getBytes());
    new LogReader(log, dashboard).setDashboardTime(dashboard, 0, 1000, 0);
    assertEquals("Revs", displays[0].getLabel());
    assertEquals("rpm", displays[0].getUnit());
    assertEquals(Float.MIN_VALUE, displays[0].getValue(), 0f);
  }

  @Test
  public void nonNumericOrEmptyValueLeavesItsDisplayAndTheOthersUpdate() {
    LogReader log = new LogReader(LOG, dashboard);
    log.setDashboardTime(dashboard, "1700000000000,51.5,-0.12,350.0,30.0,900,abc,40.0,5.0", 0);
    assertEquals(900f, displays[0].getValue(), 0f);
    assertEquals(Float.MIN_VALUE, displays[1].getValue(), 0f);
    assertEquals(40f, displays[2].getValue(), 0f);
    assertEquals(5f, displays[3].getValue(), 0f);
    // An empty field keeps the later columns on their own displays
    log.setDashboardTime(dashboard, "1700000000100,51.5,-0.12,350.0,30.0,910,,41.0,6.0", 0);
    assertEquals(910f, displays[0].getValue(), 0f);
    assertEquals(41f, displays[2].getValue(), 0f);
    assertEquals(6f, displays[3].getValue(), 0f);
  }
}
