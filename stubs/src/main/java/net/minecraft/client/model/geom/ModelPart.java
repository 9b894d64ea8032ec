// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import org.joml.Quaternionf;

/** A model part's pose (pivot in 1/16 blocks, rotation in radians) and its named children; no cubes. */
public class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    private final Map<String, ModelPart> children = new HashMap<>();

    public ModelPart getChild(String name) { return children.computeIfAbsent(name, key -> new ModelPart()); }

    public void m_104299_(PoseStack pose) {
        pose.m_85837_(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) pose.m_252781_(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }
}
