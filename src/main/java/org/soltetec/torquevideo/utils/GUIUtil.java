/*
 * Helpers for centering a window, switching to the native look and feel, and grabbing a video
 * thumbnail. thumbnail opens the file with a Xuggler media reader and attaches an
 * ImageSnapListener. It then reads packets until a frame is captured, a read fails, or 25 packets
 * have been read, closes the reader and returns the listener's image. The listener skips the first
 * decoded pictures, then draws one scaled frame over a 150x100 placeholder. Errors are printed,
 * not thrown, so callers can get null back.
 */
package org.soltetec.torquevideo.utils;

import com.xuggle.mediatool.IMediaReader;
import com.xuggle.mediatool.MediaListenerAdapter;
import com.xuggle.mediatool.ToolFactory;
import com.xuggle.mediatool.event.IVideoPictureEvent;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.UIManager;

import org.soltetec.torquevideo.Encoder;

public class GUIUtil {

    public static final void center(Window window) {
        // Get the size of the screen
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        // Determine the new location of the window
        int w = window.getSize().width;
        int h = window.getSize().height;
        // Each coordinate is half the leftover space on that axis, so a window larger than the
        // screen gets a negative offset; for example, a screen width of 1920 and a window width of
        // 2000 give x = -40.
        int x = (dim.width - w) / 2;
        int y = (dim.height - h) / 2;

        // Move the window
        window.setLocation(x, y);
    }


    public final Image thumbnail(File f) {
        ImageSnapListener video = new ImageSnapListener();
        IMediaReader reader = null;
        try {
            reader = ToolFactory.makeReader(f.getAbsolutePath());
            reader.setBufferedImageTypeToGenerate(BufferedImage.TYPE_3BYTE_BGR);
            reader.addListener(video);

            int t = 25;
            // readPacket returns null on success, so the loop ends on the first read error such as
            // end of file, after 25 packets, or once a frame has been captured.
            while (reader.readPacket() == null && t > 0 && video.captured == false) {
                // keep trying
                t--;
            }
        } catch (Throwable ch) {
            ch.printStackTrace();
        } finally {
            if (reader != null) {
                // The reader is closed in finally, so it is released even when reading throws.
                reader.close();
            }
        }
        return video.videoImage;
    }


    public class ImageSnapListener extends MediaListenerAdapter {


        public boolean captured = false;
        public Image videoImage;
        /**
         * tries-- > 0 returns for the first eight pictures, which makes the ninth decoded picture
         * the one that is captured.
         */
        private int tries = 8;
        Image nothumb = null;
        float width = 150;
        float height = 100;

        public ImageSnapListener() {
            // If the placeholder cannot be loaded, nothumb stays null.
            try (InputStream in = IOTools.load("resource:/nothumb.png")) {
                nothumb = Encoder.resize(ImageIO.read(in), 150, 100);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onVideoPicture(IVideoPictureEvent event) {

            try {
                if (tries-- > 0) {
                    return;
                }
                BufferedImage theImage = event.getImage();
                if (theImage != null) {
                    theImage.createGraphics();
                    if (videoImage == null) {
                        videoImage = new BufferedImage((int) width, (int) height, theImage.getColorModel().getTransparency());
                        // The placeholder is drawn into the target first, so any area the scaled
                        // frame leaves uncovered still shows it.
                        videoImage.getGraphics().drawImage(nothumb, 0, 0, null);
                    }

                    float scale = 1;


                    float widthScale = width / theImage.getWidth();
                    float heightScale = height / theImage.getHeight();

                    // The larger factor is used so the frame covers the whole 150x100 box and the
                    // overflow is cropped; a 1920x1080 frame gives factors of 0.078 and 0.093, so
                    // the scale is 0.093 and the frame is drawn at about 178x100.
                    if (widthScale > heightScale) {
                        scale = widthScale;
                    } else {
                        scale = heightScale;
                    }


                    Graphics2D g2d = (Graphics2D) videoImage.getGraphics();
                    g2d.scale(scale, scale);
                    g2d.drawImage(theImage, 0, 0, null);

                    captured = true;
                }
            } catch (Throwable th) {
                th.printStackTrace();
                // captured is set even on failure so that the reading loop in thumbnail stops.
                captured = true;
            }
        }

    }


    public static final void setNativeLookAndFeel() {
        try {
            // If this fails, the error is printed and the current look and feel stays in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
