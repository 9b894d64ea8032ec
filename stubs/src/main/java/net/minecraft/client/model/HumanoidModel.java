// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102810_;

    /**
     * The real model also fetches head, arms and legs.
     */
    public HumanoidModel(ModelPart root) { f_102810_ = root.getChild("body"); }
}
