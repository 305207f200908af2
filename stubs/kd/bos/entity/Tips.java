// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {
    private String type;
    private LocaleString content;
    private LocaleString title;

    public void setType(String type) { this.type = type; }

    public void setContent(LocaleString content) { this.content = content; }

    public LocaleString getContent() { return content; }

    public void setTitle(LocaleString title) { this.title = title; }

    public LocaleString getTitle() { return title; }
}
