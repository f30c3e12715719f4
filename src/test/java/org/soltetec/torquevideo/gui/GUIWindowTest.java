/*
 * Drives the main window through Swing as a user would, with the sample trip reachable through a
 * symlink under /mnt that is created before all tests and removed after them. Tests find
 * components by type with find, act on the event thread with invokeAndWait or invokeLater, and
 * wait on conditions with waitFor. The encode and save helpers select the trip, press the button,
 * answer the save dialog and wait for the outcome label. Encoded files are then read back with
 * SampleTrip.read and compared region by region with difference.
 */
package org.soltetec.torquevideo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.soltetec.torquevideo.SampleTrip.difference;
import static org.soltetec.torquevideo.SampleTrip.read;
import static org.soltetec.torquevideo.SampleTrip.waitFor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.soltetec.torquevideo.Encoder;
import org.soltetec.torquevideo.SampleTrip;

/**
 * The main window as a user drives it, with the sample trip on a phone mounted under /mnt.
 */
public class GUIWindowTest {

  // Where the gauges stand on the 320x240 sample video, and a part of it they leave alone
  private static final Rectangle GAUGES = new Rectangle(0, 165, 320, 60);
  /**
   * The top band of the frame, used to check that the picture beneath the overlay passes through.
   */
  private static final Rectangle TOP = new Rectangle(0, 0, 320, 100);

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private GUIWindow window;

  @BeforeClass
  public static void mountPhone() throws Exception {
    SampleTrip.mount();
  }

  @AfterClass
  public static void unmountPhone() throws Exception {
    SampleTrip.unmount();
  }

