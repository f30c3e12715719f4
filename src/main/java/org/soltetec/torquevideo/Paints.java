/*
 * Keeps one shared, changeable Paint instance per drawing role in public static fields, and sizes
 * them from a single scale factor. The static initializer calls reset() once the fields exist.
 * reset reads Encoder.scale and multiplies all text sizes and most stroke widths by it, while
 * colour, alpha, style and horizontal text scale stay fixed. FONTPAINTS, TITLES, VALUES, TICKS and
 * INDICATORS hold references to those same field objects, so a change made through an array
 * element shows through the field and through every other array that lists it. The scale is read
 * only inside reset, so a new scale takes effect only after reset runs again.
 */
package org.soltetec.torquevideo;

import java.awt.Color;

/**
 * Paints used by TorqueVideo. Has the ability to scale the pen types and fonts based on the stored scale factor
 */
public class Paints {

    
    /**
     * Opaque black fill. BLACKFADE on the next line is the same black at alpha 40.
     */
    public static final Paint BLACK = new Paint();
    public static final Paint BLACKFADE = new Paint();
 
    /**
     * reset gives these two stroke paints widths of 2 * s and 6 * s but never a colour, so
     * whatever colour they hold survives every reset.
     */
    public static final Paint LINE_GREEN = new Paint();
    public static final Paint LINE_GREEN_FADED = new Paint();

    public static final Paint WHITE = new Paint();
    /**
     * The four WHITE_LINE paints get fixed widths of 2 or 1 that reset does not multiply by the
     * scale, so they keep the same thickness at any scale.
     */
    public static final Paint WHITE_LINE = new Paint();
    public static final Paint WHITE_LINE_NOFILL = new Paint();
    public static final Paint WHITE_LINE_THIN = new Paint();
    public static final Paint WHITE_LINE_THINB = new Paint();
    public static final Paint WHITE_SMALL = new Paint();
    public static final Paint WHITE_MEDIUM = new Paint();
    /**
     * reset makes the three _AVG paints green, with widths of 8, 4 and 6 times the scale. These
     * match WHITE, WHITE_SMALL and WHITE_MEDIUM, but without their alpha of 210.
     */
    public static final Paint WHITE_AVG = new Paint();
    public static final Paint WHITE_SMALL_AVG = new Paint();
    public static final Paint WHITE_MEDIUM_AVG = new Paint();
    /**
     * The red trio gets widths of 3, 2 and 3 times the scale, so RED_MAX and RED_MEDIUM_MAX end up
     * with identical settings while staying separate objects.
     */
    public static final Paint RED_MAX = new Paint();
    public static final Paint RED_SMALL_MAX = new Paint();
    public static final Paint RED_MEDIUM_MAX = new Paint();
    public static final Paint WHITE_ALPHA = new Paint();
    /**
     * reset gives the selection paints a style and a 4 * s width (and the fill an alpha of 128),
     * but no colour.
     */
    public static final Paint SELECTED_FILL = new Paint();
    public static final Paint SELECTED_OUTLINE = new Paint();
    
    /**
     * A translucent black box (alpha 100), outlined by READOUT_OUTLINE as a grey stroke 4 * s
     * wide.
     */
    public static final Paint READOUT_BACKGROUND = new Paint();
    public static final Paint READOUT_OUTLINE = new Paint();
    /**
     * Large yellow readout fonts at 64, 128 and 96 times the scale, narrowed to 0.7 width. They
     * belong to TITLES, while the _VAL trio below has the same settings and belongs to VALUES.
     */
    public static final Paint READOUT_TEXT_SMALL = new Paint();
    public static final Paint READOUT_TEXT = new Paint();
    public static final Paint READOUT_TEXT_MED = new Paint();    
    
    /**
     * White mid-size fonts at 40, 55 and 24 times the scale with 0.9 width, listed in both
     * FONTPAINTS and TITLES.
     */
    public static final Paint READOUT_TEXT_MED_MID = new Paint();  
    public static final Paint READOUT_TEXT_MID = new Paint();  

    public static final Paint READOUT_TEXT_SMALL_MID = new Paint();  
    
