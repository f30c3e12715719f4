/*
 * Stand-in for Xuggler's add-stream event, written for this program.
 */
package com.xuggle.mediatool.event;

import com.xuggle.mediatool.IMediaReader;

public class AddStreamEvent extends MediaEvent implements IAddStreamEvent {

  public AddStreamEvent(IMediaReader source, int streamIndex) {
    super(source, streamIndex);
  }
}
