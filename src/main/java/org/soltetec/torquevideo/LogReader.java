/*
 * Finds and shows the logged sample nearest a requested playback time in a comma-separated log
 * whose first five columns are timestamp, two coordinates, bearing and altitude, followed by one
 * column per sensor. The constructor records the file size and calls parseLog, which labels the
 * dashboard displays from the header and takes the first sample's timestamp as startTime.
 * setDashboardTime(int...) needs both to turn a time into a byte offset. It seeks to that offset,
 * walks to a line near the requested time and passes it to setDashboardTime(String...), which
 * feeds the map, the bearing or the sensor displays. Each of the three call types keeps its own
 * last matched time and seek offset.
 */
package org.soltetec.torquevideo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.soltetec.torquevideo.widgets.Display;

/**
 * Reads torque log files and positions the dashboard with the required
 * data.
 */
public class LogReader {


  private File logFile;

  private long startTime;
  private long filesize;

  private DataInputStream dataStream;
  private FileInputStream fileStream;


  /**
   * Type codes for setDashboardTime; any other value selects the sensor displays.
   */
  public static final int GPS_POS = 1;
  public static final int GPS_BEARING = 2;

  /**
   * Cache for sensor lookups: the last matched log time relative to startTime, and a byte offset
   * to resume from. A seek offset of 0 means nothing is cached yet.
   */
  private long lastSensorPosition;
  private long lastSensorSeekPos;
  private int lineLength;

  /**
   * The same pair of cache values for GPS_POS lookups.
   */
  private long lastGPSPosition;
  private long lastGPSSeekPos;

  /**
   * The same pair of cache values for GPS_BEARING lookups.
   */
  private long lastBearingPosition;
  private long lastBearingSeekPos;

  /**
   * Added to the requested time once for GPS_POS lookups and twice for GPS_BEARING lookups, in the
   * log's own time units.
   */
  public int gpsDelay = 1000;


  private Vector<String> extraData = new Vector<String>();


  /**
   * Rudimentary logfile read.
   *
   * @param logFile
   * @param dashboard
   */
  public LogReader(File logFile, Dashboard dashboard) {
    this.logFile = logFile;

    // Kept for the proportional offset estimate in setDashboardTime; it is not refreshed if the
    // file grows later.
    filesize = this.logFile.length();

    // Read in the basics of the log file so that we
    // get a proper guage on how much in the file there is, and
    // when it starts.
    parseLog(logFile, dashboard);


  }


