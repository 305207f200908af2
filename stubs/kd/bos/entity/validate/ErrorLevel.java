// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Warning, Error
}
