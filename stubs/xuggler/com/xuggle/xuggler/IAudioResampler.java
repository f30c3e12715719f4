/*
 * Stand-in for Xuggler's audio resampler, written for this program: mixes the input channels
 * down (or spreads them) to the output channels and converts the rate by linear interpolation.
 * The position between input samples carries over from one block to the next, so consecutive
 * blocks join without a gap.
 */
package com.xuggle.xuggler;

public class IAudioResampler {

  private final int outChannels, inChannels;
  private final double step;
  // Position of the next output sample in input samples, from the start of the next block
  private double position = 0;
  // The last input sample of the previous block, per output channel
  private final double[] previous;

  private IAudioResampler(int outChannels, int inChannels, int outRate, int inRate) {
    this.outChannels = outChannels;
    this.inChannels = inChannels;
    this.step = (double) inRate / outRate;
    this.previous = new double[outChannels];
  }

  public static IAudioResampler make(int outputChannels, int inputChannels, int outputRate, int inputRate,
      IAudioSamples.Format outputFormat, IAudioSamples.Format inputFormat) {
    return new IAudioResampler(outputChannels, inputChannels, outputRate, inputRate);
  }

  /**
   * Resamples numSamples samples of in into out and returns how many samples out now holds.
   */
  public int resample(IAudioSamples out, IAudioSamples in, long numSamples) {
    int count = (int) numSamples;
    short[] source = in.getData();
    double[][] mixed = new double[outChannels][count];
    for (int i = 0; i < count; i++) {
      for (int c = 0; c < outChannels; c++) {
        mixed[c][i] = mix(source, i, c);
      }
    }
    int outCount = Math.max(0, (int) Math.floor((count - 1 - position) / step) + 1);
    short[] result = new short[outCount * outChannels];
    for (int o = 0; o < outCount; o++) {
      double p = position + o * step;
      int i = (int) Math.floor(p);
      double fraction = p - i;
      for (int c = 0; c < outChannels; c++) {
        double a = i < 0 ? previous[c] : mixed[c][i];
        double b = i + 1 < count ? mixed[c][i + 1] : a;
        result[o * outChannels + c] = (short) Math.round(a + (b - a) * fraction);
      }
    }
    if (count > 0) {
      position = position + outCount * step - count;
      for (int c = 0; c < outChannels; c++) {
        previous[c] = mixed[c][count - 1];
      }
    }
    out.setData(result, outCount, outChannels);
    return outCount;
  }

  // One output channel's value at input sample i: the mean of all input channels for mono output,
  // otherwise the matching input channel
  private double mix(short[] source, int i, int outChannel) {
    if (outChannels == 1) {
      double sum = 0;
      for (int c = 0; c < inChannels; c++) {
        sum += source[i * inChannels + c];
      }
      return sum / inChannels;
    }
    return source[i * inChannels + outChannel % inChannels];
  }
}
