/*
 * Draws a client-side death-screen box in which one quote types itself out beside a portrait with
 * a throttled typing sound. receive picks the quote and resets the static timing state. render
 * then, on each post-render of a DeathScreen, gets the revealed character count from
 * DialogueTyping, word-wraps the quote, and draws a framed, scaled box centred at the top of the
 * screen.
 */
package dev.talmevia;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="sakuya", value=Dist.CLIENT)
public final class DeathDialogue {
    private static final ResourceLocation PORTRAIT=new ResourceLocation("sakuya","textures/gui/sakuya_portrait.png");
    private static final SoundEvent TYPE_SOUND=SoundEvent.m_262824_(new ResourceLocation("sakuya","dialogue_type"));
    /**
     * A null quote hides the box. A started value of 0 means the clock begins on the next rendered
     * frame.
     */
    private static String quote; private static long started,lastSound; private static int previous;
    /**
     * An out-of-range index sets quote to null, so nothing is drawn.
     */
    public static void receive(int index){quote=index>=0&&index<SakuyaDialogue.DEATH.length?SakuyaDialogue.DEATH[index]:null;started=0;lastSound=0;previous=0;}
    @SubscribeEvent public static void render(ScreenEvent.Render.Post event){
        if(quote==null||!(event.getScreen() instanceof DeathScreen))return;
        long now=System.nanoTime(); if(started==0)started=now;
        String text=quote; int visible=DialogueTyping.visible(text,(now-started)/1_000_000L);
        // Sounds are spaced at least 55 ms apart and play only when newly revealed characters
        // include a letter or digit. The random factor falls between 0.96 and 1.04.
        if(visible>previous&&now-lastSound>=55_000_000L&&DialogueTyping.audible(text,previous,visible)){Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(TYPE_SOUND,.96f+(float)Math.random()*.08f,.22f));lastSound=now;}
        previous=visible;
        // Width is the screen width minus 24, clamped to 380–560; for a 400-wide screen that gives
        // 380, with 300 left for text beside the portrait.
        Screen screen=event.getScreen();Font font=Minecraft.m_91087_().f_91062_;GuiGraphics g=event.getGuiGraphics(); int width=Math.max(380,Math.min(560,screen.f_96543_-24)), textW=width-80;
        List<String>lines=new ArrayList<>(); String line="";
        // Greedy wrap: a single word wider than textW still gets its own line, because the line is
        // empty when it arrives.
        for(String word:text.split(" ")){String next=line.isEmpty()?word:line+" "+word;if(font.m_92895_(next)>textW&&!line.isEmpty()){lines.add(line);line=word;}else line=next;}
        // Height is at least 58 and grows 10 per line. zoom only shrinks the box, to fit 50 units
        // tall and the screen width minus 16; for example, 5 lines give h=74 and zoom≈0.68.
        if(!line.isEmpty())lines.add(line); int h=Math.max(58,24+lines.size()*10); float zoom=Math.min(1f,Math.min(50f/h,(screen.f_96543_-16f)/width));
        PoseStack pose=g.m_280168_();pose.m_85836_();pose.m_85837_((screen.f_96543_-width*zoom)/2,5,0);pose.m_85841_(zoom,zoom,1f);
        int color=0xFFE1EAF1; g.m_286007_(()->{g.m_280509_(0,0,width,1,color);g.m_280509_(0,h-1,width,h,color);g.m_280509_(0,0,1,h,color);g.m_280509_(width-1,0,width,h,color);g.m_280509_(64,5,65,h-5,0xAAB4CBDC);});
        RenderSystem.enableBlend();g.m_280411_(PORTRAIT,4,(h-56)/2,56,56,0,0,330,330,330,330);g.m_280488_(font,"Sakuya Izayoi",74,7,0xFFBDE7FF);
        // The offset adds 1 per line for the space removed by split, so the single visible count
        // maps across the wrapped lines.
        int offset=0,shown;for(int i=0;i<lines.size();i++){String value=lines.get(i);shown=Math.max(0,Math.min(value.length(),visible-offset));if(shown>0)g.m_280488_(font,value.substring(0,shown),74,22+i*10,0xFFFFFFFF);offset+=value.length()+1;}
        // Pops the pose pushed before the translate and scale.
        pose.m_85849_();
    }
}
