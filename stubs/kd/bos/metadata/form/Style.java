// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;

/** A control's style, kept as the metadata it is sent as. */
public class Style extends LinkedHashMap<String, Object> {
    public void setMargin(Margin margin) { put("margin", margin); }

    public void setPadding(Padding padding) { put("padding", padding); }

    public void setBorder(Border border) { put("border", border); }
}
