/*
 * Stand-in for Xuggler's video picture event, written for this program.
 */
package com.xuggle.mediatool.event;

import java.awt.image.BufferedImage;

import com.xuggle.mediatool.IMediaReader;

public class VideoPictureEvent extends MediaEvent implements IVideoPictureEvent {

  private final BufferedImage image;
  private final long timeStamp;

  public VideoPictureEvent(IMediaReader source, BufferedImage image, long timeStamp, int streamIndex) {
    super(source, streamIndex);
    this.image = image;
    this.timeStamp = timeStamp;
  }

  public BufferedImage getImage() {
    return image;
  }

  public Long getTimeStamp() {
    return timeStamp;
  }
}
