// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    public BooleanProp(String name, String caption) { super(name, caption); }
}
