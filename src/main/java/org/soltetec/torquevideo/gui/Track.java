/*
 * Wraps one directory File, set once at construction and only read back through the getter
 * afterwards.
 */
package org.soltetec.torquevideo.gui;

import java.io.File;

public class Track {
    
    private File rootDir;
    
    public Track(File rootDir) {
        this.rootDir = rootDir;
    }
    
    public File getRootDir() {
        return rootDir;
    }


}
