// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** A number shown at a scale, rounded half up. */
public class NumberPrecision {
    private final int scale;
    private final BigDecimal value;

    public NumberPrecision(int scale, String currencySign, boolean showThousands, BigDecimal value) {
        this.scale = scale;
        this.value = value;
    }

    @Override
    public String toString() { return value.setScale(scale, RoundingMode.HALF_UP).toPlainString(); }
}
