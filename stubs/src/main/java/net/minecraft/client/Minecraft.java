// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The local client: level, player, screen, sounds, input and a frame that paints the HUD and the screen into an image.
 * Window 854x480 pixels at GUI scale 2: screens get 427x240.
 */
public class Minecraft {
    private static Minecraft instance;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public HitResult f_91077_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public boolean pause;
    public double mouseX, mouseY;
    private int heldButton = -1;
    private final Window window = new Window(854, 480, 2);
    private final RenderTarget mainTarget = new RenderTarget(854, 480);
    private final SoundManager soundManager = new SoundManager(f_91066_);
    private final MusicManager musicManager = new MusicManager(soundManager);
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    /** Entity renderers made from the providers registered in RegisterRenderers, and the player renderers by skin. */
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
    public final Map<String, PlayerRenderer> skins = new LinkedHashMap<>();
    /** Camera angles (yaw, pitch, roll) of the last frame, after ComputeCameraAngles. */
    public final float[] cameraAngles = new float[3];
    /** The strings painted in the last frame, in order. */
    public final java.util.List<String> frameText = new java.util.ArrayList<>();

    public Minecraft(UUID playerId, String name) {
        instance = this;
        f_91073_ = new ClientLevel();
        f_91074_ = new LocalPlayer(f_91073_, playerId, name);
        f_91073_.m_7967_(f_91074_);
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterKeyMappingsEvent(f_91066_));
        var register = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(register);
        var context = new EntityRendererProvider.Context(itemRenderer, new ItemInHandRenderer());
        register.providers.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
        skins.put("default", new PlayerRenderer(context, false));
        skins.put("slim", new PlayerRenderer(context, true));
        modBus.post(new EntityRenderersEvent.AddLayers(skins));
    }

    public static Minecraft m_91087_() { return instance; }

    /** Host: this client leaves the world (one tick without a level lets the client notice) and goes away (m_91087_() returns null afterwards). */
    public void close() {
        f_91080_ = null;
        f_91073_ = null;
        f_91074_ = null;
        tick();
        if (instance == this) instance = null;
    }

    public boolean m_91104_() { return pause; }
    public SoundManager m_91106_() { return soundManager; }
    public MusicManager m_91397_() { return musicManager; }
    public Window m_91268_() { return window; }
    public TextureManager m_91097_() { return textureManager; }
    public ResourceManager m_91098_() { return resourceManager; }
    public RenderTarget m_91385_() { return mainTarget; }
    public ItemRenderer m_91291_() { return itemRenderer; }
    public RenderBuffers m_91269_() { return renderBuffers; }

    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        heldButton = -1;
        if (screen != null) screen.init(window.guiWidth(), window.guiHeight());
    }

    /** One client tick: pause (an open pause screen), ClientTickEvent START, screen tick, sounds, END. */
    public void tick() {
        pause = f_91080_ != null && f_91080_.m_7043_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        soundManager.tick(pause);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Host: moves the mouse (GUI coordinates); drags on the screen while a button is held. */
    public void mouseMove(double x, double y) {
        double dx = x - mouseX, dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        if (f_91080_ != null && heldButton >= 0) f_91080_.m_7979_(x, y, heldButton, dx, dy);
    }

    /**
     * Host: a mouse button press (action 1) or release (0). Posts InputEvent.MouseButton.Pre; unless canceled, the open
     * screen gets it, else a press of button 0/1/2 triggers attack/use/pick. Returns true when consumed.
     */
    public boolean mouseButton(int button, int action) {
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, 0))) return true;
        if (f_91080_ != null) {
            heldButton = action == 1 ? button : -1;
            return action == 1 ? f_91080_.m_6375_(mouseX, mouseY, button) : f_91080_.m_6348_(mouseX, mouseY, button);
        }
        return action == 1 && button <= 2 && f_91074_ != null && (button == 1 ? startUseItem() : interact(button, InteractionHand.MAIN_HAND).isCanceled());
    }

    /**
     * Host: the use key, hand by hand as the game does: InteractionKeyMappingTriggered (canceled: consumed), then the
     * local player's ServerPlayer right-clicks the entity under the crosshair (f_91077_), else uses the held item.
     */
    private boolean startUseItem() {
        var server = ServerLifecycleHooks.getCurrentServer();
        var player = server == null ? null : server.m_6846_().m_11259_(f_91074_.m_20148_());
        for (InteractionHand hand : InteractionHand.values()) {
            if (interact(1, hand).isCanceled()) return true;
            if (player == null) continue;
            var target = f_91077_ instanceof EntityHitResult hit ? player.m_9236_().entity(hit.m_82443_().m_20148_()) : null;
            if (target != null && player.interactOn(target, hand).m_19077_() || player.useItem(hand).m_19077_()) return true;
        }
        return false;
    }

    /** Host: posts InteractionKeyMappingTriggered for attack (0), use (1) or pick (2); the event tells whether it was canceled and swings. */
    public InputEvent.InteractionKeyMappingTriggered interact(int button, InteractionHand hand) {
        KeyMapping key = button == 0 ? f_91066_.keyAttack : button == 1 ? f_91066_.keyUse : f_91066_.keyPickItem;
        var event = new InputEvent.InteractionKeyMappingTriggered(button, key, hand);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    /** Host: a key press: to the open screen, else a click of the registered key mappings with that key. */
    public boolean keyPress(int keyCode) {
        if (f_91080_ != null) return f_91080_.m_7933_(keyCode, 0, 0);
        boolean found = false;
        for (KeyMapping key : f_91066_.keyMappings) if (key.keyCode == keyCode) { key.click(); found = true; }
        return found;
    }

    /** Host: a typed character, to the open screen. */
    public boolean charTyped(char c) { return f_91080_ != null && f_91080_.m_5534_(c, 0); }

    /** Host: the player's movement input for this tick, after MovementInputUpdateEvent. */
    public Input movementInput(float forward, float left, boolean jump) {
        Input input = f_91074_.input;
        input.f_108567_ = forward;
        input.f_108566_ = left;
        input.f_108572_ = jump;
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(f_91074_, input));
        return input;
    }

    /**
     * Host: one frame in GUI pixels: camera angles (ComputeCameraAngles), the HUD (RenderGuiEvent.Post, with a level),
     * the open screen and ScreenEvent.Render.Post. Returns the painted image (save it with ImageIO as PNG).
     */
    public BufferedImage renderFrame(float partialTick) {
        BufferedImage image = new BufferedImage(window.guiWidth(), window.guiHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(this, image);
        frameText.clear();
        graphics.m_280509_(0, 0, image.getWidth(), image.getHeight(), 0xFF000000);
        if (f_91074_ != null) {
            var camera = new ViewportEvent.ComputeCameraAngles(partialTick, f_91074_.m_146908_(), f_91074_.m_146909_(), 0);
            MinecraftForge.EVENT_BUS.post(camera);
            cameraAngles[0] = camera.getYaw();
            cameraAngles[1] = camera.getPitch();
            cameraAngles[2] = camera.getRoll();
        }
        if (f_91073_ != null) MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, graphics, partialTick));
        if (f_91080_ != null) {
            f_91080_.m_88315_(graphics, (int) mouseX, (int) mouseY, partialTick);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(f_91080_, graphics, (int) mouseX, (int) mouseY, partialTick));
        }
        return image;
    }
}
