/*
 * Keeps chosen players in color while the rest of the frame is drawn gray during a client time
 * stop, using one reserved stencil bit. beginFrame saves the GL stencil state and clears the bit.
 * Entity renders are bracketed by beginEntity and endEntity, and each draw by beginGeometry and
 * endGeometry, which write the bit where a colored entity passes depth. endRecording stops the
 * writes, composite blits the gray swap target only where the bit is clear, and finishFrame
 * restores the saved state. All state is static and lasts one frame.
 */
package dev.talmevia;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayDeque;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.StencilManager;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public final class PlayerColorMask {
    private static final int bit = StencilManager.reserveBit();
    /**
     * The mask is zero when no bit was reserved or the bit falls outside an 8-bit stencil, and a
     * zero mask turns the feature off; bit 3 would give a mask of 8.
     */
    private static final int mask = bit >= 0 && bit < 8 ? 1 << bit : 0;
    /**
     * Holds the enclosing entity's flag, so a nested entity render hands back the outer state when
     * it ends.
     */
    private static final ArrayDeque<Boolean> nesting = new ArrayDeque<>();
    /**
     * failed stays set once setup throws, so later frames skip the mask entirely.
     */
    private static boolean recording, saved, colored, wasEnabled, failed;
    private static int oldFunc, oldRef, oldValueMask, oldWriteMask, oldFail, oldZFail, oldZPass, oldClear;

    public static boolean keepColor(Entity entity) {
        // A player stays colored only while not frozen and while being either the client-side time
        // stop owner or free according to TimeStopEscape.
        return entity instanceof Player && !MobStasis.frozen(entity)
                && (Objects.equals(entity.m_20148_(), TimeStopRuntime.clientOwner) || TimeStopEscape.free(entity));
    }

    public static void beginFrame() {
        // Clears anything left over from a frame that was never finished before saving state
        // again.
        finishFrame();
        Minecraft minecraft = Minecraft.m_91087_();
        if (failed || mask == 0 || !SettingsClient.grayscale || minecraft.f_91073_ == null
                || !TimeStopRuntime.clientActive()) return;
        try {
            RenderTarget target = minecraft.m_91385_();
            // The enableStencil method is looked up by reflection; if it is missing, the
            // ReflectiveOperationException is caught below and marks the mask as failed.
            target.getClass().getMethod("enableStencil").invoke(target);
            target.m_83947_(false);
            wasEnabled = GL11.glIsEnabled(GL11.GL_STENCIL_TEST);
            oldFunc = GL11.glGetInteger(GL11.GL_STENCIL_FUNC);
            oldRef = GL11.glGetInteger(GL11.GL_STENCIL_REF);
            oldValueMask = GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK);
            oldWriteMask = GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK);
            oldFail = GL11.glGetInteger(GL11.GL_STENCIL_FAIL);
            oldZFail = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_FAIL);
            oldZPass = GL11.glGetInteger(GL11.GL_STENCIL_PASS_DEPTH_PASS);
            oldClear = GL11.glGetInteger(GL11.GL_STENCIL_CLEAR_VALUE);
            saved = recording = true;
            colored = false;
            // Limiting the write mask to the reserved bit makes the clear zero only that bit and
            // leave the other stencil bits alone.
            RenderSystem.stencilMask(mask);
            GL11.glClearStencil(0);
            GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT);
            GL11.glEnable(GL11.GL_STENCIL_TEST);
            RenderSystem.stencilFunc(GL11.GL_ALWAYS, 0, mask);
            RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
            // Writes stay off until beginGeometry turns them on for a single draw.
            RenderSystem.stencilMask(0);
        } catch (ReflectiveOperationException | RuntimeException error) {
            failed = true;
            finishFrame();
            System.err.println("[Sakuya] Player color mask could not initialize: " + error);
        }
    }

    private static void flush(MultiBufferSource buffers) {
        // Batched vertices must be drawn before the colored flag changes, or they would later be
        // written with the wrong reference value; an outline source is flushed through the main
        // buffer source.
        if (buffers instanceof MultiBufferSource.BufferSource source) source.m_109911_();
        else if (buffers instanceof OutlineBufferSource)
            Minecraft.m_91087_().m_91269_().m_110104_().m_109911_();
    }

    public static void beginEntity(Entity entity, MultiBufferSource buffers) {
        if (!recording) return;
        boolean next = keepColor(entity);
        if (next != colored) flush(buffers);
        nesting.push(colored);
        colored = next;
    }

    public static void endEntity(MultiBufferSource buffers) {
        // An end without a matching begin is ignored.
        if (!recording || nesting.isEmpty()) return;
        boolean next = nesting.pop();
        if (next != colored) flush(buffers);
        colored = next;
    }

    public static void beginGeometry() {
        if (!recording) return;
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        RenderSystem.stencilMask(mask);
        // The reference is the mask for a colored entity and 0 otherwise, so gray geometry drawn
        // in front of a colored player clears the bit wherever it passes depth.
        RenderSystem.stencilFunc(GL11.GL_ALWAYS, colored ? mask : 0, mask);
        RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
    }

    public static void endGeometry() {
        // Turning writes off keeps non-entity draws from touching the bit.
        if (recording) RenderSystem.stencilMask(0);
    }

    public static void endRecording() {
        recording = false;
        if (saved) {
            RenderSystem.stencilMask(0);
            GL11.glDisable(GL11.GL_STENCIL_TEST);
        }
    }

    public static void composite(PostChain chain, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        // A copy of the projection and sorting is kept because the blit replaces them; both are
        // restored in finally.
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting sorting = RenderSystem.getVertexSorting();
        try {
            // Blit the swap target onto the main target only where the color mask is not set.
            minecraft.m_91385_().m_83947_(false);
            if (saved) {
                GL11.glEnable(GL11.GL_STENCIL_TEST);
                RenderSystem.stencilMask(0);
                // NOTEQUAL against the mask passes only where the bit is 0, so only gray pixels
                // take the swap target.
                RenderSystem.stencilFunc(GL11.GL_NOTEQUAL, mask, mask);
                RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
            }
            chain.m_110036_("sakuya_swap").m_83957_(width, height, true);
        } finally {
            if (saved) GL11.glDisable(GL11.GL_STENCIL_TEST);
            RenderSystem.setProjectionMatrix(projection, sorting);
        }
    }

    public static void finishFrame() {
        colored = recording = false;
        nesting.clear();
        // GL state is restored only when beginFrame actually saved it.
        if (!saved) return;
        saved = false;
        RenderSystem.stencilFunc(oldFunc, oldRef, oldValueMask);
        RenderSystem.stencilOp(oldFail, oldZFail, oldZPass);
        RenderSystem.stencilMask(oldWriteMask);
        GL11.glClearStencil(oldClear);
        if (wasEnabled) GL11.glEnable(GL11.GL_STENCIL_TEST);
        else GL11.glDisable(GL11.GL_STENCIL_TEST);
    }
}