  @Before
  public void open() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      // The window is created and shown on the event thread, as Swing components must be.
      window = new GUIWindow();
      window.setVisible(true);
    });
  }

  @After
  public void close() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      // Every window is disposed, including save dialogs and progress windows a test left open, so
      // the next test starts with only its own window.
      for (Window w : Window.getWindows()) {
        w.dispose();
      }
    });
  }

  @Test
  public void startShowsInstructionsListOptionsAndDisabledButton() {
    assertTrue(find(window, JTextArea.class).get(0).getText().startsWith("Connect your android device"));
    assertEquals(1, find(window, FileList.class).size());
    // There are two check boxes, and encode uses the second one as flip.
    assertEquals(2, find(window, JCheckBox.class).size());
    // The button is disabled until a trip is selected.
    assertFalse(encodeButton().isEnabled());
  }

  @Test
  public void phoneConnectedWhileRunningIsListedAndAgainAfterReconnecting() throws Exception {
    FileList list = find(window, FileList.class).get(0);
    // The loop runs twice, so the trip must be listed again after a second disconnect as well as
    // after the first.
    for (int i = 0; i < 2; i++) {
      SampleTrip.unmount();
      // Away for longer than a scan's second
      Thread.sleep(1500);
      waitFor(10, "the list to empty", () -> list.getModel().getSize() == 0);
      SampleTrip.mount();
      // Listed again means one entry for the sample trip folder, with a cell laid out at the
      // 100-pixel tile height.
      waitFor(10, "the trip shown in the list", () -> list.getModel().getSize() == 1
          && ((Track) list.getModel().getElementAt(0)).getRootDir().getName().equals("1700000000000")
          && list.getCellBounds(0, 0) != null && list.getCellBounds(0, 0).height == 100);
    }
  }

  @Test
  public void nameWithoutExtensionGetsMp4() throws Exception {
    // clip has no extension, so the output is expected as clip.mp4, with nothing left at the bare
    // name.
    encode(new File(folder.getRoot(), "clip"), false);
    assertTrue(new File(folder.getRoot(), "clip.mp4").isFile());
    assertFalse(new File(folder.getRoot(), "clip").exists());
  }

  @Test
  public void encodeDrawsGaugesOnEveryFrameAndCarriesAudioOver() throws Exception {
    // When a folder is chosen rather than a file, the output is expected inside it as
    // trackRecorder.mp4.
    encode(folder.getRoot(), false);
    int[] inAudio = new int[2], outAudio = new int[2];
    List<Double> inLevels = new ArrayList<Double>(), outLevels = new ArrayList<Double>();
    List<BufferedImage> in = read(new File(SampleTrip.TRIP, "video.mp4"), inAudio, inLevels);
    List<BufferedImage> out = read(new File(folder.getRoot(), "trackRecorder.mp4"), outAudio, outLevels);
    // The same number of pictures in and out, so no frame is dropped or added.
    assertEquals(in.size(), out.size());
    for (int i = 0; i < in.size(); i++) {
      // A mean difference over 5 in the gauge band shows an overlay on every frame, and under 3 in
      // the top band shows the picture is otherwise kept.
      assertTrue("frame " + i, difference(in.get(i), out.get(i), GAUGES, false) > 5);
      assertTrue("frame " + i, difference(in.get(i), out.get(i), TOP, false) < 3);
    }
    // Stereo 22.05 kHz in, mono 44.1 kHz out, as long and as loud in each 0.1 s: the sample's tone
    // stands at about 2000 throughout
    assertEquals(1, outAudio[1]);
    // inAudio[0] counts samples per channel. One second at 22.05 kHz gives 22050 samples in, and
    // 44.1 kHz should give about 44100 out, within 441.
    assertEquals(inAudio[0] * 2, outAudio[0], inAudio[0] * 0.02);
    for (int i = 0; i < outLevels.size(); i++) {
      // Blocks line up in time, because read sizes each block from its own stream: 2205 x 2 values
      // in and 4410 x 1 values out, each covering 0.1 s.
      assertTrue("audio block " + i, outLevels.get(i) > 1000);
      assertEquals("audio block " + i, inLevels.get(i), outLevels.get(i), inLevels.get(i) * 0.05);
    }
  }

  @Test
  public void flipTurnsEachFrameBeforeTheOverlay() throws Exception {
    File output = new File(folder.getRoot(), "flipped.mp4");
    // true ticks the flip box before encoding.
    encode(output, true);
    List<BufferedImage> in = read(new File(SampleTrip.TRIP, "video.mp4"), new int[2], new ArrayList<Double>());
    BufferedImage out = read(output, new int[2], new ArrayList<Double>()).get(45);
    // Against the input turned 180 degrees, the top band should nearly match (under 10), and
    // unturned it should clearly differ (over 30). The gauges lie outside this band, so they stay
    // out of the comparison.
    assertTrue(difference(out, in.get(45), TOP, true) < 10);
    assertTrue(difference(out, in.get(45), TOP, false) > 30);
  }

  @Test
  public void unreadableVideoEndsInFailure() throws Exception {
    // The trip shares the sample's dashboard and log but not its video.
    File trip = trip("dashboard.dat", "pidlog.csv");
    // 3000 zero bytes are written as video.mp4, and the encode is expected to end with the failure
    // label.
    Files.write(new File(trip, "video.mp4").toPath(), new byte[3000]);
    // The encode is started straight on the event thread, without the list or the button, and then
    // answered through the same save dialog.
    SwingUtilities.invokeLater(new Encoder(new Track(trip), new EncoderOptions())::startEncode);
    save(new File(folder.getRoot(), "out.mp4"), "Failed with error.");
  }

  @Test
  public void dashboardFollowsTheLogPastThirtyFiveMinutes() throws Exception {
    File trip = trip("dashboard.dat");
    // A video of two pictures 2200 s long each, and a log each 10 s over it with RPM 1000 + seconds
    FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(new File(trip, "video.mp4"), 320, 240, 0);
    recorder.setFormat("mp4");
    recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
    // A rate of 1/2200 pictures per second lasts each picture 2200 s, so the two pictures span
    // 4400 s.
    recorder.setFrameRate(1 / 2200d);
    recorder.start();
    Frame picture = new Java2DFrameConverter().convert(new BufferedImage(320, 240, BufferedImage.TYPE_3BYTE_BGR));
    recorder.record(picture);
    recorder.record(picture);
    recorder.close();
    StringBuilder log = new StringBuilder("Time,Latitude,Longitude,Bearing,Altitude,Engine RPM(rpm)\n");
    // One line every 10 s from 0 to 4400 s, 441 lines in all, e.g. second 2200 gives RPM 3200.
    for (int seconds = 0; seconds <= 4400; seconds += 10) {
      log.append(1700000000000L + seconds * 1000L).append(",51.5,-0.12,0.0,30.0,").append(1000 + seconds).append("\n");
    }
    Files.write(new File(trip, "pidlog.csv").toPath(), log.toString().getBytes());
    SwingUtilities.invokeLater(new Encoder(new Track(trip), new EncoderOptions())::startEncode);
    save(new File(folder.getRoot(), "long.mp4"), "Encoding completed.");
    // The second picture shows the log's sample at 2200 s
    assertEquals(3200f, Encoder.dashboard.getDisplays()[0].getValue(), 10f);
  }

  /** A trip folder that shares the named files of the sample trip. */
  private File trip(String... names) throws Exception {
    // Named like the sample trip, so it is taken as a numbered trip folder.
    File trip = folder.newFolder("1700000000000");
    for (String name : names) {
      // The files are symlinks, so they are shared with the sample rather than copied.
      Files.createSymbolicLink(new File(trip, name).toPath(), new File(SampleTrip.TRIP, name).toPath());
    }
    return trip;
  }

  /** Selects the trip, ticks flip if asked, presses the button and gives the save dialog choice. */
  private void encode(File choice, boolean flip) throws Exception {
    FileList list = find(window, FileList.class).get(0);
    // The scan may take a moment to list the trip, so the test waits for it.
    waitFor(10, "the trip in the list", () -> list.getModel().getSize() == 1);
    JButton button = encodeButton();
    // Selection and flip are both set on the event thread before the button is checked.
    SwingUtilities.invokeAndWait(() -> {
      list.setSelectedIndex(0);
      find(window, JCheckBox.class).get(1).setSelected(flip);
    });
    // Selecting the trip is what should enable the button.
    assertTrue(button.isEnabled());
    // invokeLater rather than invokeAndWait, so the test thread does not wait on the click's
    // handler and stays free to answer the save dialog.
    SwingUtilities.invokeLater(button::doClick);
    save(choice, "Encoding completed.");
    // A completed encode is expected to leave the main window hidden.
    assertFalse(window.isVisible());
  }

  /** Gives the save dialog choice and waits for the progress window to end with outcome. */
  private static void save(File choice, String outcome) throws Exception {
    // The chooser appears after the click, so it is polled for up to 10 s.
    waitFor(10, "the save dialog", () -> chooser() != null);
    JFileChooser chooser = chooser();
    SwingUtilities.invokeAndWait(() -> {
      chooser.setSelectedFile(choice);
      // approveSelection confirms the chosen file, as pressing the dialog's save button would.
      chooser.approveSelection();
    });
    // Allows up to 120 s for encoding. The wait ends when any showing window has a label with
    // exactly the outcome text.
    waitFor(120, outcome, () -> {
      for (Window w : Window.getWindows()) {
        for (JLabel label : find(w, JLabel.class)) {
          if (w.isShowing() && outcome.equals(label.getText())) {
            return true;
          }
        }
      }
      return false;
    });
  }

  private JButton encodeButton() {
    for (JButton button : find(window, JButton.class)) {
      // The button is found by its caption, and null is returned if no button carries it.
      if (button.getText().equals("Start encoding!")) {
        return button;
      }
    }
    return null;
  }

  private static JFileChooser chooser() {
    for (Window w : Window.getWindows()) {
      List<JFileChooser> choosers = find(w, JFileChooser.class);
      // Only showing windows count, so a chooser in a hidden window is passed over.
      if (w.isShowing() && !choosers.isEmpty()) {
        return choosers.get(0);
      }
    }
    return null;
  }

  /**
   * Searches the whole component tree depth first, in component order. A match is kept, and its
   * own children are searched too.
   */
  static <T extends Component> List<T> find(Container container, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component c : container.getComponents()) {
      if (type.isInstance(c)) {
        found.add(type.cast(c));
      }
      if (c instanceof Container) {
        found.addAll(find((Container) c, type));
      }
    }
    return found;
  }
}
