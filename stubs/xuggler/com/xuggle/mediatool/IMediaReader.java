/*
 * Stand-in for Xuggler's media reader, written for this program: reads a file one packet a call,
 * video and audio in time order, and tells its listeners what it decodes.
 */
package com.xuggle.mediatool;

import com.xuggle.xuggler.IContainer;
import com.xuggle.xuggler.IError;

public interface IMediaReader {

  void setBufferedImageTypeToGenerate(int type);

  void addListener(IMediaListener listener);

  /**
   * Reads and decodes one packet. Returns null while packets remain; at end of file or on an
   * error it closes the reader and returns what stopped it.
   */
  IError readPacket();

  IContainer getContainer();

  void close();
}
