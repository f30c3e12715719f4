package org.soltetec.torquevideo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class IOTools {


    /**
     * Find the "torquerecorder" directory on the mounted volumes / drive roots, identified by containing at least
     * one numerically named trip directory with a "dashboard.dat" file.
     *
     * @return The File of the "torquerecorder" directory if it was found, or null otherwise.
     */
    public static final File getTorqueFilesLocation() {

        String osName = System.getProperty("os.name");

        File[] files = new File("/mnt").listFiles();
        try {
            if (osName.startsWith("Mac")) {
                files = new File("/Volumes").listFiles();
            } else {
                if (osName.startsWith("Win")) {
                    files = File.listRoots();
                } else {
                    files = new File("/mnt").listFiles();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (files == null) {
            return null;
        }
        for (File f : files) {
            try {
                String name = f.getPath().toLowerCase();
                if (name.startsWith("a:\\")) {
                    continue;
                }
                if (name.startsWith("b:\\")) {
                    continue;
                }

                File[]  rootFileList = f.listFiles();
                if (rootFileList == null)
                    continue;
                for (File fs : rootFileList) {
                    try {
                        if (fs.getName().toLowerCase().equals("torquerecorder")) {
                            File[] rootTorqueFiles = fs.listFiles();
                            if (rootTorqueFiles == null)
                                continue;
                            for (File trip : rootTorqueFiles) {
                                try {
                                    Long.parseLong(trip.getName());
                                    File dashboard = new File(trip, "dashboard.dat");
                                    if (dashboard.exists()) {
                                        return fs;
                                    }
                                } catch (Throwable th) {
                                    // Not a trip
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Try to find the specified resource within the classpath and then on disk. The first 10 characters (the
     * "resource:/" prefix) are always stripped from the given name before searching.
     *
     * @param url Name of the resource to be found, prefixed with "resource:/".
     * @return an InputStream, which must be closed when reading is finished, or null if nothing was found.
     */
    public static InputStream load(String url) {
        String name = url.substring("resource:/".length());
        InputStream is = IOTools.class.getClassLoader().getResourceAsStream(name);
        if (is == null) {
            try {
                is = new FileInputStream(name);
            } catch (Exception e) {
                System.err.println("Resource " + name + " not found.");
            }
        }
        return is;
    }

}