    /**
     * Smaller versions of the mid fonts (30, 37 and 18 times the scale). No group array lists
     * them, so code walking FONTPAINTS or TITLES never reaches them.
     */
    public static final Paint READOUT_TEXT_MED_MID_SM = new Paint();  
    public static final Paint READOUT_TEXT_MID_SM = new Paint();  
    public static final Paint READOUT_TEXT_SMALL_MID_SM = new Paint();  
   
    
    /**
     * Same size, colour and width as the three readout title fonts, but separate objects, so
     * values can be restyled through VALUES without touching titles. At a scale of 1.5,
     * READOUT_TEXT_VAL gets 128 * 1.5 = 192.
     */
    public static final Paint READOUT_TEXT_SMALL_VAL = new Paint();
    public static final Paint READOUT_TEXT_VAL = new Paint();
    public static final Paint READOUT_TEXT_MED_VAL = new Paint();

    /**
     * FACE_INDICATOR is white at 4 * s and is listed in INDICATORS but not FONTPAINTS.
     * TEXT_INDICATOR (24 * s, width 0.85) goes in VALUES, while TITLE_INDICATOR (24 * s, width
     * 0.95) goes in TITLES.
     */
    public static final Paint FACE_INDICATOR = new Paint();
    public static final Paint TEXT_INDICATOR = new Paint();
    public static final Paint TITLE_INDICATOR = new Paint();

    /**
     * The only paint that reset sets with anti-aliasing off: black at alpha 200 with an 8 * s
     * width.
     */
    public static final Paint BLACK_ALPHA = new Paint();
    
    /**
     * LINE_RED_ACCEL and LINE_RED get identical 2 * s strokes, and LINE_YELLOW gets 1.5 * s (3 at
     * a scale of 2). reset gives none of the three a colour, and only the latter two are in
     * FONTPAINTS.
     */
    public static final Paint LINE_RED_ACCEL = new Paint();
    public static final Paint LINE_RED = new Paint();
    public static final Paint LINE_YELLOW = new Paint();
    /**
     * RAW_TEXT and its three value variants all use 17 * s and differ only in colour: white,
     * yellow, green and grey. RAW_TEXT is a title, and RAW_TEXT_VALUE is a value.
     */
    public static final Paint RAW_TEXT = new Paint();
    public static final Paint RAW_TEXT_VALUE = new Paint();
    public static final Paint RAW_TEXT_VALUE_GREEN = new Paint();
    public static final Paint RAW_TEXT_VALUE_GRAY = new Paint();
    /**
     * The plugin fonts share a size of 14.5 * s. Only PLUGIN_TEXT is given white, so the two _COL
     * paints keep whatever colour other code assigns, and none of the three is in a group array.
     */
    public static final Paint PLUGIN_TEXT = new Paint();

    public static final Paint PLUGIN_TEXT_COL = new Paint();
    public static final Paint PLUGIN_TEXT_COL_RED = new Paint();


    /**
     * RPM_LINE is a grey 2 * s stroke. The four RPM fills get only a colour and style from reset,
     * so their width and anti-alias flag are never set here.
     */
    public static final Paint RPM_LINE = new Paint();
    public static final Paint RPM_BLACK = new Paint();
    public static final Paint RPM_GREEN = new Paint();
    public static final Paint RPM_YELLOW = new Paint();
    public static final Paint RPM_RED = new Paint();
    
    /**
     * Both status fonts are 14 * s at 0.95 width, and reset gives them no colour. They are
     * separate objects with the same settings.
     */
    public static final Paint STATUS_TEXT = new Paint();
    public static final Paint STATUS_TEXT_FRONTPAGE = new Paint();
    
    /**
     * White meter fonts at 24, 18 and 12 times the scale, each listed in both FONTPAINTS and
     * TITLES.
     */
    public static final Paint METER_TEXT = new Paint();
    public static final Paint METER_TEXT_MED = new Paint();
    public static final Paint METER_TEXT_SMALL= new Paint();
    
    /**
     * Graph fonts at 10, 14 and 18 times the scale, narrowed to 0.75 width. A scale of 2 gives 20,
     * 28 and 36.
     */
    public static final Paint GRAPH_TEXT_SMALL= new Paint();
    public static final Paint GRAPH_TEXT_MED= new Paint();
    public static final Paint GRAPH_TEXT_LARGE= new Paint();
    
    /**
     * Dot fills: grey or white at alpha 200, drawn over a black backing at alpha 120.
     */
    public static final Paint DOT_PAINT_UNSELECTED = new Paint();
    public static final Paint DOT_PAINT_SELECTED = new Paint();
    public static final Paint DOT_PAINT_BACKGROUND = new Paint();
    /**
     * reset only turns on anti-aliasing for this paint and sets nothing else on it.
     */
    public static final Paint BITMAP_FILTER = new Paint();
    
