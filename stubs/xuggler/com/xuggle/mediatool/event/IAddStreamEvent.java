/*
 * Stand-in for Xuggler's add-stream event, written for this program: sent before a stream's
 * first data.
 */
package com.xuggle.mediatool.event;

import com.xuggle.mediatool.IMediaReader;

public interface IAddStreamEvent {

  IMediaReader getSource();

  int getStreamIndex();
}
