package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * <p>
 * Superclass of controller events, as well as some related utilities.
 * 
 */

public class ControllerEvent {
    /** Controller that generated the event. **/
    final Controller source;

    /**
     * Standard constructor.
     */
    public ControllerEvent(final Controller s) {
        source = s;
    }

    /**
     * Returns the source, as an Object, instead of as a Controller. For more
     * info, see {@link #getController}.
     */
    public Object getSource() {
        return source;
    }

    /** Returns the controller that generated this event. **/
    public Controller getController() {
        return source;
    }

    /**
     * Take the given value, in the range minInput to maxInput, and scale it
     * into minOutput to maxOutput. Out of bounds input values will be treated
     * as minInput, maxInput. minInput, maxInput, and the input must make sense,
     * that is minInput <= maxInput , minOutput <= maxOutput, minInput <= input
     * <= maxInput.
     */
    static int scale(final int input, final int minInput, final int maxInput,
        final int minOutput, final int maxOutput) {
        int result;
        int inp = input;
        // Input is clamped first, so out-of-range values map to the ends of the output range.
        if (inp < minInput) {
            inp = minInput;
        } else if (inp > maxInput) {
            inp = maxInput;
        }
        final float percent =
            (float) (inp - minInput) / (maxInput - minInput);
        // Example: input 64 in 0..128 scaled to 0..100 gives 0.5 * 100 = 50.
        result = minOutput + round(percent * (maxOutput - minOutput));
        if (result < minOutput) {
            result = minOutput;
        } else if (result > maxOutput) {
            result = maxOutput;
        }
        return result;
    }

    /**
     * Rounds half up to the nearest integer.
     */
    static int round(final float f) {
        // Example: 2.5 becomes 3 and -2.5 becomes -2, since floor of -2.0 is -2.
        return (int) Math.floor(f + 0.5);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("controllerId=" + source.getId());
        return sb.toString();
    }

}