  /**
   * Updates the dashboard to show the entry in the data log for the supplied time.
   *
   * @param dashboard
   * @param currentTime time into the log
   */
  public void setDashboardTime(Dashboard dashboard, int currentTime, int maxTime, int type) {

    long lastPosition = lastSensorPosition;
    long lastSeekPos = lastSensorSeekPos;


    if (type == GPS_POS) {
      currentTime = (currentTime + (1 * gpsDelay));
      lastPosition = lastGPSPosition;
      lastSeekPos = lastGPSSeekPos;
    } else if (type == GPS_BEARING) {
      currentTime = (currentTime + (2 * gpsDelay));
      lastPosition = lastBearingPosition;
      lastSeekPos = lastBearingSeekPos;
    }


    int linesRead = 0;

    long newLastPosition = 0;
    long newLastSeekPos = 0;
    long newBytesRead = 0;

    // Assumes samples are spread evenly through the file. For example, a 1,000,000-byte log with
    // maxTime 100,000 and currentTime 25,000 gives an estimate of byte 250,000.
    long guessedPosition = (int) (((double) filesize / (double) maxTime) * currentTime);


    try {

      // Logs under 200 bytes are not searched: the method returns before opening a stream and the
      // dashboard keeps its values.
      if (logFile.length() < 200) {
        return;
      }

      fileStream = new FileInputStream(logFile);
      dataStream = new DataInputStream(fileStream);

      // The cached offset is reused only when the target is 1 to 299 units after the last matched
      // time, as in steady forward playback. Jumps back or far forward use the proportional
      // estimate instead.
      if (currentTime - lastPosition > 0 && currentTime - lastPosition < 300 && lastSeekPos != 0) {
        // Move forward from the last known position
        guessedPosition = lastSeekPos;
        dataStream.skip(guessedPosition);
      } else {
        dataStream.skip(guessedPosition);
      }

      // Skip to the start of the next full line
      String line = null;
      boolean eof = false;
      int c;
      // The seek usually lands mid-line, so bytes are discarded up to the next newline (10). At
      // end of file the loop stops, readLine returns null and the exception from using that null
      // is caught below, which leaves every cache unchanged.
      while ((c = dataStream.read()) != 10 && !eof) {
        if (c == -1) {
          eof = true;
        }
      }
      line = dataStream.readLine();
      if (lineLength == 0) {// Always find a line length...
        lineLength = line.length();
      }


      int index = line.indexOf(',');
      String time = line.substring(0, index);
      // The timestamp column, made relative to the first sample so that it is comparable with
      // currentTime.
      long currentPointer = Long.parseLong(time) - startTime;


      // A line within 110 units of the target is used as it stands; otherwise the search moves
      // forward or restarts from an earlier point.
      if (Math.abs(currentPointer - currentTime) >= 110) {

        if (currentPointer - currentTime < 0) {

          // Reads forward until a line's time reaches or passes the target, so the sample shown is
          // the first one at or after it.
          while ((currentTime - currentPointer) > 0) {
            // Move forward until we reach the requested time
            line = dataStream.readLine();
            newBytesRead = newBytesRead + line.length();
            index = line.indexOf(',');
            time = line.substring(0, index);
            currentPointer = Long.parseLong(time) - startTime;
          }

          setDashboardTime(dashboard, line, type);

          newLastPosition = currentPointer;
          // newBytesRead counts only line text. It leaves out terminators, the partial line and
          // the first full line, so this offset falls behind the end of the line just shown and
          // the next forward search can start from it.
          newLastSeekPos = guessedPosition + newBytesRead - 2;

        } else {

          try {
            fileStream.close();
          } catch (Throwable e) {
            // ignore
          }
          fileStream = new FileInputStream(logFile);
          dataStream = new DataInputStream(fileStream);

          // Restarts from about 71% of the first estimate, so that it lands before the target when
          // the estimate overshot. For example, 250,000 becomes 178,571.
          double guess2 = guessedPosition / 1.4;

          dataStream.skip((long) guess2);


          // Counts the bytes up to the next newline, so that the cached offset below is measured
          // from guess2.
          while (dataStream.read() != 10) {
            newBytesRead++;
          }
          // Nothing is read yet from the new start, so the walk reads at least one line there.
          currentPointer = -1;

          while ((currentTime - currentPointer) > 0) {
            // Move forward until we reach the requested time
            line = dataStream.readLine();
            linesRead++;
            newBytesRead = newBytesRead + line.length();
            index = line.indexOf(',');
            time = line.substring(0, index);
            currentPointer = Long.parseLong(time) - startTime;
          }

          setDashboardTime(dashboard, line, type);

          newLastPosition = currentPointer;
          newLastSeekPos = (long) guess2 + newBytesRead - 2;

        }


      } else {
        // We hit the right place first time
        setDashboardTime(dashboard, line, type);
        newLastPosition = currentPointer;
        // The offset used the next time this type asks for a slightly later time.
        newLastSeekPos = guessedPosition + line.length() - 2;
      }


      // Stores the result in the cache pair that belongs to the call type, so map, bearing and
      // sensor lookups at their different shifted times do not overwrite each other.
      if (type == GPS_POS) {
        lastGPSPosition = newLastPosition;
        lastGPSSeekPos = newLastSeekPos;
      } else if (type == GPS_BEARING) {
        lastBearingPosition = newLastPosition;
        lastBearingSeekPos = newLastSeekPos;
      } else {
        lastSensorPosition = newLastPosition;
        lastSensorSeekPos = newLastSeekPos;
      }


    } catch (Throwable t) {
      // Any failure, including a malformed line or end of file, is logged and the dashboard keeps
      // its previous values.
      Log.e(getClass().getName(), t.getMessage(), t);
    }

    try {
      // Runs after both success and a caught failure; the early return for short files skips it.
      fileStream.close();
    } catch (Throwable e) {
      // ignore
    }

  }


