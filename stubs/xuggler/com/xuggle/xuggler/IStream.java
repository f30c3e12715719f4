/*
 * Stand-in for Xuggler's stream, written for this program: one video or audio stream of a file,
 * with its coder description.
 */
package com.xuggle.xuggler;

public class IStream {

  private final IStreamCoder coder;

  IStream(IStreamCoder coder) {
    this.coder = coder;
  }

  public IStreamCoder getStreamCoder() {
    return coder;
  }
}
