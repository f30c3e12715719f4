/*
 * Stand-in for Xuggler's stream, written for this program: one video or audio track of an MP4
 * file, as JCodec's demuxer reads it, with its coder description.
 */
package com.xuggle.xuggler;

import org.jcodec.common.DemuxerTrack;

public class IStream {

  private final DemuxerTrack track;
  private final IStreamCoder coder;

  IStream(DemuxerTrack track) {
    this.track = track;
    this.coder = new IStreamCoder(track.getMeta());
  }

  public IStreamCoder getStreamCoder() {
    return coder;
  }

  /** The demuxed track, for the media reader. */
  public DemuxerTrack getTrack() {
    return track;
  }
}
