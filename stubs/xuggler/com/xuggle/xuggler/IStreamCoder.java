/*
 * Stand-in for Xuggler's stream coder, written for this program: what a stream holds, read from
 * the MP4 track's metadata by JCodec. Audio is always handed on as 16-bit samples.
 */
package com.xuggle.xuggler;

import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.TrackType;
import org.jcodec.common.model.Size;

public class IStreamCoder {

  private final ICodec.Type codecType;
  private int width, height, sampleRate, channels;

  IStreamCoder(DemuxerTrackMeta meta) {
    if (meta.getType() == TrackType.VIDEO) {
      codecType = ICodec.Type.CODEC_TYPE_VIDEO;
      Size size = meta.getVideoCodecMeta().getSize();
      width = size.getWidth();
      height = size.getHeight();
    } else {
      codecType = ICodec.Type.CODEC_TYPE_AUDIO;
      AudioCodecMeta audio = meta.getAudioCodecMeta();
      sampleRate = audio.getSampleRate();
      channels = audio.getChannelCount();
    }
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