    /**
     * Nothing in this class fills the 256 slots, so each slot stays null until other code stores a
     * Paint in it.
     */
    public static final Paint[] ACTIVITY = new Paint[256];
    
    
    /**
     * Like ACTIVITY, this holds 256 slots that this class never fills.
     */
    public static final Paint[] LINEPAINT = new Paint[256];

   
    /**
     * The logo pair shares 18 * s text at 1.1 width, the only fonts widened above 1.0. LOGO_W
     * draws a grey outline at alpha 160, and LOGO_B draws a black fill at alpha 120.
     */
    public static final Paint LOGO_W = new Paint();
    public static final Paint LOGO_B = new Paint();
    
    
    /**
     * Two separate white fonts at 25.5 * s with alpha 255, given identical settings.
     */
    public static final Paint DEMO_TEXT = new Paint();
    public static final Paint DEMO_TEXT2 = new Paint();

    /**
     * White text at alpha 120 and 20 * s, outside every group array.
     */
    public static final Paint ADAPTER_TEXT = new Paint();
    
    
    /**
     * GPS_TEXT matches METER_TEXT (white, 24 * s, 0.95) and is a title. GPS_TEXT_VAL is yellow, 42
     * * s and 0.85 wide, and is a value.
     */
    public static final Paint GPS_TEXT = new Paint();
    public static final Paint GPS_TEXT_VAL = new Paint();

    /**
     * A broad group of the field paints, built after every field it names because static
     * initializers run in textual order. It leaves out the _SM readouts, FACE_INDICATOR,
     * BLACK_ALPHA, LINE_RED_ACCEL, WHITE_LINE_NOFILL, WHITE_LINE_THINB and the plugin, status,
     * logo, demo, adapter and dot paints.
     */
    public static final Paint[] FONTPAINTS = {
        BLACK,
        BLACKFADE,
        LINE_GREEN, LINE_GREEN_FADED, 
        TEXT_INDICATOR, TITLE_INDICATOR,
        WHITE,
        WHITE_LINE, WHITE_LINE_THIN,
        WHITE_SMALL, WHITE_MEDIUM, WHITE_AVG,
        WHITE_SMALL_AVG, WHITE_MEDIUM_AVG, RED_MAX, RED_SMALL_MAX, RED_MEDIUM_MAX, WHITE_ALPHA, SELECTED_FILL,
        SELECTED_OUTLINE, READOUT_BACKGROUND, READOUT_OUTLINE, READOUT_TEXT_SMALL, 
        READOUT_TEXT, READOUT_TEXT_MED, 
        
        READOUT_TEXT_SMALL_VAL, READOUT_TEXT_VAL, READOUT_TEXT_MED_VAL,
        
        READOUT_TEXT_MED_MID, READOUT_TEXT_MID, 
        READOUT_TEXT_SMALL_MID,
        
        
        LINE_RED, LINE_YELLOW, RAW_TEXT, RAW_TEXT_VALUE, RAW_TEXT_VALUE_GREEN, RAW_TEXT_VALUE_GRAY, RPM_LINE, RPM_BLACK,
        RPM_GREEN, RPM_YELLOW, RPM_RED, 
        METER_TEXT, METER_TEXT_MED, METER_TEXT_SMALL,
        
        GPS_TEXT_VAL, GPS_TEXT,
        
        GRAPH_TEXT_SMALL, GRAPH_TEXT_MED, GRAPH_TEXT_LARGE,

    };
    
    /**
     * Label fonts. Each entry is the same object as its field, so styling a title through this
     * array also changes it in FONTPAINTS.
     */
    public static final Paint[] TITLES = {
        METER_TEXT, METER_TEXT_MED, METER_TEXT_SMALL, RAW_TEXT,
        READOUT_TEXT_SMALL,   READOUT_TEXT, READOUT_TEXT_MED,
        READOUT_TEXT_MED_MID, READOUT_TEXT_MID, READOUT_TEXT_SMALL_MID,
        GRAPH_TEXT_SMALL, GRAPH_TEXT_MED, GRAPH_TEXT_LARGE,
        TITLE_INDICATOR,
        GPS_TEXT,

    };
    
    /**
     * Fonts for values. Every entry is also in FONTPAINTS, except that TEXT_INDICATOR appears here
     * while its title partner TITLE_INDICATOR is in TITLES.
     */
    public static final Paint[] VALUES = {
        READOUT_TEXT_SMALL_VAL, READOUT_TEXT_VAL, READOUT_TEXT_MED_VAL, RAW_TEXT_VALUE, TEXT_INDICATOR,
        GPS_TEXT_VAL
    };
    
