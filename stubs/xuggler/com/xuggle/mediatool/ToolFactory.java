/*
 * Stand-in for Xuggler's tool factory, written for this program: makes the MP4 reader and writer
 * that hand their work to FFmpeg.
 */
package com.xuggle.mediatool;

public class ToolFactory {

  public static IMediaReader makeReader(String url) {
    return new MediaReader(url);
  }

  public static IMediaWriter makeWriter(String url) {
    return new MediaWriter(url);
  }
}
