/*
 * Keeps the dashboard's widgets and a background map, and paints them onto the graphics contexts
 * it is given. The widget set comes from a preset file through load, or from addDisplay, and both
 * rebuild the widgetArray snapshot that doDraw walks. Map position, bearing and tick calls are
 * passed to the Map created in setupDefault. setMapSize must run before doDraw can paint the map,
 * because it creates the off-screen map image. The preset also sets the width, height and dpi that
 * the encoder reads back.
 */
package org.soltetec.torquevideo;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Timer;
import java.util.Vector;

import javax.swing.JFrame;

import org.soltetec.torquevideo.gui.Map;
import org.soltetec.torquevideo.widgets.Display;
import org.soltetec.torquevideo.widgets.HalfMeter;
import org.soltetec.torquevideo.widgets.Readout;

/**
 * Handles a collection of widgets to display, and draws them (with an optional map) onto the
 * supplied graphics contexts.
 */
public class Dashboard  {

	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String DPI = "dpi";

	// Display scale applied to each loaded widget
	public static final float DISPLAYSIZE = 0.5f;

	/**
	 * Editable list of widgets; widgetArray is the copy handed out for drawing and is rebuilt
	 * after every add, remove or load, so readers never iterate the Vector itself.
	 */
	private Vector<Display> widgets = new Vector<Display>();
	/**
	 * Stays null until addDisplay, remove or load has run, and doDraw loops over it, so one of
	 * these must come first.
	 */
	private Display[] widgetArray = null;
	private Timer updateTimer;
	
	private BufferedImage mapImage;

	/**
	 * Default scale used when the preset has no width entry; load passes it on to
	 * Encoder.loadDials.
	 */
	private float dpi = 1.5f;

	/**
	 * Stay 0 when the preset has no width entry; the encoder then falls back to the frame size.
	 */
	private int width = 0, height = 0;

	private boolean showMap = true;

	private Map map;
	JFrame mapFrame = new JFrame();

	/**
	 * Source-over at 0.5 alpha, so the map is drawn half transparent over the video.
	 */
	private AlphaComposite alphaComposite;

	/**
	 * Constructor for Dashboard, sets up the map.
	 */
	public Dashboard() {
		super();

		// Builds the map before anything else so that later position, bearing and size calls have
		// a map to act on.
		setupDefault();

		resume();

		alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

	}

	public float getDPI() {
		return dpi;
	}

	public void remove(Display w){
		widgets.remove(w);
		widgetArray = widgets.toArray(new Display[] {});
	}
	/**
	 * The map component is placed in an off-screen frame and packed so it has a layout and can be
	 * painted into an image; zoom 0 and hidden controls leave only the map tiles in that image.
	 */
	public void setupDefault() {
		map = Map.createMap();
		mapFrame.getContentPane().add(map.getMapKit());
		mapFrame.pack();

		map.getMapKit().setZoom(0);
		map.getMapKit().setZoomButtonsVisible(false);
		map.getMapKit().setZoomSliderVisible(false);
		map.getMapKit().setMiniMapVisible(false);
	}


	/**
	 * Add a display to this dashboard.  The widget will be displayed.
	 * 
	 * @param d
	 */
	public final void addDisplay(Display d) {

		synchronized (this) {
			widgets.add(d);
			widgetArray = widgets.toArray(new Display[] {});
		}

	}


	/**
	 * Get the list of displays to render
	 * 
	 * @return
	 */
	public final Display[] getDisplays() {
		return widgetArray;
	}

	public void setMapPosition(float lat, float lon) {
		map.setMapPosition(lat, lon);
	}


	public void tick() {
		map.tick();
	}


	public void setBearingDouble(double bearing) {
		map.setBearing(bearing);
	}


	/**
	 * Resizes the hidden frame and the map component, then allocates a fresh ARGB image of the
	 * same size for doDraw to paint into.
	 */
	public void setMapSize(int width,int height){
		mapFrame.setPreferredSize(new Dimension(width,height));
		mapFrame.setSize(width,height);
		map.getMapKit().setPreferredSize(new Dimension(width,height));
		map.getMapKit().setSize(width,height);

		mapImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}


	/**
	 * Draw the map (if shown) onto mapGraphics and every display onto d
	 */
	public void doDraw(Graphics2D d,Graphics2D mapGraphics) {

		// The map is drawn only after setMapSize has created mapImage; it is painted into that
		// image first and then blended onto mapGraphics at half opacity.
		if (showMap && mapImage != null && map != null){
			map.getMapKit().paint(mapImage.getGraphics());

			Graphics2D gg = (Graphics2D) mapGraphics.create();
			gg.setComposite(alphaComposite);
			gg.drawImage(mapImage, 0, 0, null);
		}

		// Draw each display
		for (Display display : widgetArray) {
			
			// Each display gets its own copy of the context, so its scale and translate do not
			// build up across widgets.
			Graphics2D ngraphics = (Graphics2D) d.create();
			
				// Translation comes after scaling, so the position is in scaled units: with
				// displayScale 0.5 and x 200, the widget lands 100 pixels from the left.
				ngraphics.scale(display.displayScale, display.displayScale);
				ngraphics.translate(display.getX(), display.getY());
				display.doDraw(ngraphics);
			
		}

	}
	
