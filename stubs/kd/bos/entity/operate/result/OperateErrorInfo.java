// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.operate.result;

public class OperateErrorInfo {
    private String message;
    private String title;
    private String errorLevel;

    public void setMessage(String message) { this.message = message; }

    public String getMessage() { return message; }

    public void setTitle(String title) { this.title = title; }

    public String getTitle() { return title; }

    public void setErrorLevel(String errorLevel) { this.errorLevel = errorLevel; }

    public String getErrorLevel() { return errorLevel; }
}
