/*
 * Main window: a scrolling FileList below an instruction text, with the encoder options and the
 * encode button underneath. init starts a timer that asks IOTools every second for the recordings
 * location and hands it to FileList.setRoot on the event thread, so the list follows changes in
 * that location. Selecting a track enables the button. Pressing it builds an Encoder from the
 * selected Track and the options, hides the window and starts encoding.
 */
package org.soltetec.torquevideo.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.soltetec.torquevideo.Encoder;
import org.soltetec.torquevideo.utils.GUIUtil;
import org.soltetec.torquevideo.utils.IOTools;

/**
 * Main window of the GUI
 */
public class GUIWindow extends JFrame implements ListSelectionListener {


  private Timer timer;
  private FileList fileList;
  private EncoderOptions encoderOptions;
  private JButton encodeButton;

  public GUIWindow() {
    super("Torque for Android Video Encoder");
    fileList = new FileList();
    JScrollPane scrollPane = new JScrollPane(fileList);
    encoderOptions = new EncoderOptions();

    encodeButton = new JButton("Start encoding!");
    // Stays disabled until valueChanged reports a selection, and is disabled again when the
    // selection is cleared.
    encodeButton.setEnabled(false);
    encodeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        Encoder encoder = new Encoder((Track) fileList.getSelectedValue(), encoderOptions);
        // The button is turned off and the window hidden before startEncode is called.
        encodeButton.setEnabled(false);
        setVisible(false);
        encoder.startEncode();
      }
    });

    JPanel statusPanel = new JPanel(new BorderLayout());
    statusPanel.add(encodeButton, BorderLayout.EAST);

    JPanel contentPanel = new JPanel(new BorderLayout());
    contentPanel.add(scrollPane, BorderLayout.CENTER);

    JPanel southPanel = new JPanel(new BorderLayout());
    JTextArea instructions = new JTextArea("Connect your android device, select 'USB Disk' mode, then select a  video file to encode when it appears in the list below:");
    instructions.setWrapStyleWord(true);
    instructions.setEditable(false);
    instructions.setLineWrap(true);
    instructions.setBackground(null);
    contentPanel.add(instructions, BorderLayout.NORTH);
    southPanel.add(encoderOptions, BorderLayout.CENTER);
    southPanel.add(statusPanel, BorderLayout.SOUTH);
    contentPanel.add(southPanel, BorderLayout.SOUTH);


    // Single selection means getSelectedValue refers to exactly one Track.
    fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    fileList.addListSelectionListener(this);

    getContentPane().add(contentPanel);
    setPreferredSize(new Dimension(400, 400));
    pack();
    init();
  }

  public void init() {
    timer = new Timer();
    // A delay of 0 makes the first scan immediate, and scans then repeat every 1000 ms. The catch
    // keeps one failed scan from ending the timer's thread, which would stop all later scans.
    timer.schedule(new TimerTask() {
      public void run() {
        try {
          scanForFiles();
        } catch (Throwable t) {
          t.printStackTrace();
        }
      }
    }, 0, 1000);
  }


  public void scanForFiles() {
    final File loc = IOTools.getTorqueFilesLocation();
    // The list's model is changed on the event thread only
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        fileList.setRoot(loc);
      }
    });
  }

  public void valueChanged(ListSelectionEvent event) {
    Track selection = (Track) fileList.getSelectedValue();
    encodeButton.setEnabled(selection != null);
  }

  public static void main(String args[]) {
    // Set before any component is built, so the window takes the platform look.
    GUIUtil.setNativeLookAndFeel();
    GUIWindow gui = new GUIWindow();
    GUIUtil.center(gui);
    gui.setVisible(true);
  }

}
