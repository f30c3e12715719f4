/*
 * Stand-in for Xuggler's media listener, written for this program: what a reader tells its
 * listeners, in order: a stream is added, a picture or a block of audio is decoded, the reader
 * closed.
 */
package com.xuggle.mediatool;

import com.xuggle.mediatool.event.IAddStreamEvent;
import com.xuggle.mediatool.event.IAudioSamplesEvent;
import com.xuggle.mediatool.event.IVideoPictureEvent;

public interface IMediaListener {

  void onAddStream(IAddStreamEvent event);

  void onVideoPicture(IVideoPictureEvent event);

  void onAudioSamples(IAudioSamplesEvent event);

  void onClose();
}
