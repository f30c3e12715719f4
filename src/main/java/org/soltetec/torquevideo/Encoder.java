/*
 * Re-encodes a track's video with the dashboard drawn onto each frame. startEncode asks for an
 * output file, then runs nowEncode on a new thread. nowEncode opens a progress window, loads the
 * dashboard preset and log, and chains reader to StaticImageMediaTool to writer, reading packets
 * until the stream ends. The inner tool overlays the dashboard and map on each frame, resamples
 * audio to mono 44100 Hz, and posts progress and preview updates to the Swing thread. The
 * dashboard, log reader, dial images and graphics are kept in static fields shared with other
 * classes.
 */
package org.soltetec.torquevideo;

import com.xuggle.mediatool.IMediaReader;
import com.xuggle.mediatool.IMediaWriter;
import com.xuggle.mediatool.MediaToolAdapter;
import com.xuggle.mediatool.ToolFactory;
import com.xuggle.mediatool.event.AudioSamplesEvent;
import com.xuggle.mediatool.event.IAddStreamEvent;
import com.xuggle.mediatool.event.IAudioSamplesEvent;
import com.xuggle.mediatool.event.IVideoPictureEvent;
import com.xuggle.xuggler.IAudioResampler;
import com.xuggle.xuggler.IAudioSamples;
import com.xuggle.xuggler.ICodec;
import com.xuggle.xuggler.IContainer;
import com.xuggle.xuggler.IError;
import com.xuggle.xuggler.IStreamCoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.soltetec.torquevideo.gui.EncoderOptions;
import org.soltetec.torquevideo.gui.Track;
import org.soltetec.torquevideo.utils.GUIUtil;
import org.soltetec.torquevideo.utils.IOTools;
import org.soltetec.torquevideo.widgets.Display;

/**
 * Re-encodes the recorded video with the dashboard overlay drawn onto each frame.
 */
public class Encoder  {

	public int width = 720;
	public int height = 480;

	/**
	 * Dial backgrounds are dialSize times scale pixels square, so a dpi of 1.5 gives 225 by 225.
	 */
	public static float dialSize = 150f;
	public static float scale = 1.5f;

	private String inputFilename;
	private String outputFilename;

	/**
	 * Input duration divided by 1000; progress divides the frame timestamp by 1000 as well, so the
	 * ratio works out without unit conversion.
	 */
	private static long duration;

	public static Image dial,square;
	private JLabel preview;
	private BufferedImage previewImage;
	public static Graphics2D graphics;
	public static Dashboard dashboard;
	public static LogReader logReader;

	private Track track;
	private EncoderOptions encoderOptions;

	private int VIDEO_WIDTH = 712;
	private int VIDEO_HEIGHT = 429;

	private boolean flipVideo = false;

	private JLabel progressLabel;

	private JProgressBar progressBar;

	private JButton closeButton;



	private IMediaWriter mediaWriter;
	private IMediaReader mediaReader;


	private IAudioResampler resampler;


