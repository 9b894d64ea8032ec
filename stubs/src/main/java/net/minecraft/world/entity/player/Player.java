// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

/** A player: name, inventory, food, creative/spectator, and the messages and notify sounds it received. */
public abstract class Player extends LivingEntity {
    public final List<Component> messages = new ArrayList<>();
    public final List<SoundEvent> sounds = new ArrayList<>();
    public final Inventory inventory = new Inventory();
    private final FoodData food = new FoodData();
    private final String name;
    public boolean creative, spectator;

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.uuid = uuid;
        this.name = name;
    }

    public String getScoreboardName() { return name; }
    public boolean m_7500_() { return creative; }
    @Override public boolean m_5833_() { return spectator; }
    public FoodData m_36324_() { return food; }
    /** Into the inventory as far as it fits; the stack keeps what did not. */
    public boolean m_36356_(ItemStack stack) { return inventory.add(stack); }
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) { return spawnAtLocation(stack); }
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) { sounds.add(sound); }
    public void m_5661_(Component message, boolean actionBar) { messages.add(message); }
    /** Host: a melee attack: AttackEntityEvent, then unless canceled the target is hurt as a player attack by the attack damage. */
    public boolean attack(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return false;
        return target.m_6469_(m_269291_().playerAttack(this), (float) m_21051_(Attributes.f_22281_).m_22135_());
    }
}
