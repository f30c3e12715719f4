/*
 * Checks that getTorqueFilesLocation passes over a torquerecorder folder under /mnt whose numbered
 * folder holds no dashboard.dat and whose only dashboard.dat lies in an unnumbered folder.
 */
package org.soltetec.torquevideo.utils;

import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;

public class IOToolsTest {

  @Test
  public void recorderFolderWithoutANumberedTripHoldingDashboardIsNotTaken() throws IOException {
    File volume = new File("/mnt/torquevideo-iotools");
    File recorder = new File(volume, "torquerecorder");
    new File(recorder, "1700000000000").mkdirs();
    new File(recorder, "notatrip").mkdirs();
    new File(recorder, "notatrip/dashboard.dat").createNewFile();
    try {
      assertNotEquals(recorder, IOTools.getTorqueFilesLocation());
    } finally {
      try (Stream<Path> paths = Files.walk(volume.toPath())) {
        // Reverse path order deletes children before their parents, so each directory is empty
        // when its turn comes.
        paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
      }
    }
  }
}