	public void setMapVisible(boolean showMap) {
		this.showMap = showMap;
		
	}
	public void pause() {

	}

	public void resume() {

	}


	/**
	 * Rebuilds every widget from a preset file; widgets is cleared first, so a file that cannot be
	 * read leaves an empty dashboard.
	 */
	public void load(File presetFile, Encoder encoder) {
		synchronized (widgets) {
			try {


				widgets.clear();
				try {

					Properties props = new Properties();
					try (FileInputStream fin = new FileInputStream(presetFile)) {
						InputStreamReader ir = new InputStreamReader(fin, "UTF-8");
						BufferedReader br = new BufferedReader(ir);
						String data = "";
						while ( data != null) {
							data = br.readLine();
							// Lines are split by hand at the first '=', so "x0 = 12.5" gives key
							// "x0" and value "12.5"; lines without '=' are skipped.
							if ( data != null && data.contains("=") ) {
								String key = data.substring(0, data.indexOf('='));
								key = key.trim();
								String value = data.substring(data.indexOf('=')+1, data.length());
								// Literal backslash escapes for the degree and subscript-two signs
								// are turned into the real characters.
								props.put(key, new String(value.getBytes("UTF-8"),"UTF-8").trim().replace("\\u00b0","\u00b0").replace("\\u2082", "\u2082"));
							}
						}
					} catch (Throwable t) {
						Log.e(getClass().getName(), t.getMessage(), t);
					}


					// Width, height and dpi are read only when width is present; if height or dpi
					// is then missing or unparsable, the outer catch skips every widget.
					if (props.getProperty(WIDTH) != null) {
						width = (int) Double.parseDouble(props.getProperty(WIDTH));
						height = (int) Double.parseDouble(props.getProperty(HEIGHT));
						dpi = Float.parseFloat(props.getProperty(DPI));
					}



					// Must run before widgets are built, because it sets Encoder.dial and
					// Encoder.square, which are used as backgrounds below.
					encoder.loadDials(dpi);

					// Load each numbered widget entry
					for (int i = 0; i < 100; i++) {
						// Entries are numbered from 0 and read until the first missing x key, up
						// to 100; a bad entry is logged and skipped without stopping later ones.
						if (props.getProperty("x" + i) == null) {
							break;
						}
						try {

							float x = Float.parseFloat(props.getProperty("x" + i));
							float y = Float.parseFloat(props.getProperty("y" + i));
							int pid = Integer.parseInt(props.getProperty("pid" + i));
							// A missing scale defaults to "1", and an explicit 0 is also turned
							// into 1 below.
							float scale = Float.parseFloat(props.getProperty("scale" + i, "1"));
							String clz = props.getProperty("class" + i);
							String units = props.getProperty("unit" + i);
							String title = props.getProperty("label" + i);

							float maxvalue = Float.parseFloat(props.getProperty("max" + i));
							float minvalue = Float.parseFloat(props.getProperty("min" + i));

							System.out.println("Title:" + title);

							if (scale == 0) scale = 1;

							if (units != null) {
								units = units.replace('\u00b0', '\u00b0').replace("Degrees", "\u00b0").replace("Deg.", "\u00b0");
							}

							// Map recorder class names onto this package
							clz = clz.replace(".recorder.", ".torquevideo.");

							// Any class name ending in "Digital" is drawn as a Readout.
							if (clz.endsWith("Digital")) {
								clz = "org.soltetec.torquevideo.widgets.Readout";
							}

							// The class must have a public no-argument constructor and be a
							// Display; otherwise that entry is logged and dropped.
							Display display = (Display) Class.forName(clz).newInstance();
							Image bg = Encoder.dial;
							if (display instanceof Readout) {
								bg = Encoder.square;
							}
							if (display instanceof HalfMeter) {
								bg = Encoder.square;
							}
							display.setBackground(bg);
							display.setPid(pid);
							display.setMaxValue( maxvalue);
							display.setMinValue( minvalue);

							display.setDisplayScale(DISPLAYSIZE);
							display.setX( (int)x);
							display.setY( (int)y);
							display.setScale(scale);
							display.setLabel(title);
							display.setUnit(units);

							display.setForcedMaximum(0f, false);

							display.setType("7");
							display.setForcedMinimum(Float.MAX_VALUE, true);

							widgets.add(display);

						} catch (Throwable t) {
							// May not be a dial
							Log.e(getClass().getName(), t.getMessage(), t);
						}
					}

				} catch (Throwable t) {
					Log.e(getClass().getName(), t.getMessage(), t);
				}

				// Runs even after a failed parse, so the snapshot always matches the cleared or
				// refilled list.
				widgetArray = widgets.toArray(new Display[] {});

			} catch (Throwable t) {
			}
		}
	}

	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
}
