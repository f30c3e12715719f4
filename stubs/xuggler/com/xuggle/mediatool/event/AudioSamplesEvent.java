/*
 * Stand-in for Xuggler's audio samples event, written for this program.
 */
package com.xuggle.mediatool.event;

import com.xuggle.mediatool.IMediaReader;
import com.xuggle.xuggler.IAudioSamples;

public class AudioSamplesEvent extends MediaEvent implements IAudioSamplesEvent {

  private final IAudioSamples samples;

  public AudioSamplesEvent(IMediaReader source, IAudioSamples samples, int streamIndex) {
    super(source, streamIndex);
    this.samples = samples;
  }

  public IAudioSamples getAudioSamples() {
    return samples;
  }
}
