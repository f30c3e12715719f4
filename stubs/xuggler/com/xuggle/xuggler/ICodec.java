/*
 * Stand-in for Xuggler's codec description, written for this program: the kinds of stream.
 */
package com.xuggle.xuggler;

public interface ICodec {

  enum Type {
    CODEC_TYPE_VIDEO, CODEC_TYPE_AUDIO
  }
}
