// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Logs through java.util.logging. */
public class Log {
    private final Logger logger;

    Log(String name) { this.logger = Logger.getLogger(name); }

    public void error(String message) { logger.severe(message); }

    public void error(Throwable e) { logger.log(Level.SEVERE, e.getMessage(), e); }
}