    /**
     * The two scale-independent tick widths, 2 and 1, both also present in FONTPAINTS.
     */
    public static final Paint[] TICKS = {
        WHITE_LINE, WHITE_LINE_THIN
    };

    /**
     * The white, green and face paints whose widths are 8, 4 or 6 times the scale. The red _MAX
     * paints are not included.
     */
    public static final Paint[] INDICATORS = {
        WHITE,
        WHITE_SMALL , WHITE_MEDIUM ,WHITE_AVG,
        WHITE_SMALL_AVG , WHITE_MEDIUM_AVG,
        FACE_INDICATOR
    };

    

    static {
        // Runs after every field initializer above, so reset finds all paints already constructed;
        // if it were moved above the declarations, those fields would still be null. The scale in
        // effect when the class is first loaded is the one applied here.
        reset();
    }

    /**
     * Reset all paints to factory defaults
     */
    public final static void reset() {
        
        // The scale is read once per call, and each scaled value below is a base size times s; for
        // example, READOUT_OUTLINE at s = 1.5 gets 4 * 1.5 = 6. Each call overwrites only the
        // properties set below, so anything else a caller changed on these shared objects stays as
        // it was.
        float s = Encoder.scale;
        

        RPM_LINE.setColor(Color.GRAY);
        RPM_LINE.setStyle(Paint.Style.STROKE);
        RPM_LINE.setAntiAlias(true);
        RPM_LINE.setStrokeWidth(2 * s);

        RPM_BLACK.setColor(Color.BLACK);
        RPM_BLACK.setStyle(Paint.Style.FILL);

        RPM_GREEN.setColor(Color.GREEN);
        RPM_GREEN.setStyle(Paint.Style.FILL);

        RPM_YELLOW.setColor(Color.YELLOW);
        RPM_YELLOW.setStyle(Paint.Style.FILL);

        RPM_RED.setColor(Color.RED);
        RPM_RED.setStyle(Paint.Style.FILL);

        BITMAP_FILTER.setAntiAlias(true);

        DOT_PAINT_UNSELECTED.setStyle(Paint.Style.FILL);
        DOT_PAINT_UNSELECTED.setColor(Color.GRAY);
        DOT_PAINT_UNSELECTED.setAntiAlias(true);
        DOT_PAINT_UNSELECTED.setAlpha(200);
        
        DOT_PAINT_SELECTED.setStyle(Paint.Style.FILL);
        DOT_PAINT_SELECTED.setColor(Color.WHITE);
        DOT_PAINT_SELECTED.setAntiAlias(true);
        DOT_PAINT_SELECTED.setAlpha(200);
        
        DOT_PAINT_BACKGROUND.setStyle(Paint.Style.FILL);
        DOT_PAINT_BACKGROUND.setColor(Color.BLACK);
        DOT_PAINT_BACKGROUND.setAntiAlias(true);
        DOT_PAINT_BACKGROUND.setAlpha(120);
        
        
        BLACK.setStyle(Paint.Style.FILL);
        BLACK.setColor(Color.BLACK);
        BLACK.setAntiAlias(true);
        
        BLACKFADE.setStyle(Paint.Style.FILL);
        BLACKFADE.setColor(Color.BLACK);
        BLACKFADE.setAlpha(40);
        BLACKFADE.setAntiAlias(true);
        
        
        READOUT_BACKGROUND.setStyle(Paint.Style.FILL);
        READOUT_BACKGROUND.setColor(Color.BLACK);
        READOUT_BACKGROUND.setAlpha(100);
        READOUT_BACKGROUND.setAntiAlias(true);

        READOUT_OUTLINE.setStyle(Paint.Style.STROKE);
        READOUT_OUTLINE.setColor(Color.GRAY);
        READOUT_OUTLINE.setAntiAlias(true);
        READOUT_OUTLINE.setStrokeWidth(4 * s);


        WHITE.setStyle(Paint.Style.FILL);
        WHITE.setColor(Color.WHITE);
        // For this paint the alpha is set after the colour. The _AVG paints below set a colour and
        // no alpha.
        WHITE.setAlpha(210);
        WHITE.setAntiAlias(true);
        WHITE.setStrokeWidth(8 * s);
        
        
        LOGO_B.setStyle(Paint.Style.FILL);
        LOGO_B.setColor(Color.BLACK);
        LOGO_B.setAlpha(120);
        LOGO_B.setAntiAlias(true);
        LOGO_B.setTextSize(18 * s);
        // A text scale above 1.0 widens glyphs, while the readout values below 1.0 narrow them;
        // this factor is not multiplied by s.
        LOGO_B.setTextScaleX(1.1f);

        
        LOGO_W.setTextScaleX(1.1f);
        LOGO_W.setStyle(Paint.Style.STROKE);
        LOGO_W.setColor(Color.GRAY);
        LOGO_W.setAntiAlias(true);
        LOGO_W.setAlpha(160);
        LOGO_W.setTextSize(18 * s);

        WHITE_LINE.setStyle(Paint.Style.FILL);
        WHITE_LINE.setColor(Color.WHITE);
        WHITE_LINE.setAntiAlias(true);
        // An unscaled width of 2 at any scale, whereas LINE_RED below gets 2 * s.
        WHITE_LINE.setStrokeWidth(2f);

        WHITE_LINE_NOFILL.setStyle(Paint.Style.STROKE);
        WHITE_LINE_NOFILL.setColor(Color.WHITE);
        WHITE_LINE_NOFILL.setAntiAlias(true);
        WHITE_LINE_NOFILL.setStrokeWidth(2f);
        WHITE_LINE_NOFILL.setAlpha(200);

        WHITE_LINE_THIN.setStyle(Paint.Style.FILL);
        WHITE_LINE_THIN.setColor(Color.WHITE);
        WHITE_LINE_THIN.setAlpha(200);
        WHITE_LINE_THIN.setAntiAlias(true);
        WHITE_LINE_THIN.setStrokeWidth(1f);

        WHITE_LINE_THINB.setStyle(Paint.Style.FILL);
        WHITE_LINE_THINB.setColor(Color.WHITE);
        WHITE_LINE_THINB.setAntiAlias(true);
        WHITE_LINE_THINB.setStrokeWidth(1f);

        // No setColor call here, so the line keeps the colour it already had through each reset.
        LINE_RED.setStyle(Paint.Style.STROKE);
        LINE_RED.setStrokeWidth(2 * s);
        LINE_RED.setAntiAlias(true);

        LINE_RED_ACCEL.setStyle(Paint.Style.STROKE);
        LINE_RED_ACCEL.setStrokeWidth(2 * s);
        LINE_RED_ACCEL.setAntiAlias(true);
        
        LINE_YELLOW.setStyle(Paint.Style.STROKE);
        LINE_YELLOW.setStrokeWidth(1.5f*s);
        LINE_YELLOW.setAntiAlias(true);

        WHITE_SMALL.setStyle(Paint.Style.FILL);
        WHITE_SMALL.setColor(Color.WHITE);
        WHITE_SMALL.setAlpha(210);
        WHITE_SMALL.setStrokeWidth(4 * s);
        WHITE_SMALL.setAntiAlias(true);

        FACE_INDICATOR.setStyle(Paint.Style.FILL);
        FACE_INDICATOR.setColor(Color.WHITE);
        FACE_INDICATOR.setStrokeWidth(4 * s);
        FACE_INDICATOR.setAntiAlias(true);


        WHITE_MEDIUM.setStyle(Paint.Style.FILL);
        WHITE_MEDIUM.setColor(Color.WHITE);
        WHITE_MEDIUM.setAlpha(210);
        WHITE_MEDIUM.setStrokeWidth(6 * s);
        WHITE_MEDIUM.setAntiAlias(true);

        WHITE_AVG.setStyle(Paint.Style.FILL);
        WHITE_AVG.setColor(Color.GREEN);
        WHITE_AVG.setAntiAlias(true);
        WHITE_AVG.setStrokeWidth(8 * s);

        WHITE_SMALL_AVG.setStyle(Paint.Style.FILL);
        WHITE_SMALL_AVG.setColor(Color.GREEN);
        WHITE_SMALL_AVG.setStrokeWidth(4 * s);
        WHITE_SMALL_AVG.setAntiAlias(true);

        WHITE_MEDIUM_AVG.setStyle(Paint.Style.FILL);
        WHITE_MEDIUM_AVG.setColor(Color.GREEN);
        WHITE_MEDIUM_AVG.setStrokeWidth(6 * s);
        WHITE_MEDIUM_AVG.setAntiAlias(true);

        RED_MAX.setStyle(Paint.Style.FILL);
        RED_MAX.setColor(Color.RED);
        RED_MAX.setAntiAlias(true);
        RED_MAX.setStrokeWidth(3 * s);

        RED_SMALL_MAX.setStyle(Paint.Style.FILL);
        RED_SMALL_MAX.setColor(Color.RED);
        RED_SMALL_MAX.setStrokeWidth(2 * s);
        RED_SMALL_MAX.setAntiAlias(true);

        RED_MEDIUM_MAX.setStyle(Paint.Style.FILL);
        RED_MEDIUM_MAX.setColor(Color.RED);
        RED_MEDIUM_MAX.setStrokeWidth(3 * s);
        RED_MEDIUM_MAX.setAntiAlias(true);

        BLACK_ALPHA.setStyle(Paint.Style.FILL);
        BLACK_ALPHA.setColor(Color.BLACK);
        BLACK_ALPHA.setAntiAlias(false);
        BLACK_ALPHA.setStrokeWidth(8 * s);
        BLACK_ALPHA.setAlpha(200);

        SELECTED_FILL.setStyle(Paint.Style.FILL);
        // The alpha is set with no colour, so it applies to whatever colour this paint already
        // carries.
        SELECTED_FILL.setAlpha(128);
        SELECTED_FILL.setStrokeWidth(4 * s);
        SELECTED_FILL.setAntiAlias(true);
        
        SELECTED_OUTLINE.setStyle(Paint.Style.STROKE);
        SELECTED_OUTLINE.setStrokeWidth(4 * s);
        SELECTED_OUTLINE.setAntiAlias(true);
        
        
        LINE_GREEN.setStyle(Paint.Style.STROKE);
        LINE_GREEN.setStrokeWidth(2 * s);
        LINE_GREEN.setAntiAlias(true);

        LINE_GREEN_FADED.setStyle(Paint.Style.STROKE);
        LINE_GREEN_FADED.setStrokeWidth(6 * s);
        LINE_GREEN_FADED.setAntiAlias(true);
        
        
        

        METER_TEXT.setStyle(Paint.Style.FILL);
        METER_TEXT.setColor(Color.WHITE);
        METER_TEXT.setTextSize(24 * s);
        METER_TEXT.setAntiAlias(true);
        METER_TEXT.setTextScaleX(0.95f);

        TITLE_INDICATOR.setStyle(Paint.Style.FILL);
        TITLE_INDICATOR.setColor(Color.WHITE);
        TITLE_INDICATOR.setTextSize(24 * s);
        TITLE_INDICATOR.setAntiAlias(true);
        TITLE_INDICATOR.setTextScaleX(0.95f);
        
        
        TEXT_INDICATOR.setStyle(Paint.Style.FILL);
        TEXT_INDICATOR.setColor(Color.WHITE);
        TEXT_INDICATOR.setTextSize(24 * s);
        TEXT_INDICATOR.setAntiAlias(true);
        TEXT_INDICATOR.setTextScaleX(0.85f);


        GPS_TEXT_VAL.setStyle(Paint.Style.FILL);
        GPS_TEXT_VAL.setColor(Color.YELLOW);
        GPS_TEXT_VAL.setTextSize(42 * s);
        GPS_TEXT_VAL.setAntiAlias(true);
        GPS_TEXT_VAL.setTextScaleX(0.85f);

        
        GPS_TEXT.setStyle(Paint.Style.FILL);
        GPS_TEXT.setColor(Color.WHITE);
        GPS_TEXT.setTextSize(24 * s);
        GPS_TEXT.setAntiAlias(true);
        GPS_TEXT.setTextScaleX(0.95f);



        RAW_TEXT.setStyle(Paint.Style.FILL);
        RAW_TEXT.setColor(Color.WHITE);
        RAW_TEXT.setTextSize(17 * s);
        RAW_TEXT.setAntiAlias(true);

        PLUGIN_TEXT.setStyle(Paint.Style.FILL);
        PLUGIN_TEXT.setColor(Color.WHITE);
        PLUGIN_TEXT.setTextSize(14.5f * s);
        PLUGIN_TEXT.setAntiAlias(true);

        PLUGIN_TEXT_COL_RED.setStyle(Paint.Style.FILL);
        PLUGIN_TEXT_COL_RED.setTextSize(14.5f * s);
        PLUGIN_TEXT_COL_RED.setAntiAlias(true);

        PLUGIN_TEXT_COL.setStyle(Paint.Style.FILL);
        PLUGIN_TEXT_COL.setTextSize(14.5f * s);
        PLUGIN_TEXT_COL.setAntiAlias(true);

        ADAPTER_TEXT.setStyle(Paint.Style.FILL);
        ADAPTER_TEXT.setColor(Color.WHITE);
        ADAPTER_TEXT.setAlpha(120);
        ADAPTER_TEXT.setTextSize(20 * s);
        ADAPTER_TEXT.setAntiAlias(true);
        
        DEMO_TEXT.setStyle(Paint.Style.FILL);
        DEMO_TEXT.setColor(Color.WHITE);
        DEMO_TEXT.setAlpha(255);
        DEMO_TEXT.setTextSize(25.5f * s);
        DEMO_TEXT.setAntiAlias(true);
        
        DEMO_TEXT2.setStyle(Paint.Style.FILL);
        DEMO_TEXT2.setColor(Color.WHITE);
        DEMO_TEXT2.setAlpha(255);
        DEMO_TEXT2.setTextSize(25.5f * s);
        DEMO_TEXT2.setAntiAlias(true);
        
        
        RAW_TEXT_VALUE.setStyle(Paint.Style.FILL);
        RAW_TEXT_VALUE.setColor(Color.YELLOW);
        RAW_TEXT_VALUE.setTextSize(17 * s);
        RAW_TEXT_VALUE.setAntiAlias(true);

        RAW_TEXT_VALUE_GREEN.setStyle(Paint.Style.FILL);
        RAW_TEXT_VALUE_GREEN.setColor(Color.GREEN);
        RAW_TEXT_VALUE_GREEN.setTextSize(17 * s);
        RAW_TEXT_VALUE_GREEN.setAntiAlias(true);
                
        RAW_TEXT_VALUE_GRAY.setStyle(Paint.Style.FILL);
        RAW_TEXT_VALUE_GRAY.setColor(Color.GRAY);
        RAW_TEXT_VALUE_GRAY.setTextSize(17 * s);
        RAW_TEXT_VALUE_GRAY.setAntiAlias(true);

        METER_TEXT_MED.setStyle(Paint.Style.FILL);
        METER_TEXT_MED.setColor(Color.WHITE);
        METER_TEXT_MED.setTextSize(18 * s);
        METER_TEXT_MED.setAntiAlias(true);
        METER_TEXT_MED.setTextScaleX(0.95f);

        METER_TEXT_SMALL.setStyle(Paint.Style.FILL);
        METER_TEXT_SMALL.setColor(Color.WHITE);
        METER_TEXT_SMALL.setTextSize(12 * s);
        METER_TEXT_SMALL.setAntiAlias(true);
        METER_TEXT_SMALL.setTextScaleX(0.95f);

        READOUT_TEXT.setStyle(Paint.Style.FILL);
        READOUT_TEXT.setColor(Color.YELLOW);
        // At 128 * s this is the largest text size in the class, tied with READOUT_TEXT_VAL, and
        // it is narrowed to 0.7 of normal width.
        READOUT_TEXT.setTextSize(128 * s);
        READOUT_TEXT.setAntiAlias(true);
        READOUT_TEXT.setTextScaleX(0.7f);

        READOUT_TEXT_MED.setStyle(Paint.Style.FILL);
        READOUT_TEXT_MED.setColor(Color.YELLOW);
        READOUT_TEXT_MED.setTextSize(96 * s);
        READOUT_TEXT_MED.setAntiAlias(true);
        READOUT_TEXT_MED.setTextScaleX(0.7f);

        READOUT_TEXT_SMALL.setStyle(Paint.Style.FILL);
        READOUT_TEXT_SMALL.setColor(Color.YELLOW);
        READOUT_TEXT_SMALL.setTextSize(64 * s);
        READOUT_TEXT_SMALL.setAntiAlias(true);
        READOUT_TEXT_SMALL.setTextScaleX(0.7f);
        
        
        READOUT_TEXT_VAL.setStyle(Paint.Style.FILL);
        READOUT_TEXT_VAL.setColor(Color.YELLOW);
        READOUT_TEXT_VAL.setTextSize(128 * s);
        READOUT_TEXT_VAL.setAntiAlias(true);
        READOUT_TEXT_VAL.setTextScaleX(0.7f);

        READOUT_TEXT_MED_VAL.setStyle(Paint.Style.FILL);
        READOUT_TEXT_MED_VAL.setColor(Color.YELLOW);
        READOUT_TEXT_MED_VAL.setTextSize(96 * s);
        READOUT_TEXT_MED_VAL.setAntiAlias(true);
        READOUT_TEXT_MED_VAL.setTextScaleX(0.7f);

        READOUT_TEXT_SMALL_VAL.setStyle(Paint.Style.FILL);
        READOUT_TEXT_SMALL_VAL.setColor(Color.YELLOW);
        READOUT_TEXT_SMALL_VAL.setTextSize(64 * s);
        READOUT_TEXT_SMALL_VAL.setAntiAlias(true);
        READOUT_TEXT_SMALL_VAL.setTextScaleX(0.7f);
        
        

        READOUT_TEXT_MED_MID.setStyle(Paint.Style.FILL);
        READOUT_TEXT_MED_MID.setColor(Color.WHITE);
        // The three _MID sizes are 40, 24 and 55 times the scale, and their _SM versions below are
        // 30, 18 and 37.
        READOUT_TEXT_MED_MID.setTextSize(40 * s);
        READOUT_TEXT_MED_MID.setAntiAlias(true);
        READOUT_TEXT_MED_MID.setTextScaleX(0.9f);

        READOUT_TEXT_SMALL_MID.setStyle(Paint.Style.FILL);
        READOUT_TEXT_SMALL_MID.setColor(Color.WHITE);
        READOUT_TEXT_SMALL_MID.setTextSize(24 * s);
        READOUT_TEXT_SMALL_MID.setAntiAlias(true);
        READOUT_TEXT_SMALL_MID.setTextScaleX(0.9f);


        READOUT_TEXT_MID.setStyle(Paint.Style.FILL);
        READOUT_TEXT_MID.setColor(Color.WHITE);
        READOUT_TEXT_MID.setTextSize(55 * s);
        READOUT_TEXT_MID.setAntiAlias(true);
        READOUT_TEXT_MID.setTextScaleX(0.9f);


        READOUT_TEXT_MED_MID_SM.setStyle(Paint.Style.FILL);
        READOUT_TEXT_MED_MID_SM.setColor(Color.WHITE);
        READOUT_TEXT_MED_MID_SM.setTextSize(30 * s);
        READOUT_TEXT_MED_MID_SM.setAntiAlias(true);
        READOUT_TEXT_MED_MID_SM.setTextScaleX(0.9f);

        
        READOUT_TEXT_SMALL_MID_SM.setStyle(Paint.Style.FILL);
        READOUT_TEXT_SMALL_MID_SM.setColor(Color.WHITE);
        READOUT_TEXT_SMALL_MID_SM.setTextSize(18 * s);
        READOUT_TEXT_SMALL_MID_SM.setAntiAlias(true);
        READOUT_TEXT_SMALL_MID_SM.setTextScaleX(0.9f);


        READOUT_TEXT_MID_SM.setStyle(Paint.Style.FILL);
        READOUT_TEXT_MID_SM.setColor(Color.WHITE);
        READOUT_TEXT_MID_SM.setTextSize(37 * s);
        READOUT_TEXT_MID_SM.setAntiAlias(true);
        READOUT_TEXT_MID_SM.setTextScaleX(0.9f);

        
        
        
        STATUS_TEXT.setStyle(Paint.Style.FILL);
        // No colour is set for either status font, so both keep whatever colour other code
        // assigns.
        STATUS_TEXT.setTextSize(14 * s);
        STATUS_TEXT.setAntiAlias(true);
        STATUS_TEXT.setTextScaleX(0.95f);

        STATUS_TEXT_FRONTPAGE.setStyle(Paint.Style.FILL);
        STATUS_TEXT_FRONTPAGE.setTextSize(14 * s);
        STATUS_TEXT_FRONTPAGE.setAntiAlias(true);
        STATUS_TEXT_FRONTPAGE.setTextScaleX(0.95f);


        
        
        
        
        
        GRAPH_TEXT_SMALL.setStyle(Paint.Style.FILL);
        GRAPH_TEXT_SMALL.setColor(Color.WHITE);
        // The smallest text size here: at a scale of 1.5 it is 10 * 1.5 = 15 before the 0.75
        // horizontal narrowing.
        GRAPH_TEXT_SMALL.setTextSize(10 * s);
        GRAPH_TEXT_SMALL.setAntiAlias(true);
        GRAPH_TEXT_SMALL.setTextScaleX(0.75f);
        
        GRAPH_TEXT_MED.setStyle(Paint.Style.FILL);
        GRAPH_TEXT_MED.setColor(Color.WHITE);
        GRAPH_TEXT_MED.setTextSize(14 * s);
        GRAPH_TEXT_MED.setAntiAlias(true);
        GRAPH_TEXT_MED.setTextScaleX(0.75f);

        GRAPH_TEXT_LARGE.setStyle(Paint.Style.FILL);
        GRAPH_TEXT_LARGE.setColor(Color.WHITE);
        GRAPH_TEXT_LARGE.setTextSize(18 * s);
        GRAPH_TEXT_LARGE.setAntiAlias(true);
        GRAPH_TEXT_LARGE.setTextScaleX(0.75f);
    }
    
}