  /**
   * Splits one log line at its commas. GPS_POS sends the two coordinates to the map and
   * GPS_BEARING sends the bearing. Any other type writes sensor column i, counted after the five
   * fixed columns, to display i, the same index parseLog used for that column's label. The bearing
   * is parsed for every type, so a non-numeric bearing throws to the caller.
   */
  public void setDashboardTime(Dashboard dashboard, String line, int type) {

    Display[] displays = dashboard.getDisplays();
    // An empty field becomes a blank token, so each later column keeps its display index
    StringTokenizer strtok = new StringTokenizer(line.replaceAll(",(?=,)", ", "), ",", false);

    strtok.nextToken(); // time
    float latitude = Float.parseFloat(strtok.nextToken());
    float longitude = Float.parseFloat(strtok.nextToken());
    String bearingText = strtok.nextToken();
    strtok.nextToken(); // altitude
    Double bearing = Double.parseDouble(bearingText);

    extraData.clear();

    if (type == GPS_POS) {

      dashboard.setMapPosition(latitude, longitude);
      return;
    } else if (type == GPS_BEARING) {
      dashboard.setBearingDouble(bearing);
      return;
    }

    extraData.clear();
    int column = 0;
    while (strtok.hasMoreElements()) {
      String token = strtok.nextToken();
      try {
        Float f = Float.parseFloat(token);
        // A non-numeric value, or a column with no matching display, throws here. It is logged and
        // the loop moves to the next column, so later displays still update.
        displays[column].setValue(f, System.currentTimeMillis());
      } catch (Throwable t2) {
        Log.e("TorqueRecorder", t2.getMessage() + "  " + token, t2);
      }
      column++;
    }
  }


  /**
   * Read the header of the log file, and pre-populate the display screens.
   *
   * @param logFile
   * @param dashboard
   */
  public final void parseLog(File logFile, Dashboard dashboard) {

    // Scans lines in order: a line starting with "Time" is the header and any other line is a data
    // sample. Reading stops after the second sample, so only the start of a large log is read.
    try {
      FileInputStream fileStream = new FileInputStream(logFile);
      DataInputStream dataStream = new DataInputStream(fileStream);
      Vector<String> labels = new Vector<String>();
      Vector<String> units = new Vector<String>();
      Vector<String> line = new Vector<String>();
      int linesRead = 0;

      String s;
      while ((s = dataStream.readLine()) != null) {

        if (s.startsWith("Time")) {
          StringTokenizer strtok = new StringTokenizer(s, ",", false);
          // Remove the time, position, bearing and altitude columns.
          strtok.nextToken();
          strtok.nextToken();
          strtok.nextToken();
          strtok.nextToken();
          strtok.nextToken();
          int column = 0;
          while (strtok.hasMoreElements()) {
            String label = strtok.nextToken();
            String unit = null;
            // Splits a unit out of parentheses: "Engine RPM(rpm)" gives label "Engine RPM" and
            // unit "rpm". The label ends at the first "(", and the unit lies between the last "("
            // and the last ")". A label without both parentheses keeps a null unit.
            if (label.contains("(") && label.contains(")")) {
              unit = label.substring(label.lastIndexOf("(") + 1, label.lastIndexOf(")"));
              label = label.substring(0, label.indexOf("("));
            }
            Display[] displays = dashboard.getDisplays();
            labels.add(label);
            units.add(unit);
            // Columns beyond the number of displays are still collected but get no display.
            if (column < displays.length) {
              displays[column].setLabel(label);
              displays[column].setUnit(unit);
            }
            column++;
          }
          continue;
        } else {

          try {
            StringTokenizer strtok = new StringTokenizer(s, ",", false);
            String time = strtok.nextToken();
            strtok.nextToken();
            strtok.nextToken();
            strtok.nextToken();
            strtok.nextToken();

            // startTime comes only from the first sample line. linesRead counts a line even when
            // it fails to parse, so a first line with fewer than five columns leaves startTime at
            // 0.
            if (linesRead == 0) {
              startTime = Long.parseLong(time);
            }
            line.clear();
            while (strtok.hasMoreElements()) {
              line.add(strtok.nextToken());
            }

          } catch (Throwable t) {
            Log.e(getClass().getName(), t.getMessage(), t);
          }

          if (++linesRead > 1) {
            break;
          }


        }

      }

      dataStream.close();

    } catch (IOException e) {
      Log.e(getClass().getName(), e.getMessage(), e);
    }
  }


}
