package org.soltetec.torquevideo.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MapTest {

  @Test
  public void tickMovesTowardThePositionAndTurnsTheShortWay() {
    Map map = Map.createMap();
    map.setMapPosition(51.5, -0.12);
    map.setBearing(350);
    map.tick();
    // A first fix far from 0,0 is jumped to, bearing included
    assertEquals(51.5, map.tickLat, 1e-9);
    assertEquals(350, map.tickBearing, 1e-9);
    assertEquals(51.5, map.getMapKit().getCenterPosition().getLatitude(), 1e-6);
    assertEquals(-0.12, map.getMapKit().getCenterPosition().getLongitude(), 1e-6);

    map.setMapPosition(51.51, -0.12);
    map.setBearing(10);
    map.tick();
    assertEquals(51.501, map.tickLat, 1e-9);
    // 350 toward 10 turns through north by a ninth of the 20 degrees left
    assertEquals(-10 + 20 / 9.0, map.tickBearing, 1e-9);
  }
}
