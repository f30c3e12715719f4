/*
 * Stand-in base for Xuggler's media events, written for this program: the reader an event comes
 * from and the index of its stream.
 */
package com.xuggle.mediatool.event;

import com.xuggle.mediatool.IMediaReader;

public abstract class MediaEvent {

  private final IMediaReader source;
  private final int streamIndex;

  protected MediaEvent(IMediaReader source, int streamIndex) {
    this.source = source;
    this.streamIndex = streamIndex;
  }

  public IMediaReader getSource() {
    return source;
  }

  public int getStreamIndex() {
    return streamIndex;
  }
}
