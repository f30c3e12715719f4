/*
 * Stand-in for Xuggler's media tool adapter, written for this program: a listener that passes
 * each event on to its own listeners, so a subclass can change an event before handing it on.
 */
package com.xuggle.mediatool;

import java.util.ArrayList;
import java.util.List;

import com.xuggle.mediatool.event.IAddStreamEvent;
import com.xuggle.mediatool.event.IAudioSamplesEvent;
import com.xuggle.mediatool.event.IVideoPictureEvent;

public class MediaToolAdapter implements IMediaListener {

  private final List<IMediaListener> listeners = new ArrayList<IMediaListener>();

  public void addListener(IMediaListener listener) {
    listeners.add(listener);
  }

  public void onAddStream(IAddStreamEvent event) {
    for (IMediaListener listener : listeners) {
      listener.onAddStream(event);
    }
  }

  public void onVideoPicture(IVideoPictureEvent event) {
    for (IMediaListener listener : listeners) {
      listener.onVideoPicture(event);
    }
  }

  public void onAudioSamples(IAudioSamplesEvent event) {
    for (IMediaListener listener : listeners) {
      listener.onAudioSamples(event);
    }
  }

  public void onClose() {
    for (IMediaListener listener : listeners) {
      listener.onClose();
    }
  }
}
