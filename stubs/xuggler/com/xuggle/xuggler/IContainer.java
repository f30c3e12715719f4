/*
 * Stand-in for Xuggler's container, written for this program: opens an MP4 file with JCodec's
 * demuxer and lists its video and audio tracks, in file order, as streams.
 */
package com.xuggle.xuggler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.TrackType;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

public class IContainer {

  public enum Type {
    READ
  }

  private SeekableByteChannel channel;
  private final List<IStream> streams = new ArrayList<IStream>();

  public static IContainer make() {
    return new IContainer();
  }

  /**
   * Returns 0 when the file is open, or a negative number when it cannot be read as an MP4 file.
   */
  public int open(String url, Type type, Object format) {
    try {
      channel = NIOUtils.readableChannel(new File(url));
      MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(channel);
      for (DemuxerTrack track : demuxer.getTracks()) {
        TrackType trackType = track.getMeta().getType();
        if (trackType == TrackType.VIDEO || trackType == TrackType.AUDIO) {
          streams.add(new IStream(track));
        }
      }
      return 0;
    } catch (IOException | RuntimeException e) {
      close();
      return -1;
    }
  }

  public int getNumStreams() {
    return streams.size();
  }

  public IStream getStream(long index) {
    return streams.get((int) index);
  }

  /** The longest stream's duration in microseconds. */
  public long getDuration() {
    double seconds = 0;
    for (IStream stream : streams) {
      seconds = Math.max(seconds, stream.getTrack().getMeta().getTotalDuration());
    }
    return (long) (seconds * 1000000d);
  }

  public void close() {
    NIOUtils.closeQuietly(channel);
  }
}
