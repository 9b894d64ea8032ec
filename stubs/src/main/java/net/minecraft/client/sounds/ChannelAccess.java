// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;
import java.util.function.Consumer;

public final class ChannelAccess {
    private ChannelAccess() {}

    public static final class ChannelHandle {
        public final Channel channel;

        public ChannelHandle(Channel channel) { this.channel = channel; }

        public void m_120154_(Consumer<Channel> task) { task.accept(channel); }
    }
}
