/*
 * Scales block-breaking progress by the active time effect. Speed-time multiplies its owner's
 * progress, and slow-time divides everyone else's; speed-time wins when both are set.
 * `clientScale` reads the client-synced owner and factor, while `serverScale` reads the server's.
 * `skipHitParticle` thins hit particles under slowed time.
 */
package dev.talmevia;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class BlockBreakTime {
    private BlockBreakTime() {
    }

    public static float scale(float progress) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return clientScale(progress, player == null ? null : player.m_20148_());
    }

    /**
     * Zero or negative progress is returned unchanged. With slow factor 4 and another player
     * breaking, 0.2 becomes 0.05; the `Math.max` keeps a factor of 0 from dividing by zero.
     */
    public static float clientScale(float progress, UUID breaker) {
        if (progress <= 0.0F) {
            return progress;
        }
        if (SpeedTimeRuntime.clientOwner != null) {
            return SpeedTimeRuntime.clientOwner.equals(breaker) ? progress * SpeedTimeRuntime.clientFactor : progress;
        }
        if (SlowTimeRuntime.clientOwner != null) {
            return SlowTimeRuntime.clientOwner.equals(breaker) ? progress : progress / Math.max(1, SlowTimeRuntime.clientFactor);
        }
        return progress;
    }

    public static float serverScale(float progress, UUID breaker) {
        if (progress <= 0.0F) {
            return progress;
        }
        if (SpeedTimeRuntime.owner != null) {
            return SpeedTimeRuntime.owner.equals(breaker) ? progress * SpeedTimeRuntime.factor : progress;
        }
        if (SlowTimeRuntime.owner != null && !SlowTimeRuntime.owner.equals(breaker)) {
            return progress / Math.max(1, SlowTimeRuntime.factor);
        }
        return progress;
    }

    /**
     * Caches the last seen slow-time owner and factor; a change to either restarts the countdown
     * at zero, so the next particle is shown.
     */
    private static UUID particleOwner;
    private static int particleFactor = 1;
    private static int particleCountdown;

    // Under slowed time only every factor-th hit particle is shown
    public static boolean skipHitParticle() {
        UUID owner = SlowTimeRuntime.clientOwner;
        int factor = owner == null ? 1 : Math.max(1, SlowTimeRuntime.clientFactor);
        if (!Objects.equals(owner, particleOwner) || factor != particleFactor) {
            particleOwner = owner;
            particleFactor = factor;
            particleCountdown = 0;
        }
        if (factor == 1) {
            return false;
        }
        // With factor 3 the countdown runs 0, 2, 1, 0, so one particle is shown, the next two are
        // skipped, and then the cycle repeats.
        if (particleCountdown-- > 0) {
            return true;
        }
        particleCountdown = factor - 1;
        return false;
    }
}
