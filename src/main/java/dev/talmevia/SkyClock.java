/*
 * Smooths a wrapped [0, 1) sky angle while SpeedTimeRuntime.clientOwner is set, no time stop is
 * active and m_91104_() is false. begin() must run first: it stores the current level and the
 * angle from m_46942_(0.0f). angle() then moves from that stored angle toward current by the
 * clamped partial value. When that setup is missing or the level differs, angle() returns current
 * unchanged.
 */
package dev.talmevia;

import net.minecraft.client.Minecraft;

public final class SkyClock {
    private static Object level;
    private static float previous;
    private static boolean ready;

    public static void begin() {
        ready = false;
        Minecraft minecraft = Minecraft.m_91087_();
        level = minecraft.f_91073_;
        if (level != null && SpeedTimeRuntime.clientOwner != null && !TimeStopRuntime.clientActive()
            && !minecraft.m_91104_()) {
            previous = minecraft.f_91073_.m_46942_(0.0f);
            ready = true;
        }
    }

    public static float angle(float current, Object changed, float partial) {
        if (!ready || changed != level || SpeedTimeRuntime.clientOwner == null
            || TimeStopRuntime.clientActive()) return current;
        // Shortest signed step around the wrapped [0, 1) angle
        float difference = current - previous;
        // From previous 0.99 to current 0.005 the raw difference is -0.985, which becomes +0.015.
        // With a partial of 0.5 the result is 0.9975.
        if (difference > 0.5f) difference -= 1.0f;
        else if (difference < -0.5f) difference += 1.0f;
        // Steps larger than 0.02 are not smoothed.
        if (Math.abs(difference) > 0.02f) return current;
        float result = previous
            + difference * Math.max(0.0f, Math.min(1.0f, partial));
        // Wraps the result back into [0, 1), so 1.003 becomes 0.003.
        return result - (float) Math.floor(result);
    }
}
