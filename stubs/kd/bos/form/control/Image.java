// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form.control;

public class Image extends Control {
    private String url;

    public void setUrl(String url) { this.url = url; }

    public String getUrl() { return url; }
}
