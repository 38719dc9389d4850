/*
 * calculate subtracts the bark deduction for the stem's species from its diameter and passes the
 * rest to diameterClass; formatStaerkeklasse returns the same result.
 */
package de.prirarex.fbgeichstaett;

import android.content.Context;

/**
 * Gives the Stärkeklasse label ("D 0" to "D 6") from the mid-diameter without bark; never null.
 */
public class VolumeCalculator {

    /**
     * The stem's diameter less its bark deduction, as a class label. The volume is not read.
     */
    public static String calculate(StammRecord stamm, Context context) {
        int d = NumberUtils.parseIntOrZero(stamm.getDurchmesser());
        // The deduction is looked up with the diameter over bark. A 30 cm Fichte with 2 cm off
        // becomes 28, which is "D 2b".
        d -= new BarkDeductionRepository(context).getDeduction(stamm.getBaumart(), d);
        return diameterClass(d);
    }

    public static String formatStaerkeklasse(StammRecord stamm, Context context) {
        return calculate(stamm, context);
    }

    /**
     * Takes the diameter without bark in cm, e.g. 24 gives "D 2a" and 45 gives "D 4".
     */
    public static String diameterClass(int d) {
        // Each bound is the first diameter of the next class, so 25 is "D 2b". "D 4" spans ten
        // centimetres, 40 to 49, and any negative d gives "D 0".
        if (d < 10) return "D 0";
        if (d < 15) return "D 1a";
        if (d < 20) return "D 1b";
        if (d < 25) return "D 2a";
        if (d < 30) return "D 2b";
        if (d < 35) return "D 3a";
        if (d < 40) return "D 3b";
        if (d < 50) return "D 4";
        if (d < 60) return "D 5";
        return "D 6";
    }
}
