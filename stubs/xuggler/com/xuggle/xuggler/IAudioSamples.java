/*
 * Stand-in for Xuggler's audio samples, written for this program: a block of interleaved 16-bit
 * samples, numSamples per channel.
 */
package com.xuggle.xuggler;

public class IAudioSamples {

  public enum Format {
    FMT_S16
  }

  private short[] data;
  private int numSamples;
  private int channels;

  public IAudioSamples(short[] data, int numSamples, int channels) {
    this.data = data;
    this.numSamples = numSamples;
    this.channels = channels;
  }

  public static IAudioSamples make(long numSamples, long channels) {
    return new IAudioSamples(new short[(int) (numSamples * channels)], (int) numSamples, (int) channels);
  }

  public int getNumSamples() {
    return numSamples;
  }

  public int getChannels() {
    return channels;
  }

  public short[] getData() {
    return data;
  }

  void setData(short[] data, int numSamples, int channels) {
    this.data = data;
    this.numSamples = numSamples;
    this.channels = channels;
  }
}
