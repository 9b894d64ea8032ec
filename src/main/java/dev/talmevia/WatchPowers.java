/*
 * Tracks per-player cooldowns for the four watch powers and carries a server-side power selection
 * from request to activation. A static map from player UUID to four countdowns, one per mode, is
 * shared by every method here; a server tick counts them all down and drops finished entries, and
 * each change is pushed to the player through the sync helper. `select` is the entry point: it
 * runs the gated activation logic and then decides whether the held watch takes one point of wear.
 * Cooldowns are resent on login and wiped when the server stops.
 */
package dev.talmevia;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sakuya")
public final class WatchPowers {
    /**
     * Indexed by mode 0–3, so every mode argument that reaches this map must be in that range or
     * the array access throws; a missing entry means all four cooldowns are zero.
     */
    private static final Map<UUID,int[]> recharge=new HashMap<>();

    public static boolean holding(Player player){return inHand(player,InteractionHand.MAIN_HAND)||inHand(player,InteractionHand.OFF_HAND);}
    public static boolean inHand(Player player,InteractionHand hand){return player.m_21120_(hand).m_41720_()==SakuyaContent.WATCH.get();}
    private static boolean owns(ServerPlayer player,int mode){UUID id=player.m_20148_();return mode==0?id.equals(TimeStopRuntime.owner):mode==1?id.equals(SlowTimeRuntime.owner):mode==2?id.equals(SpeedTimeRuntime.owner):mode==3&&RecallRuntime.locked(player);}

    public static void select(ServerPlayer player,int mode,int hand){
        if(mode<0||mode>3||hand<0||hand>1) return;
        ItemStack stack=player.m_21120_(hand==0?InteractionHand.MAIN_HAND:InteractionHand.OFF_HAND);
        // Both flags are sampled before activation so that afterwards wear can be charged only for
        // a transition: a power newly owned or a counter just consumed.
        boolean wasOwned=owns(player,mode),hadCounter=SakuyaMobRuntime.counterAvailable(player);
        selectInternal(player,mode,hand);
        // the watch only wears down when a power was actually started or a counter was used up
        if(stack.m_41720_()==SakuyaContent.WATCH.get()&&!player.m_7500_()){
            if((!wasOwned&&owns(player,mode))||(hadCounter&&!SakuyaMobRuntime.counterAvailable(player)))stack.m_41622_(1,player,holder->holder.m_21166_(hand==0?EquipmentSlot.MAINHAND:EquipmentSlot.OFFHAND));
        }
    }

    private static void selectInternal(ServerPlayer player,int mode,int hand){
        // Any failed guard returns silently, with no message or sound, so the caller's later wear
        // check sees no change and charges nothing.
        if(mode<0||mode>3||hand<0||hand>1||!player.m_6084_()||!inHand(player,hand==0?InteractionHand.MAIN_HAND:InteractionHand.OFF_HAND)||(TimeStopRuntime.frozenPlayer(player)&&!SakuyaMobRuntime.counterAvailable(player))||RecallRuntime.locked(player))return;
        // A mode still on cooldown is refused through `ready`, which resends the remaining ticks
        // and a denial instead of activating.
        if(cooldownTicks(player,mode)>0){ready(player,mode);return;}
        if(SakuyaMobRuntime.counterAvailable(player)){
            if(mode==3&&!RecallRuntime.counterReady(player)){TimeStopNetwork.denied(player);return;}
            // A counter that handles the mode ends the selection here; otherwise the normal power
            // logic below still runs.
            if(SakuyaMobRuntime.counter(player,mode))return;
        }
        if(mode==3){RecallRuntime.activate(player);return;}
        // Recall is handled before this check, so a recall request is never blocked by another
        // recall in progress.
        if(RecallRuntime.any()){message(player,"Wait for Recall to finish.");return;}
        if(mode==0){TimeStopRuntime.toggle(player);return;}
        // Time stop was already dispatched above, so an active time stop blocks only slow and
        // speed.
        if(TimeStopRuntime.owner!=null){message(player,"End time stop before selecting another power.");return;}
        if(mode==1)SlowTimeRuntime.activate(player);else SpeedTimeRuntime.activate(player);
    }

    public static int cooldownTicks(Player player,int mode){int[] values=recharge.get(player.m_20148_());return values==null?0:values[mode];}

    public static boolean ready(ServerPlayer player,int mode){
        int cooldown=cooldownTicks(player,mode);
        if(cooldown==0)return true;
        sync(player,mode,cooldown);TimeStopNetwork.denied(player);return false;
    }

    /**
     * Only mode 1 uses the slow cooldown; modes 0, 2 and 3 all fall back to the fast cooldown.
     */
    public static void recharge(ServerPlayer player,int mode){recharge(player,mode,mode==1?SakuyaSettings.slowCooldown():SakuyaSettings.fastCooldown());}

    public static void recharge(ServerPlayer player,int mode,int ticks){
        recharge.computeIfAbsent(player.m_20148_(),id->new int[4])[mode]=Math.max(0,ticks);sync(player,mode,ticks);
    }

    public static void clear(ServerPlayer player,int mode){int[] values=recharge.get(player.m_20148_());if(values!=null)values[mode]=0;sync(player,mode,0);}
    private static void sync(ServerPlayer player,int mode,int ticks){if(mode==0)TimeStopNetwork.cooldown(player,ticks);else TimeStopNetwork.rateCooldown(player,mode,ticks);}
    /**
     * Only whole ten-second marks up to one minute reach the client: 60, 50, …, 10 pass, while 45,
     * 0 and 61 are dropped.
     */
    public static void warning(ServerPlayer player,int mode,int seconds){if(seconds>0&&seconds<=60&&seconds%10==0)TimeStopNetwork.warning(player,mode,seconds);}
    public static void message(ServerPlayer player,String message){player.m_5661_(Component.m_237113_(message),true);}

    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event){
        if(event.phase!=TickEvent.Phase.END)return;
        // Runs once per server tick at the END phase, so a value of 40 ends after 40 ticks; values
        // already at zero stay there.
        for(int[] values:recharge.values()) for(int mode=0;mode<4;mode++) if(values[mode]>0)values[mode]--;
        // Dropping all-zero arrays keeps the map from growing with idle players, and it changes
        // nothing visible because `cooldownTicks` already reads a missing entry as zero.
        recharge.values().removeIf(values->values[0]==0&&values[1]==0&&values[2]==0&&values[3]==0);
    }

    /**
     * Resends all four modes, zeros included, so the client's display starts from the server's
     * values.
     */
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event){if(event.getEntity() instanceof ServerPlayer player)for(int mode=0;mode<4;mode++)sync(player,mode,cooldownTicks(player,mode));}
    @SubscribeEvent public static void stop(ServerStoppedEvent event){recharge.clear();}
}
