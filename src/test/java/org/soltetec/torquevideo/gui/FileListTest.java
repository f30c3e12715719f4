/*
 * Runs FileList against folders on disk. The sample trip must appear as one tile showing its date,
 * its size and a thumbnail read from its video. A numbered folder whose video is an empty file
 * must drop out of the list.
 */
package org.soltetec.torquevideo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.soltetec.torquevideo.SampleTrip.waitFor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.soltetec.torquevideo.SampleTrip;

public class FileListTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void tileShowsDateSizeAndThumbnailFromTheVideo() throws Exception {
    FileList list = new FileList();
    list.setRoot(SampleTrip.ROOT);
    assertEquals(1, list.getModel().getSize());
    FileList.VideoTile tile = tile(list);
    waitFor(20, "the thumbnail", () -> tile.imageLabel.getIcon() != null);
    // The trip folder is named 1700000000000, and the tile is expected to show that number as a
    // date and time in this pattern.
    String date = new SimpleDateFormat("dd-MM-yyy HH:mm:ss").format(new Date(1700000000000L));
    assertTrue(tile.details.getText().contains(date));
    // 73K is the size text expected for the sample trip.
    assertTrue(tile.details.getText().contains("73K"));
    BufferedImage thumbnail = (BufferedImage) ((ImageIcon) tile.imageLabel.getIcon()).getImage();
    assertEquals(150, thumbnail.getWidth());
    assertEquals(100, thumbnail.getHeight());
    // A frame of the sample's colour bars, not the blank placeholder
    assertTrue((thumbnail.getRGB(75, 20) & 0xffffff) != 0);
  }

  @Test
  public void tripWithoutUsableVideoLeavesTheList() throws Exception {
    File trip = folder.newFolder("1700000100000");
    new File(trip, "video.mp4").createNewFile();
    // This unnumbered, empty folder is expected not to be listed, so the count below is 1.
    folder.newFolder("notatrip");
    FileList list = new FileList();
    list.setRoot(folder.getRoot());
    assertEquals(1, list.getModel().getSize());
    tile(list);
    // The empty video.mp4 is expected to make the entry leave once its tile has been rendered.
    waitFor(10, "the trip to leave", () -> list.getModel().getSize() == 0);
  }

  private static FileList.VideoTile tile(FileList list) throws Exception {
    // The one-element array lets the lambda hand the renderer's component back. invokeAndWait runs
    // the lambda on the event thread and returns only after it has finished.
    FileList.VideoTile[] tile = new FileList.VideoTile[1];
    SwingUtilities.invokeAndWait(() -> tile[0] = (FileList.VideoTile) list.getCellRenderer()
        .getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false));
    return tile[0];
  }
}
