/*
 * Stand-in for Xuggler's container, written for this program: opens a media file with FFmpeg,
 * through JavaCV's frame grabber, and lists its video and audio streams, video first.
 */
package com.xuggle.xuggler;

import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FrameGrabber;

public class IContainer {

  public enum Type {
    READ
  }

  private FFmpegFrameGrabber grabber;
  private boolean open;
  private final List<IStream> streams = new ArrayList<IStream>();

  public static IContainer make() {
    return new IContainer();
  }

  /**
   * Returns 0 when the file is open, or a negative number when FFmpeg cannot read it.
   */
  public int open(String url, Type type, Object format) {
    grabber = new FFmpegFrameGrabber(url);
    try {
      grabber.start();
    } catch (FrameGrabber.Exception e) {
      close();
      return -1;
    }
    open = true;
    if (grabber.hasVideo()) {
      streams.add(new IStream(new IStreamCoder(ICodec.Type.CODEC_TYPE_VIDEO,
          grabber.getImageWidth(), grabber.getImageHeight(), 0, 0)));
    }
    if (grabber.hasAudio()) {
      streams.add(new IStream(new IStreamCoder(ICodec.Type.CODEC_TYPE_AUDIO,
          0, 0, grabber.getSampleRate(), grabber.getAudioChannels())));
    }
    return 0;
  }

  public int getNumStreams() {
    return streams.size();
  }

  public IStream getStream(long index) {
    return streams.get((int) index);
  }

  /** The file's duration in microseconds, or Long.MIN_VALUE (no time) when it is not open. */
  public long getDuration() {
    return open ? grabber.getLengthInTime() : Long.MIN_VALUE;
  }

  /** The opened grabber, for the media reader and the writer that copies its frame rate. */
  public FFmpegFrameGrabber getGrabber() {
    return grabber;
  }

  public void close() {
    try {
      grabber.close();
    } catch (FrameGrabber.Exception e) {
      // Nothing is left to read from it
    }
  }
}
