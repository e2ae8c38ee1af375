package com.adventnet.utilities.logging;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Makes the logs that write to a file.
 */
public class LogFactory {

    /**
     * Gets a log that appends to a file.
     * @param name the name each entry carries.
     * @param fileName the file, made if it does not exist.
     * @return the log.
     * @exception InstantiationException if the file cannot be written.
     */
    public static Log getInstance(String name, String fileName) throws InstantiationException {
        try {
            // Opens and closes the file at once in append mode. An unwritable path fails here
            // rather than at the first warning, and existing entries are kept.
            new FileWriter(fileName, true).close();
        } catch (IOException e) {
            InstantiationException ie = new InstantiationException("Cannot write the log " + fileName + ": " + e);
            // InstantiationException has no constructor that takes a cause, so the cause is set
            // afterwards.
            ie.initCause(e);
            throw ie;
        }
        return new Log(name, fileName);
    }
}
