package com.adventnet.utilities.logging;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * A log that appends its entries to a file. Made by LogFactory.
 */
public class Log {

    private final String name;
    private final String fileName;

    Log(String name, String fileName) {
        this.name = name;
        this.fileName = fileName;
    }

    /**
     * Writes a warning.
     * @param message the warning.
     */
    public void warn(String message) {
        warn(message, null);
    }

    /**
     * Writes a warning with its cause.
     * @param message the warning.
     * @param cause the cause, written with its stack trace; may be null.
     */
    public synchronized void warn(String message, Throwable cause) {
        // Opened in append mode and closed for each entry, so no file stays open between warnings.
        try (PrintWriter out = new PrintWriter(new FileWriter(fileName, true))) {
            out.println(new Date() + " WARN [" + name + "] " + message);
            if (cause != null) {
                cause.printStackTrace(out);
            }
        } catch (IOException e) {
            // A failed write goes to standard error instead of being thrown, so a warning does not
            // make the caller fail.
            System.err.println("Cannot write the log " + fileName + ": " + e);
        }
    }
}
