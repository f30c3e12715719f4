/*
 * Stand-in for Xuggler's media writer, written for this program. JCodec encodes each picture as
 * H.264 at its time stamp and muxes it with the audio, kept as a 16-bit PCM track at the stream's
 * rate and channels, into an MP4 file that is finished on close.
 */
package com.xuggle.mediatool;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Packet.FrameType;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;
import org.jcodec.scale.AWTUtil;

import com.xuggle.mediatool.event.IAddStreamEvent;
import com.xuggle.mediatool.event.IAudioSamplesEvent;
import com.xuggle.mediatool.event.IVideoPictureEvent;

class MediaWriter implements IMediaWriter {

  private static final int VIDEO_TIMESCALE = 90000;

  private final String url;
  private SeekableByteChannel channel;
  private MP4Muxer muxer;

  private int videoInput = -1, audioInput = -1;
  private H264Encoder encoder;
  private MuxerTrack videoTrack;
  private PCMMP4MuxerTrack audioTrack;
  // A picture is written once the next one gives its duration
  private Packet pending;
  private long lastDuration = VIDEO_TIMESCALE / 30;
  private int frameNo;

  MediaWriter(String url) {
    this.url = url;
  }

  private MP4Muxer muxer() throws IOException {
    if (muxer == null) {
      channel = NIOUtils.writableChannel(new File(url));
      muxer = MP4Muxer.createMP4MuxerToChannel(channel);
    }
    return muxer;
  }

  public int addVideoStream(int inputIndex, int streamId, int width, int height) {
    try {
      videoTrack = muxer().addVideoTrack(Codec.H264,
          VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    encoder = H264Encoder.createH264Encoder();
    videoInput = inputIndex;
    return streamId;
  }

  public int addAudioStream(int inputIndex, int streamId, int channels, int sampleRate) {
    try {
      audioTrack = muxer().addPCMAudioTrack(new AudioFormat(sampleRate, 16, channels, true, false));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    audioInput = inputIndex;
    return streamId;
  }

  public void onAddStream(IAddStreamEvent event) {
  }

  public void onVideoPicture(IVideoPictureEvent event) {
    if (event.getStreamIndex() != videoInput) {
      return;
    }
    Picture picture = AWTUtil.fromBufferedImage(event.getImage(), ColorSpace.YUV420J);
    EncodedFrame frame = encoder.encodeFrame(picture, ByteBuffer.allocate(encoder.estimateBufferSize(picture)));
    long pts = event.getTimeStamp() * VIDEO_TIMESCALE / 1000000L;
    if (pending != null) {
      lastDuration = pts - pending.getPts();
      writePending();
    }
    pending = Packet.createPacket(frame.getData(), pts, VIDEO_TIMESCALE, 0, frameNo++,
        frame.isKeyFrame() ? FrameType.KEY : FrameType.INTER, null);
  }

  private void writePending() {
    pending.setDuration(lastDuration);
    try {
      videoTrack.addFrame(pending);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void onAudioSamples(IAudioSamplesEvent event) {
    if (event.getStreamIndex() != audioInput) {
      return;
    }
    short[] data = event.getAudioSamples().getData();
    int count = event.getAudioSamples().getNumSamples() * event.getAudioSamples().getChannels();
    ByteBuffer bytes = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
    bytes.asShortBuffer().put(data, 0, count);
    try {
      audioTrack.addSamples(bytes);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void onClose() {
    try {
      if (pending != null) {
        writePending();
        pending = null;
      }
      if (muxer != null) {
        muxer.finish();
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } finally {
      NIOUtils.closeQuietly(channel);
    }
  }
}
