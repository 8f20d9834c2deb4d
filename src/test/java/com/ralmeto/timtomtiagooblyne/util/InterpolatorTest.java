/*
 * Checks Interpolator with a window that starts at 1000 and lasts 400, sampled before it, inside
 * it and at its end, and then with a window of zero length.
 */
package com.ralmeto.timtomtiagooblyne.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InterpolatorTest {

    @Test
    public void windowHoldsTheStartBeforeItRunsInsideAndEndsAtItsEnd() {
        Interpolator interpolator = new Interpolator();

        assertTrue(interpolator.isActive(1000, 900, 400));
        assertEquals(0f, interpolator.interpolate(0, 100, 0), 0.001f);

        assertTrue(interpolator.isActive(1000, 1100, 400));
        // At 1100 a quarter of the window has passed: mode 0 gives 25, and mode 5 gives 6.25,
        // which is 100 times 0.25 squared.
        assertEquals(25f, interpolator.interpolate(0, 100, 0), 0.001f);
        assertEquals(6.25f, interpolator.interpolate(0, 100, 5), 0.001f);

        assertFalse(interpolator.isActive(1000, 1400, 400));
        assertEquals(100f, interpolator.interpolate(0, 100, 1), 0.001f);

        assertFalse(interpolator.isActive(1000, 1000, 0));
        assertEquals(-255f, interpolator.interpolate(255, -255, 2), 0.001f);
    }
}
