/*
 * Global options for the walle command line and their handling: -v prints the version read from
 * jar manifests, and -h prints JCommander usage. Main fills the two flags during parsing and then
 * calls parse.
 */
package com.meituan.android.walle;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class WalleCommandLine {

    @Parameter(names = {"-h", "--help"}, description = "show walle command line help")
    public boolean showHelp;
    @Parameter(names = {"-v", "--version"}, description = "show walle version")
    public boolean showVersion;

    /**
     * Walks every META-INF/MANIFEST.MF visible to the context class loader and returns the first
     * Walle-Version main attribute found; returns null when no manifest has it or the resource
     * lookup itself fails.
     */
    static public String getVersion() {
        Enumeration<URL> resources = null;
        try {
            resources = Thread.currentThread().getContextClassLoader().getResources("META-INF/MANIFEST.MF");
            while (resources.hasMoreElements()) {
                // A manifest that fails to open or parse is logged and skipped, so the search
                // moves on to the next one.
                try (InputStream manifestStream = resources.nextElement().openStream()) {
                    if (manifestStream != null) {
                        Manifest manifest = new Manifest(manifestStream);
                        Attributes attributes = manifest.getMainAttributes();
                        String version = attributes.getValue("Walle-Version");
                        if (version != null) {
                            return version;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void parse(JCommander commandParser) {
        // -v takes precedence over -h when both are given.
        if (showVersion) {
            // A null version is printed as the text null.
            System.out.println(getVersion());
        } else if (showHelp) {
            commandParser.usage();
        }
    }
}
