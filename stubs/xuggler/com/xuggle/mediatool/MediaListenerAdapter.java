/*
 * Stand-in for Xuggler's listener adapter, written for this program: ignores every event, so a
 * subclass overrides only the ones it wants.
 */
package com.xuggle.mediatool;

import com.xuggle.mediatool.event.IAddStreamEvent;
import com.xuggle.mediatool.event.IAudioSamplesEvent;
import com.xuggle.mediatool.event.IVideoPictureEvent;

public class MediaListenerAdapter implements IMediaListener {

  public void onAddStream(IAddStreamEvent event) {
  }

  public void onVideoPicture(IVideoPictureEvent event) {
  }

  public void onAudioSamples(IAudioSamplesEvent event) {
  }

  public void onClose() {
  }
}
