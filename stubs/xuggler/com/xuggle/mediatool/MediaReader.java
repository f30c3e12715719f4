/*
 * Stand-in for Xuggler's media reader, written for this program. JCodec demuxes the MP4 file,
 * decodes H.264 video into BufferedImages and AAC audio into 16-bit samples; 16-bit PCM tracks are
 * handed on as they are. Each call takes the stream whose next packet comes first.
 */
package com.xuggle.mediatool;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.codecs.aac.AACDecoder;
import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.model.AudioBuffer;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.PCMMP4DemuxerTrack;
import org.jcodec.scale.AWTUtil;

import com.xuggle.mediatool.event.AddStreamEvent;
import com.xuggle.mediatool.event.AudioSamplesEvent;
import com.xuggle.mediatool.event.VideoPictureEvent;
import com.xuggle.xuggler.IAudioSamples;
import com.xuggle.xuggler.IContainer;
import com.xuggle.xuggler.IError;

class MediaReader implements IMediaReader {

  private final String url;
  private final IContainer container = IContainer.make();
  private final List<IMediaListener> listeners = new ArrayList<IMediaListener>();
  private int imageType = BufferedImage.TYPE_3BYTE_BGR;
  private boolean opened, closed;

  // Per stream: the next packet, whether listeners were told of it, and its decoder
  private Packet[] next;
  private boolean[] added;
  private H264Decoder[] videoDecoders;
  private byte[][][] pictureBuffers;
  private AACDecoder[] audioDecoders;

  MediaReader(String url) {
    this.url = url;
  }

  public void setBufferedImageTypeToGenerate(int type) {
    imageType = type;
  }

  public void addListener(IMediaListener listener) {
    listeners.add(listener);
  }

  public IContainer getContainer() {
    return container;
  }

  public IError readPacket() {
    if (closed) {
      return new IError("closed");
    }
    try {
      if (!opened) {
        open();
      }
      int index = -1;
      for (int i = 0; i < next.length; i++) {
        if (next[i] != null && (index < 0 || next[i].getPtsD() < next[index].getPtsD())) {
          index = i;
        }
      }
      if (index < 0) {
        close();
        return new IError("end of file");
      }
      Packet packet = next[index];
      next[index] = track(index).nextFrame();
      if (!added[index]) {
        added[index] = true;
        for (IMediaListener listener : listeners) {
          listener.onAddStream(new AddStreamEvent(this, index));
        }
      }
      if (videoDecoders[index] != null) {
        decodeVideo(index, packet);
      } else {
        decodeAudio(index, packet);
      }
      return null;
    } catch (Exception e) {
      close();
      return new IError(e.toString());
    }
  }

  private DemuxerTrack track(int index) {
    return container.getStream(index).getTrack();
  }

  private void open() throws IOException {
    opened = true;
    if (container.open(url, IContainer.Type.READ, null) < 0) {
      throw new IOException("Cannot read " + url);
    }
    int count = container.getNumStreams();
    next = new Packet[count];
    added = new boolean[count];
    videoDecoders = new H264Decoder[count];
    pictureBuffers = new byte[count][][];
    audioDecoders = new AACDecoder[count];
    for (int i = 0; i < count; i++) {
      DemuxerTrackMeta meta = track(i).getMeta();
      if (meta.getCodec() == Codec.H264) {
        videoDecoders[i] = H264Decoder.createH264DecoderFromCodecPrivate(meta.getCodecPrivate());
        int width = (meta.getVideoCodecMeta().getSize().getWidth() + 15) & ~15;
        int height = (meta.getVideoCodecMeta().getSize().getHeight() + 15) & ~15;
        pictureBuffers[i] = Picture.create(width, height, ColorSpace.YUV420J).getData();
      } else if (meta.getCodec() == Codec.AAC) {
        audioDecoders[i] = new AACDecoder(meta.getCodecPrivate());
      } else if (!(track(i) instanceof PCMMP4DemuxerTrack)) {
        continue;
      }
      next[i] = track(i).nextFrame();
    }
  }

  private void decodeVideo(int index, Packet packet) {
    // JCodec's demuxer hands H.264 on in Annex B form, with the parameter sets in key frames
    Picture picture = videoDecoders[index].decodeFrame(packet.getData(), pictureBuffers[index]);
    if (picture == null) {
      return;
    }
    BufferedImage decoded = AWTUtil.toBufferedImage(picture);
    BufferedImage image = decoded;
    if (decoded.getType() != imageType) {
      image = new BufferedImage(decoded.getWidth(), decoded.getHeight(), imageType);
      image.getGraphics().drawImage(decoded, 0, 0, null);
    }
    long timeStamp = packet.getPts() * 1000000L / packet.getTimescale();
    VideoPictureEvent event = new VideoPictureEvent(this, image, timeStamp, index);
    for (IMediaListener listener : listeners) {
      listener.onVideoPicture(event);
    }
  }

  private void decodeAudio(int index, Packet packet) throws IOException {
    AudioCodecMeta meta = track(index).getMeta().getAudioCodecMeta();
    ByteBuffer pcm = packet.getData();
    ByteOrder order = meta.getEndian();
    int channels = meta.getChannelCount();
    if (audioDecoders[index] != null) {
      AudioBuffer decoded = audioDecoders[index].decodeFrame(pcm, ByteBuffer.allocate(1 << 16));
      pcm = decoded.getData();
      order = decoded.getFormat().isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
      channels = decoded.getFormat().getChannels();
    }
    ShortBuffer shorts = pcm.duplicate().order(order).asShortBuffer();
    short[] data = new short[shorts.remaining()];
    shorts.get(data);
    IAudioSamples samples = new IAudioSamples(data, data.length / channels, channels);
    AudioSamplesEvent event = new AudioSamplesEvent(this, samples, index);
    for (IMediaListener listener : listeners) {
      listener.onAudioSamples(event);
    }
  }

  public void close() {
    if (closed) {
      return;
    }
    closed = true;
    container.close();
    for (IMediaListener listener : listeners) {
      listener.onClose();
    }
  }
}
