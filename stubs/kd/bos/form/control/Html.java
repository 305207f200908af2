// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form.control;

public class Html extends Control {
    private String content;

    public void setConent(String content) { this.content = content; }

    public String getContent() { return content; }
}
