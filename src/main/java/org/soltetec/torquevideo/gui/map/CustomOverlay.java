/*
 * Paints extra content over the map on top of the waypoints drawn by the WaypointPainter
 * superclass: a translucent rounded label holding the current text, an HTML detail box below it
 * that an off-screen JTextPane renders, and an attribution line near the bottom edge. setText only
 * stores the label, and it appears on the next paint of the map. Property changes on the text pane
 * repaint the map viewer, so the overlay is redrawn when the pane changes. While text is null,
 * nothing beyond the waypoints is drawn, and that includes the attribution.
 */
package org.soltetec.torquevideo.gui.map;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JTextPane;

import org.jdesktop.swingx.JXMapViewer;
import org.jdesktop.swingx.mapviewer.WaypointPainter;

public class CustomOverlay extends WaypointPainter implements PropertyChangeListener {
    private String text;
    private String detailText;
    private boolean densityPlot = false;
    private JTextPane htmlPane;
    private static final Hashtable<Class, ImageIcon> imageHash = new Hashtable<>();
    private JXMapViewer mapViewer;
    private String attribution = "CC-BY-SA - Map © OpenStreetMap contributors";

    private Color attributionColor = Color.gray.darker();

    public CustomOverlay(JXMapViewer mapViewer) {
        this.mapViewer = mapViewer;

        htmlPane = new JTextPane();
        htmlPane.setOpaque(false);
        // Registering here routes every property change of the pane to propertyChange, which
        // repaints the map viewer.
        htmlPane.addPropertyChangeListener(this);


    }

    public void setText(String text) {
        this.text = text;
    }


    @Override
    public void propertyChange(PropertyChangeEvent e) {
        System.out.println(e);
        mapViewer.repaint();

    }

    public void setDensityPlot(boolean b) {
        densityPlot = b;

    }

    @Override
    protected void doPaint(Graphics2D g, JXMapViewer map, int x, int y) {
        // Waypoints are painted first so that the label and the detail box sit on top of them.
        super.doPaint(g, map, x, y);


        if (text != null) {


            int yp = 0;

            Rectangle2D r = g.getFont().getStringBounds(text, g.getFontRenderContext());
            g.setPaint(new Color(255, 255, 255, 200));
            // The box starts at (50,10) and is 20 pixels wider and 10 taller than the string
            // bounds, so drawing the text at (60,25) leaves 10 pixels of padding on the left.
            g.fillRoundRect(50, 10, (int) r.getWidth() + 20, (int) r.getHeight() + 10, 10, 10);
            g.setPaint(Color.BLACK);
            g.drawRoundRect(50, 10, (int) r.getWidth() + 20, (int) r.getHeight() + 10, 10, 10);

            g.drawString(text, 60, 25);


            // yp becomes the vertical offset of the detail box, which is the label height plus 20;
            // for example, a 15-pixel-high string gives yp = 35.
            yp += r.getHeight() + 20;

            if (detailText != null && detailText.length() > 0) {


                // A child graphics translated to (50, yp) lets the detail box be drawn in local
                // coordinates that start at 0.
                Graphics2D g2 = (Graphics2D) g.create(50, yp, g.getClipBounds().width, g.getClipBounds().height);

                // The pane is sized to its preferred viewport size and validated, so its content
                // is laid out at that size before paint draws it.
                int width = htmlPane.getPreferredScrollableViewportSize().width;
                int height = htmlPane.getPreferredScrollableViewportSize().height;
                htmlPane.setSize(new Dimension(width, height));
                htmlPane.validate();


                g2.setPaint(new Color(255, 255, 255, 200));
                g2.fillRoundRect(0, 10, width + 20, height + 10, 10, 10);
                g2.setPaint(Color.BLACK);
                g2.drawRoundRect(0, 10, width + 20, height + 10, 10, 10);


                // The pane paints 5 pixels right and 10 down so that the HTML falls inside the
                // rounded box drawn at y = 10.
                htmlPane.paint(g2.create(5, 10, g2.getClipBounds().width, g2.getClipBounds().height));

            }


            g.setColor(attributionColor);
            // The attribution is placed 10 pixels above the viewer's bottom edge, measured from
            // the viewer height.
            g.drawString(attribution, 50, mapViewer.getHeight() - 10);

        }
    }


    final static Polygon triangle = new Polygon();

    static {
        triangle.addPoint(0, 0);
        triangle.addPoint(11, -11);
        triangle.addPoint(-11, -11);
    }


    final static Color densityColor = new Color(255, 0, 0, 96);


}