	/**
	 * Shared hint set applied to every frame and preview context; the static block adds quality
	 * settings for text, interpolation, alpha, rendering and dithering.
	 */
	public static RenderingHints rh = new RenderingHints( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    
    static {
		rh.add(new RenderingHints( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
		rh.add(new RenderingHints( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC));
        rh.add(new RenderingHints( RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY));
        rh.add(new RenderingHints( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
        rh.add(new RenderingHints( RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE));
    }

	/**
	 * Scales any Image into a new ARGB image by drawing it at the target size.
	 */
	public static BufferedImage resize(Image img, int newW, int newH) { 
        BufferedImage dimg = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dimg.createGraphics();
        g.drawImage(img, 0, 0, newW, newH, null);
        g.dispose();
        return dimg;
    }  
	

	/**
	 * The input is always video.mp4 inside the track's root directory.
	 */
	public Encoder(Track track,EncoderOptions options) {
		this.inputFilename = new File(track.getRootDir(),"video.mp4").getAbsolutePath();
		this.track = track;
		this.encoderOptions = options;
	}

	/**
	 * Picks the output file and hands the long encode to a background thread, so the Swing thread
	 * stays free for the progress window.
	 */
	public void startEncode() {

		flipVideo = encoderOptions.isFlipVideo();

		JFileChooser fileChooser = new JFileChooser();
		
		if ( fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			
			File outputFile = fileChooser.getSelectedFile();

			if ( outputFile == null ) {
				return;
			}


			// Choosing an existing directory writes trackRecorder.mp4 inside it.
			if ( outputFile.exists() && outputFile.isDirectory() ) {
				outputFile = new File(outputFile, "trackRecorder.mp4");
			} 
			
			// A new file name without .mp4 gets the extension added; an existing file keeps its
			// name whatever it ends with.
			if ( !outputFile.exists() && !outputFile.getName().toLowerCase().endsWith(".mp4")) {
				outputFile = new File(outputFile.getAbsolutePath()+".mp4");
			}
			this.outputFilename = outputFile.getAbsolutePath();

			// Start in a thread to allow the UI to flow
			new Thread(new Runnable() {
				public void run() {
					nowEncode();
				}
			}).start();
			return;
		}

		// Cancelling the dialog ends the whole process.
		System.exit(0);

	}


	/**
	 * Builds the progress window, reads the input duration, wires reader to overlay tool to
	 * writer, loads the dashboard, then blocks reading packets until the end; the Abort button
	 * ends the process.
	 */
	public void nowEncode() {

		closeButton = new JButton("Abort");

		progressBar = new JProgressBar(0,100);
		progressBar.setBorder(BorderFactory.createEmptyBorder(0,0,0,4));
		progressLabel = new JLabel("Starting encode...");
		progressLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		preview = new JLabel();

		previewImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		preview.setIcon(new ImageIcon(previewImage));


		JFrame progressFrame = new JFrame("Encoding video...");
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		panel.add(progressLabel,BorderLayout.SOUTH);
		JPanel preAbort = new JPanel(new BorderLayout());
		preAbort.add(preview,BorderLayout.NORTH);
		preAbort.add(progressBar,BorderLayout.CENTER);
		preAbort.add(closeButton,BorderLayout.EAST);
		preAbort.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
		panel.add(preAbort,BorderLayout.CENTER);

		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		progressFrame.getContentPane().add(panel);
		progressFrame.setPreferredSize(new Dimension(720,560));
		progressFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		progressFrame.setResizable(false);
		progressFrame.pack();
		GUIUtil.center(progressFrame);
		progressFrame.setVisible(true);

		// Get the duration of the input video
		IContainer container = IContainer.make();
		container.open(inputFilename, IContainer.Type.READ, null);
		// Opening a separate container just for its duration; progress percentages are worked out
		// from this value.
		duration = container.getDuration() / 1000;
		container.close();

		mediaReader = ToolFactory.makeReader(inputFilename);
		mediaReader.setBufferedImageTypeToGenerate(BufferedImage.TYPE_3BYTE_BGR);
		mediaWriter = ToolFactory.makeWriter(outputFilename);

		// The overlay tool sits between reader and writer, so every decoded frame and audio block
		// passes through it before being encoded.
		StaticImageMediaTool m = new StaticImageMediaTool();

		graphics = (Graphics2D) previewImage.getGraphics();
		dashboard = new Dashboard();

		// Load up the pids in use
		dashboard.load(new File(track.getRootDir(), "dashboard.dat"), this);

		// After load has read the preset, the dashboard's dpi replaces the default scale.
		scale = dashboard.getDPI();
		
		logReader = new LogReader(new File(track.getRootDir(), "pidlog.csv"), dashboard);

		dashboard.setMapVisible(encoderOptions.isMapShown());
		
		graphics = (Graphics2D) dial.getGraphics();

		mediaReader.addListener(m);
		m.addListener(mediaWriter);

		// Read the whole stream, will block and convert
		boolean success = true;
		try {
			IError error;
			while ((error = mediaReader.readPacket()) == null) ;
			// Success means the loop stopped at end of file; any other error, or an exception,
			// reports failure.
			success = error.getType() == IError.Type.ERROR_EOF;
		} catch (Throwable t) {
			success = false;
		}
		// Done

		if ( success ) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progressBar.setValue(100);
					progressLabel.setText("Encoding completed.");
					closeButton.setText("Close");
				}
			});
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					progressBar.setValue(100);
					progressLabel.setText("Failed with error.");
					closeButton.setText("Close");
				}
			});
		}
	}

	
	/**
	 * Reloads both background images at dialSize times dpi; a load failure is printed and the old
	 * images stay in place.
	 */
	public void loadDials(float dpi) {
		System.out.println("SET DPI" + dpi);
		this.scale = dpi;
		try {
			dial = resize(ImageIO.read(IOTools.load("resource:/defaultdial.png")), (int)(dialSize * this.scale), (int)(dialSize * this.scale));
			square = resize(ImageIO.read(IOTools.load("resource:/defaultsquare.png")), (int)(dialSize * this.scale), (int)(dialSize * this.scale));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Draws the dashboard onto each video frame and resamples the audio
	 */
	private class StaticImageMediaTool extends MediaToolAdapter  {

		private BufferedImage logoImage;

		/**
		 * White at alpha 120, so the caption text is partly see-through.
		 */
		private final Color LOGO = new Color(255,255,255,120);

		public StaticImageMediaTool() {

		}


		/** (non-Javadoc)
		 * @see com.xuggle.mediatool.MediaToolAdapter#onAddStream(com.xuggle.mediatool.event.IAddStreamEvent)
		 */
		public void onAddStream(IAddStreamEvent event) {
			// Audio streams get one shared resampler to mono 16-bit 44100 Hz from the source rate,
			// channels and format, and the writer gets a matching stream; video streams keep their
			// source size.
			int streamIndex = event.getStreamIndex();
			IStreamCoder coder = event.getSource().getContainer().getStream(streamIndex).getStreamCoder();
			if (coder.getCodecType() == ICodec.Type.CODEC_TYPE_AUDIO) {

				int sampleRate = coder.getSampleRate();
				int channels = coder.getChannels();
				IAudioSamples.Format format = coder.getSampleFormat();
				if (resampler == null)
				{
					resampler = IAudioResampler.make(1, channels,44100, sampleRate, IAudioSamples.Format.FMT_S16, format);
				}
				mediaWriter.addAudioStream(streamIndex, streamIndex, 1, 44100);
			} else if (coder.getCodecType() == ICodec.Type.CODEC_TYPE_VIDEO){
				mediaWriter.addVideoStream(streamIndex, streamIndex, coder.getWidth(), coder.getHeight());
			}

			// Passes the event on so the writer sees the stream as well.
			super.onAddStream(event);
		}



		/**
		 * Each holds the timestamp/1000 value of the last refresh of one kind, so each kind of
		 * work runs only when that value has moved far enough past it.
		 */
		long lastTick = 0;
		long mapTick = 0;
		long dashTick = 0;
		long previewTick = 0;
		@Override
		public void onVideoPicture(IVideoPictureEvent event) {
			BufferedImage image = event.getImage();

			graphics = (Graphics2D) image.createGraphics().create();


			graphics.setRenderingHints(rh);

			// Flip buffers are allocated once, at the size of the first frame, and reused for
			// later frames.
			if ( dimg == null ) {
				dimg = new BufferedImage(image.getWidth(), image.getHeight(), image.getColorModel().getTransparency());
				dimgb = new BufferedImage(image.getWidth(), image.getHeight(), image.getColorModel().getTransparency());
			}
			// A vertical then a horizontal flip turns the frame 180 degrees; the result is drawn
			// back over the event's own image.
			if ( flipVideo ) {
				image = horizontalflip(verticalflip(image));
				graphics.drawImage(image, 0, 0,null);
			}
			int dashWidth = dashboard.getWidth();
			int dashHeight = dashboard.getHeight();

			// With no preset size, the dashboard uses frame coordinates, so the scale factors are
			// 1.
			if ( dashWidth == 0 || dashHeight == 0) {
				dashWidth = image.getWidth();
				dashHeight = image.getHeight();
			}

			// Dashboard coordinates are stretched to the frame: a 1920 by 1080 frame with a 960 by
			// 540 preset gives a scale of 2.0 on both axes.
			double scx = ((double)image.getWidth() / (double)dashWidth);			
			double scy = (double)image.getHeight() / (double)dashHeight;

			// Copied before scaling, so the map and caption are drawn in raw frame pixels while
			// the widgets use dashboard coordinates.
			Graphics2D dcontext = (Graphics2D) graphics.create();
			graphics.scale(scx, scy);
			long secs = event.getTimeStamp()/1000;
			try {
				// About every 120 units the map is resized to the frame, the log values for this
				// time are pushed into the dashboard, and progress is posted; a timestamp of
				// 30,000,000 with a duration of 60,000 shows 50%.
				if ( secs > dashTick + 120 ) {
					dashboard.setMapSize(image.getWidth(), image.getHeight());

					logReader.setDashboardTime(dashboard, (int)(event.getTimeStamp().longValue()/1000),(int) duration, 2);
					logReader.setDashboardTime(dashboard, (int)(event.getTimeStamp().longValue()/1000),(int) duration, 1);
					logReader.setDashboardTime(dashboard, (int)(event.getTimeStamp().longValue()/1000),(int) duration, 0);


					dashTick = secs;

					final int progress = (int) ((double)(event.getTimeStamp())/1000d/(double) duration*100f);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							progressBar.setValue(progress);
							progressLabel.setText("Encoding: "+progress+"% complete");
							preview.repaint();
						}
					});

				}


				// The map and the widgets each tick on their own slower intervals, and a failing
				// widget tick is ignored so the others still run.
				if ( secs > mapTick + 100 ) {
					dashboard.tick();
					mapTick = secs;
				}
				if ( secs > lastTick+50 ) {
					lastTick = secs;
					for (Display display : dashboard.getDisplays()) {
						try {
							display.tick();
						} catch ( Throwable t ) {
							DebugConfig.debug(t);
						}
					}
				}

				// Widgets go to the scaled context and the map to the unscaled copy, both ending
				// up on the frame image.
				dashboard.doDraw(graphics, dcontext);

				// Draw the logo
				dcontext.setColor(LOGO);
				dcontext.setFont(graphics.getFont().deriveFont(24f));
				// The caption is drawn 10 pixels from the left and 5 pixels above the bottom edge.
				dcontext.drawString("Torque for Android      Maps (c) OpenStreemap CC-BY-SA" , 10,image.getHeight()-5);

				// The preview copies the frame after the overlay has been drawn, scaled down to
				// the preview image size.
				if ( secs > previewTick + 120 ) {
					Graphics2D previewGraphics = (Graphics2D) previewImage.getGraphics().create();

					previewGraphics.setRenderingHints(rh);
					previewGraphics.scale((double)previewImage.getWidth()/(double)image.getWidth(),(double)previewImage.getHeight()/(double)image.getHeight());
					previewGraphics.drawImage(event.getImage(),0,0,null);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							preview.repaint();
						}
					});
					
					previewTick = secs;
				}

			} catch (Throwable t) {
			    t.printStackTrace();
			}

			graphics.scale(-scx, -scy);

			// Hands the changed frame on to the writer.
			super.onVideoPicture(event);
		}


		/**
		 * Flip target buffers owned by this tool; each flip overwrites its buffer and returns it
		 * rather than a new image.
		 */
		private BufferedImage dimg,dimgb;

		/**
		 * Mirrors left to right by swapping the source x corners when drawing.
		 */
		public BufferedImage horizontalflip(BufferedImage img) {
			int w = img.getWidth();
			int h = img.getHeight(); 
			Graphics2D g = dimg.createGraphics(); 
			g.drawImage(img, 0, 0, w, h, w, 0, 0, h, null); 
			g.dispose(); 
			return dimg;
		}

		/**
		 * Mirrors top to bottom by swapping the source y corners.
		 */
		public BufferedImage verticalflip(BufferedImage img) {
			int w = img.getWidth();
			int h = img.getHeight(); 
			Graphics2D g = dimgb.createGraphics(); 
			g.drawImage(img, 0, 0, w, h, 0, h, w, 0, null); 
			g.dispose(); 
			return dimgb;
		}



		@Override
		public void onAudioSamples(IAudioSamplesEvent event) {
			try {

				// The output buffer has the same sample count and channel count as the input; a
				// failed resample drops that block.
				IAudioSamples samples = 
						IAudioSamples.make(event.getAudioSamples().getNumSamples(), event.getAudioSamples().getChannels());
				resampler.resample(samples, event.getAudioSamples(), event.getAudioSamples().getNumSamples());
				IAudioSamplesEvent asm = new AudioSamplesEvent(event.getSource(), samples, event.getStreamIndex());
				super.onAudioSamples(asm);
			} catch ( Throwable t) {
				DebugConfig.debug(t);
			}


		}	
	}

	/**
	 * Sets only shape and text antialiasing, a smaller set than rh.
	 */
	public static void setGraphicsBest(Graphics2D graphics) {
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	/**
	 * Label that paints the preview image over its normal contents.
	 */
	public class PreviewImage extends JLabel {
		public void paint(Graphics g) {
			super.paint(g);
			if (previewImage != null) {
				g.drawImage(previewImage, 0, 0,null);
			}
		}
	}

}
