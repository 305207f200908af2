// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.Tips;

public class Label extends Control {
    private String text;
    private final List<Tips> tips = new ArrayList<>();

    public void setText(String text) { this.text = text; }

    public String getText() { return text; }

    public void addTips(Tips tip) { tips.add(tip); }

    public List<Tips> getTips() { return tips; }
}
