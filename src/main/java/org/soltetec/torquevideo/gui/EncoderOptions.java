/*
 * A bordered panel with two checkboxes in a two-row grid, the map option first. No state is kept
 * apart from the checkboxes; callers read their current selection through isFlipVideo and
 * isMapShown.
 */
package org.soltetec.torquevideo.gui;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Options GUI for the video encoder
 */
public class EncoderOptions extends JPanel {

  private JCheckBox flipVideo;
  private JCheckBox showMap;


  public EncoderOptions() {
    setBorder(BorderFactory.createEtchedBorder());
    flipVideo = new JCheckBox("Flip video (Samsung Galaxy workaround)");
    showMap = new JCheckBox("Show map in video");

    setLayout(new GridLayout(2, 1));
    add(showMap);
    add(flipVideo);

  }


  public boolean isFlipVideo() {
    return flipVideo.isSelected();
  }


  public boolean isMapShown() {
    return showMap.isSelected();
  }

}
