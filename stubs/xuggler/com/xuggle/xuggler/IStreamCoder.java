/*
 * Stand-in for Xuggler's stream coder, written for this program: what a stream holds, as FFmpeg's
 * decoder hands it on. Audio is always handed on as 16-bit samples.
 */
package com.xuggle.xuggler;

public class IStreamCoder {

  private final ICodec.Type codecType;
  private final int width, height, sampleRate, channels;

  IStreamCoder(ICodec.Type codecType, int width, int height, int sampleRate, int channels) {
    this.codecType = codecType;
    this.width = width;
    this.height = height;
    this.sampleRate = sampleRate;
    this.channels = channels;
  }

  public ICodec.Type getCodecType() {
    return codecType;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getSampleRate() {
    return sampleRate;
  }

  public int getChannels() {
    return channels;
  }

  public IAudioSamples.Format getSampleFormat() {
    return IAudioSamples.Format.FMT_S16;
  }
}
