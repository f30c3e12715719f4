/*
 * Stand-in for Xuggler's media writer, written for this program: a listener that encodes the
 * pictures and appends the audio it is handed into an MP4 file, finished when it is told the
 * reader closed.
 */
package com.xuggle.mediatool;

public interface IMediaWriter extends IMediaListener {

  int addVideoStream(int inputIndex, int streamId, int width, int height);

  int addAudioStream(int inputIndex, int streamId, int channels, int sampleRate);
}
