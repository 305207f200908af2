// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp {
    public void setImgHeight(String height) { props.put("imgHeight", height); }

    public void setImgWidth(String width) { props.put("imgWidth", width); }

    public void setRadius(String radius) { props.put("radius", radius); }

    public void setImageKey(String imageKey) { props.put("imageKey", imageKey); }

    @Override
    protected Control newControl() { return new Image(); }
}
