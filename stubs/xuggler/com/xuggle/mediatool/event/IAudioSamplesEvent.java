/*
 * Stand-in for Xuggler's audio samples event, written for this program: one decoded block of
 * audio.
 */
package com.xuggle.mediatool.event;

import com.xuggle.mediatool.IMediaReader;
import com.xuggle.xuggler.IAudioSamples;

public interface IAudioSamplesEvent {

  IMediaReader getSource();

  int getStreamIndex();

  IAudioSamples getAudioSamples();
}
