/*
 * Stand-in for Xuggler's media reader, written for this program. FFmpeg, through JavaCV's frame
 * grabber, demuxes and decodes the file: each call hands on one picture, in presentation order, or
 * one block of audio as 16-bit interleaved samples. Every stream is announced before the first
 * picture or block.
 */
package com.xuggle.mediatool;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.Java2DFrameConverter;

import com.xuggle.mediatool.event.AddStreamEvent;
import com.xuggle.mediatool.event.AudioSamplesEvent;
import com.xuggle.mediatool.event.VideoPictureEvent;
import com.xuggle.xuggler.IAudioSamples;
import com.xuggle.xuggler.ICodec;
import com.xuggle.xuggler.IContainer;
import com.xuggle.xuggler.IError;

class MediaReader implements IMediaReader {

  private final String url;
  private final IContainer container = IContainer.make();
  private final List<IMediaListener> listeners = new ArrayList<IMediaListener>();
  private final Java2DFrameConverter converter = new Java2DFrameConverter();
  private int imageType = BufferedImage.TYPE_3BYTE_BGR;
  private boolean opened, closed;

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
      return new IError(IError.Type.ERROR_EOF, "closed");
    }
    Frame frame;
    try {
      if (!opened) {
        open();
      }
      frame = container.getGrabber().grab();
    } catch (IOException e) {
      close();
      return new IError(IError.Type.ERROR_IO, e.toString());
    }
    if (frame == null) {
      close();
      return new IError(IError.Type.ERROR_EOF, "end of file");
    }
    if (frame.image != null) {
      // The grabber reuses its frame, so each picture gets an image of its own
      BufferedImage decoded = converter.convert(frame);
      BufferedImage image = new BufferedImage(decoded.getWidth(), decoded.getHeight(), imageType);
      image.getGraphics().drawImage(decoded, 0, 0, null);
      VideoPictureEvent event = new VideoPictureEvent(this, image, frame.timestamp,
          stream(ICodec.Type.CODEC_TYPE_VIDEO));
      for (IMediaListener listener : listeners) {
        listener.onVideoPicture(event);
      }
    } else if (frame.samples != null) {
      ShortBuffer buffer = (ShortBuffer) frame.samples[0];
      short[] data = new short[buffer.remaining()];
      buffer.get(data);
      IAudioSamples samples = new IAudioSamples(data, data.length / frame.audioChannels, frame.audioChannels);
      AudioSamplesEvent event = new AudioSamplesEvent(this, samples, stream(ICodec.Type.CODEC_TYPE_AUDIO));
      for (IMediaListener listener : listeners) {
        listener.onAudioSamples(event);
      }
    }
    return null;
  }

  private void open() throws IOException {
    opened = true;
    if (container.open(url, IContainer.Type.READ, null) < 0) {
      throw new IOException("Cannot read " + url);
    }
    for (int i = 0; i < container.getNumStreams(); i++) {
      for (IMediaListener listener : listeners) {
        listener.onAddStream(new AddStreamEvent(this, i));
      }
    }
  }

  // The index of the container's stream of that type
  private int stream(ICodec.Type type) {
    int index = 0;
    while (container.getStream(index).getStreamCoder().getCodecType() != type) {
      index++;
    }
    return index;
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
