/*
 * Stand-in for Xuggler's media writer, written for this program. FFmpeg, through JavaCV's frame
 * recorder, encodes each picture as H.264 at its own time stamp, on the grid of the input's frame
 * rate, and the audio as AAC at the stream's rate and channels into an MP4 file. The recorder
 * starts with the first picture or block, once the streams are added, and finishes the file on
 * close.
 */
package com.xuggle.mediatool;

import java.io.UncheckedIOException;
import java.nio.ShortBuffer;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FrameRecorder;
import org.bytedeco.javacv.Java2DFrameConverter;

import com.xuggle.mediatool.event.IAddStreamEvent;
import com.xuggle.mediatool.event.IAudioSamplesEvent;
import com.xuggle.mediatool.event.IVideoPictureEvent;
import com.xuggle.xuggler.IAudioSamples;

class MediaWriter implements IMediaWriter {

  private final FFmpegFrameRecorder recorder;
  private final Java2DFrameConverter converter = new Java2DFrameConverter();
  private int videoInput = -1, audioInput = -1;
  private boolean started;

  MediaWriter(String url) {
    recorder = new FFmpegFrameRecorder(url, 0);
    recorder.setFormat("mp4");
    recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
    recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
  }

  public int addVideoStream(int inputIndex, int streamId, int width, int height) {
    recorder.setImageWidth(width);
    recorder.setImageHeight(height);
    videoInput = inputIndex;
    return streamId;
  }

  public int addAudioStream(int inputIndex, int streamId, int channels, int sampleRate) {
    recorder.setAudioChannels(channels);
    recorder.setSampleRate(sampleRate);
    audioInput = inputIndex;
    return streamId;
  }

  public void onAddStream(IAddStreamEvent event) {
    if (event.getStreamIndex() == videoInput) {
      recorder.setFrameRate(event.getSource().getContainer().getGrabber().getFrameRate());
    }
  }

  public void onVideoPicture(IVideoPictureEvent event) {
    if (event.getStreamIndex() != videoInput) {
      return;
    }
    try {
      start();
      // A picture that rounds onto the previous one's place takes the next
      long place = Math.round(event.getTimeStamp() * recorder.getFrameRate() / 1000000d);
      recorder.setFrameNumber((int) Math.max(place, recorder.getFrameNumber()));
      recorder.record(converter.convert(event.getImage()));
    } catch (FrameRecorder.Exception e) {
      throw new UncheckedIOException(e);
    }
  }

  public void onAudioSamples(IAudioSamplesEvent event) {
    if (event.getStreamIndex() != audioInput) {
      return;
    }
    IAudioSamples samples = event.getAudioSamples();
    try {
      start();
      recorder.recordSamples(recorder.getSampleRate(), samples.getChannels(),
          ShortBuffer.wrap(samples.getData(), 0, samples.getNumSamples() * samples.getChannels()));
    } catch (FrameRecorder.Exception e) {
      throw new UncheckedIOException(e);
    }
  }

  private void start() throws FrameRecorder.Exception {
    if (!started) {
      recorder.start();
      started = true;
    }
  }

  public void onClose() {
    if (!started) {
      return;
    }
    try {
      recorder.close();
    } catch (FrameRecorder.Exception e) {
      throw new UncheckedIOException(e);
    }
  }
}
