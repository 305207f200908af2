// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {
    private final int scale;

    public DecimalProp(String name, String caption, int scale) {
        super(name, caption);
        this.scale = scale;
    }

    public int getScale() { return scale; }
}
