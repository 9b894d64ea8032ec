/*
 * Accumulates non-negative amounts once per tick and interpolates between the last two totals for
 * a partial frame. ticks converts the most recent interpolated sample into an integer clock
 * anchored at its first call.
 */
package dev.talmevia;

public final class WeatherClock {
    private static double previous;
    private static double current;
    private static double sample;
    private static Integer base;

    public static void reset() {
        previous = 0;
        current = 0;
        sample = 0;
        base = null;
    }

    public static void tick(double amount) {
        previous = current;
        current += Math.max(0, amount);
    }

    public static float partial(float partialTicks) {
        sample = previous + (current - previous) * Math.max(0, Math.min(1, partialTicks));
        // Returns only the fractional part. For example, previous 3.0, current 4.5 and
        // partialTicks 0.5 give a sample of 3.75 and a result of 0.75.
        return (float)(sample - Math.floor(sample));
    }

    public static int ticks(int now) {
        // The offset is fixed on first use so later calls follow the accumulated clock.
        if (base == null) base = now - (int)Math.floor(sample);
        // This uses the sample from the latest partial call. If now is 1000 and the sample is
        // 3.75, base becomes 997 and the result is 1000, and a later sample of 10.2 gives 1007.
        return base + (int)Math.floor(sample);
    }
}
