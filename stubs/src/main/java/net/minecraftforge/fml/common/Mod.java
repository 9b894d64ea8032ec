// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.fml.common;

import java.lang.annotation.*;
import net.minecraftforge.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface Mod {
    String value();

    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        String modid() default "";
        Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };
        Bus bus() default Bus.FORGE;

        enum Bus { FORGE, MOD }
    }
}
