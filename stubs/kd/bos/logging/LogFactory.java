// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) { return new Log(type.getName()); }

    public static Log getLog(String name) { return new Log(name); }
}
