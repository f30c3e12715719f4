/*
 * Stand-in for Xuggler's video picture event, written for this program: one decoded frame and
 * its time stamp in microseconds.
 */
package com.xuggle.mediatool.event;

import java.awt.image.BufferedImage;

import com.xuggle.mediatool.IMediaReader;

public interface IVideoPictureEvent {

  IMediaReader getSource();

  int getStreamIndex();

  BufferedImage getImage();

  Long getTimeStamp();
}
