/*
 * Lists the entries under a root directory whose names are numbers, turning each one into a Track
 * in the model. On first paint the renderer builds one VideoTile per Track and keeps it in
 * videoHash. The tile then works out its date, size and thumbnail on a background thread and hands
 * the Swing changes to invokeLater. Depending on the result, it repaints the list or removes the
 * Track when it has no usable video.mp4.
 */
package org.soltetec.torquevideo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.soltetec.torquevideo.Encoder;
import org.soltetec.torquevideo.utils.GUIUtil;
import org.soltetec.torquevideo.utils.IOTools;

/**
 * List of files that appear.
 */
public class FileList extends JList {
  private DefaultListModel fileListModel;
  private FileList fileList;
  private File currentRoot;
  private HashMap<Track, VideoTile> videoHash = new HashMap<Track, VideoTile>();


  public FileList() {
    fileList = this;
    setBorder(BorderFactory.createEtchedBorder());
    setCellRenderer(new FileListModelRenderer());
    fileListModel = new FileListModel();
    setModel(fileListModel);
  }

  public void setRoot(File dir) {
    // Rescans only when the root changes, so repeated calls with the same directory keep the list
    // and its cached tiles. A null root empties the list and is forgotten, so a root that comes back
    // is listed again.
    if (dir != null && (currentRoot == null || !currentRoot.equals(dir))) {
      currentRoot = dir;
      update();
    }
    if (dir == null) {
      currentRoot = null;
      fileListModel.clear();
    }
  }


  public void update() {
    // listFiles returns null when the root is not a readable directory, and the list is then left
    // empty.
    File[] files = currentRoot.listFiles();
    fileListModel.clear();

    if (files != null) {
      for (File file : files) {
        try {
          // All valid log and video files are just a date.
          Long.parseLong(file.getName());
          fileListModel.addElement(new Track(file));
        } catch (Throwable t) {
          // ignore
        }
      }
    }
  }


  /**
   * Tile shown in one list row: a thumbnail on the left and HTML date and size text on the right,
   * with a preferred size of 150 by 100 pixels.
   */
  public class VideoTile extends JPanel {

    Image nothumb = null;
    JLabel imageLabel;
    JTextPane details;
    NumberFormat nf;
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyy HH:mm:ss");

    public VideoTile() {
      nf = NumberFormat.getInstance();
      nf.setMaximumFractionDigits(0);
      nf.setGroupingUsed(true);

      setLayout(new BorderLayout());
      setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

      imageLabel = new JLabel();
      details = new JTextPane();

      details.setBackground(null);

      try {
        // Fallback image for when no thumbnail can be made; it stays null if loading fails.
        nothumb = Encoder.resize(ImageIO.read(IOTools.load("resource:/nothumb.png")), 150, 100);
      } catch (Throwable t) {
        t.printStackTrace();
      }

      setPreferredSize(new Dimension(150, 100));

      add(imageLabel, BorderLayout.WEST);
      add(details, BorderLayout.CENTER);
    }

    /**
     * Does the file work on a new thread so that list painting is not held up, and posts each UI
     * change to the event thread. The directory name is read as epoch milliseconds for the date.
     * The size is video.mp4's length in whole kilobytes with the locale's grouping, so 2,560,000
     * bytes shows as 2500 with a separator.
     */
    public void set(final Track track) {
      new Thread(new Runnable() {
        public void run() {
          try {
            final GUIUtil gu = new GUIUtil();
            final String fileDate = sdf.format(new Date(Long.parseLong(track.getRootDir().getName())));
            final String fileSize = nf.format(new File(track.getRootDir(), "video.mp4").length() / 1024L);

            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                details.setContentType("text/html");
                details.setText("<b>Date:</b> " + fileDate+
                        "<br><b>Size:</b> " + fileSize + "K"
                );
                // The renderer has already returned this tile, so the list must repaint to show
                // the new text.
                fileList.repaint();
              }
            });


            final File file = new File(track.getRootDir(), "video.mp4");
            // A missing video.mp4, or one of 2000 bytes or less, takes the track out of the list
            // instead of getting a thumbnail.
            if (file.exists() && file.length() > 2000) {
              final Image thumb = gu.thumbnail(file);
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  if (thumb != null) {
                    imageLabel.setIcon(new ImageIcon(thumb));
                  } else {
                    imageLabel.setIcon(new ImageIcon(nothumb));
                  }
                  fileList.repaint();
                }
              });
            } else {
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  // removeElement finds the entry by Track equality, and the removal runs on the
                  // event thread.
                  fileListModel.removeElement(track);
                }
              });
            }
          } catch (Throwable t) {
            t.printStackTrace();
          }
        }
      }).start();
    }
  }


  public class FileListModel extends DefaultListModel {
  }


  public class FileListModelRenderer implements ListCellRenderer {

    private Color SELECTED = new Color(255, 0, 0, 64);

    private Color DEFAULT_BG = new JPanel().getBackground();

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

      // Tiles are cached by Track. Each rescan creates new Track objects, so reuse across rescans
      // depends on Track's equals and hashCode.
      Track track = (Track) value;
      VideoTile tile = videoHash.get(track);
      if (tile == null) {
        tile = new VideoTile();
        tile.set(track);
        videoHash.put(track, tile);
      }

      // A selected row gets a translucent red (alpha 64 of 255), the
      // others the default panel background.
      if (isSelected == false) {
        tile.setBackground(DEFAULT_BG);
      } else {
        tile.setBackground(SELECTED);
      }

      return tile;
    }
  }
}
