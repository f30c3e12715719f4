/*
 * Test helper: the sample trip in stubs/phone, linked under /mnt as a mounted phone, a dashboard
 * loaded from it as an encode loads it, and what the tests read back from the videos.
 */
package org.soltetec.torquevideo;

import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.soltetec.torquevideo.gui.EncoderOptions;
import org.soltetec.torquevideo.gui.Track;

import com.xuggle.mediatool.IMediaReader;
import com.xuggle.mediatool.MediaListenerAdapter;
import com.xuggle.mediatool.ToolFactory;
import com.xuggle.mediatool.event.IAudioSamplesEvent;
import com.xuggle.mediatool.event.IVideoPictureEvent;
import com.xuggle.xuggler.IAudioSamples;

public class SampleTrip {

  public static final File ROOT = new File("stubs/phone/torquerecorder").getAbsoluteFile();
  public static final File TRIP = new File(ROOT, "1700000000000");
  private static final Path LINK = new File("/mnt/torquevideo-test/torquerecorder").toPath();

  public static void mount() throws IOException {
    Files.createDirectories(LINK.getParent());
    Files.deleteIfExists(LINK);
    Files.createSymbolicLink(LINK, ROOT.toPath());
  }

  public static void unmount() throws IOException {
    Files.deleteIfExists(LINK);
    Files.deleteIfExists(LINK.getParent());
  }

  /** Loads the trip's dashboard.dat the way an encode does. */
  public static Dashboard loadDashboard() {
    Encoder.graphics = (Graphics2D) new BufferedImage(720, 480, BufferedImage.TYPE_INT_ARGB).getGraphics();
    Dashboard dashboard = new Dashboard();
    dashboard.load(new File(TRIP, "dashboard.dat"), new Encoder(new Track(TRIP), new EncoderOptions()));
    return dashboard;
  }

  /**
   * The pictures of a video in order. audio[0] and audio[1] get its samples per channel and its
   * channels, levels the loudness (root mean square) of each 0.1 s of its audio.
   */
  public static List<BufferedImage> read(File video, final int[] audio, final List<Double> levels) {
    final List<BufferedImage> frames = new ArrayList<BufferedImage>();
    IMediaReader reader = ToolFactory.makeReader(video.getAbsolutePath());
    reader.addListener(new MediaListenerAdapter() {
      double sum;
      int count;

      public void onVideoPicture(IVideoPictureEvent event) {
        frames.add(event.getImage());
      }

      public void onAudioSamples(IAudioSamplesEvent event) {
        IAudioSamples samples = event.getAudioSamples();
        int block = event.getSource().getContainer().getStream(event.getStreamIndex()).getStreamCoder()
            .getSampleRate() / 10 * samples.getChannels();
        audio[0] += samples.getNumSamples();
        audio[1] = samples.getChannels();
        for (int i = 0; i < samples.getNumSamples() * samples.getChannels(); i++) {
          sum += (double) samples.getData()[i] * samples.getData()[i];
          if (++count == block) {
            levels.add(Math.sqrt(sum / count));
            sum = 0;
            count = 0;
          }
        }
      }
    });
    while (reader.readPacket() == null) ;
    return frames;
  }

  /** Mean absolute difference of the colour values over region; rotated compares a with b turned 180 degrees. */
  public static double difference(BufferedImage a, BufferedImage b, Rectangle region, boolean rotated) {
    long sum = 0;
    for (int y = region.y; y < region.y + region.height; y++) {
      for (int x = region.x; x < region.x + region.width; x++) {
        int p = a.getRGB(x, y);
        int q = rotated ? b.getRGB(b.getWidth() - 1 - x, b.getHeight() - 1 - y) : b.getRGB(x, y);
        for (int shift = 0; shift < 24; shift += 8) {
          sum += Math.abs((p >> shift & 255) - (q >> shift & 255));
        }
      }
    }
    return sum / (3.0 * region.width * region.height);
  }

  public static void waitFor(int seconds, String what, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + seconds * 1000L;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("Timed out waiting for " + what);
      }
      Thread.sleep(100);
    }
  }
}
