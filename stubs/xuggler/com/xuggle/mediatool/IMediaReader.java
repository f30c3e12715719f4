/*
 * Stand-in for Xuggler's media reader, written for this program: reads a file one picture or one
 * block of audio a call and tells its listeners what it decodes.
 */
package com.xuggle.mediatool;

import com.xuggle.xuggler.IContainer;
import com.xuggle.xuggler.IError;

public interface IMediaReader {

  void setBufferedImageTypeToGenerate(int type);

  void addListener(IMediaListener listener);

  /**
   * Reads and decodes one picture or block of audio. Returns null while the file goes on; at end of
   * file or on an error it closes the reader and returns what stopped it.
   */
  IError readPacket();

  IContainer getContainer();

  void close();
}
