/*
 * Draws a client-side radial menu for choosing one of four watch powers and sends the chosen one
 * to the server when the menu closes. The ring's geometry is worked out once per layout as cached
 * horizontal spans, each tagged with the mode whose sector it falls in, and every frame fills
 * those spans with colours that show whether the power is active, cooling down, available or
 * blocked. Hover state eases in with frame-rate-independent smoothing, and the hub shows status
 * text for the hovered sector or a summary of all four. Releasing button 1 picks the sector under
 * the cursor, while leaving the hub or gaps cancels. A tick check also closes the menu when the
 * player can no longer use the watch.
 */
package dev.talmevia;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;

public final class WatchScreen extends Screen {
    private final InteractionHand hand;
    private boolean closed;
    /**
     * `highlight` holds a smoothed 0–1 hover weight per mode, and `spans` entries are {startDx,
     * dy, endDx exclusive, mode} relative to the centre.
     */
    private int lastHover=-1;private int radius=100;private final List<int[]> spans=new ArrayList<>();private final float[] highlight=new float[4];private long lastRender=System.nanoTime();
    private static final String[] LABELS={"Time Stop","Slow Down","Speed Up","Recall"};
    private static final String[] SHORT={"Stop","Slow","Fast","Recall"};
    private static final ResourceLocation[] ICONS={icon("time_stop"),icon("time_slow"),icon("time_fast"),icon("recall")};
    private static ResourceLocation icon(String name){return new ResourceLocation("sakuya","textures/gui/"+name+".png");}

    public WatchScreen(InteractionHand hand){super(Component.m_237113_("Sakuya's Pocket Watch"));this.hand=hand;}
    @Override public boolean m_7043_(){return false;}

    @Override protected void m_7856_(){
        // The radius is clamped to the range 45–100; a 320×240 screen gives min(160,120)−24 = 96.
        radius=Math.max(45,Math.min(100,Math.min(this.f_96543_,this.f_96544_)/2-24));
        // cache each row as horizontal runs of one sector so rendering only fills spans
        spans.clear();
        for(int dy=-radius;dy<=radius;dy++){
            int start=-radius,previous=-1;
            // The extra column at radius+1 is forced to −1 so the last run on each row is always
            // flushed into a span.
            for(int dx=-radius;dx<=radius+1;dx++){
                int mode=dx>radius?-1:selection(dx,dy,radius);
                if(mode!=previous){if(previous>=0)spans.add(new int[]{start,dy,dx,previous});start=dx;previous=mode;}
            }
        }
    }

    /**
     * Sectors run clockwise from the top (Stop, Fast, Recall, Slow), and `modeSector` is the exact
     * inverse of this mapping.
     */
    public static int sectorMode(int sector){return switch(sector){case 0->0;case 1->2;case 2->3;default->1;};}
    public static int modeSector(int mode){return switch(mode){case 0->0;case 1->3;case 2->1;default->2;};}
    // ring between 40% and full radius, split into four quarters with small gaps at the borders
    public static int selection(double dx,double dy,double radius){
        double distance=dx*dx+dy*dy;
        // 0.16 is 0.4², so distances inside 40% of the radius, the hub, select nothing.
        if(distance<radius*radius*0.16||distance>radius*radius)return -1;
        // With screen y pointing down, adding π/2 puts 0 straight up and π/4 centres sector 0
        // there. For straight up (0,−50) this gives π/4 → 0.5 → sector 0, Time Stop, and for
        // straight right (50,0) it gives 1.5 → sector 1, Speed Up.
        double angle=(Math.atan2(dy,dx)+Math.PI/2.0+Math.PI/4.0+Math.PI*2.0)%(Math.PI*2.0)/(Math.PI/2.0);
        double fraction=angle-Math.floor(angle);
        // A fraction within 0.03 of a boundary, about 2.7° either side of each diagonal, is a dead
        // gap.
        return fraction<0.03||fraction>0.97?-1:sectorMode((int)angle);
    }

    /**
     * Recall has no single owner field, so the local player counts as its owner only while listed
     * as recalling.
     */
    public static UUID owner(int mode){if(mode==3){LocalPlayer local=Minecraft.m_91087_().f_91074_;return local!=null&&RecallRuntime.clientPlayers.contains(local.m_20148_())?local.m_20148_():null;}return mode==0?TimeStopRuntime.clientOwner:mode==1?SlowTimeRuntime.clientOwner:SpeedTimeRuntime.clientOwner;}
    public static boolean active(int mode){LocalPlayer local=Minecraft.m_91087_().f_91074_;return local!=null&&Objects.equals(local.m_20148_(),owner(mode));}
    public static boolean available(int mode){
        // Checks run in priority order: any recall blocks everything, an active counter needs only
        // a finished cooldown (plus full history for Recall), Recall needs no power running, a
        // power the player already runs can always be chosen to end it, and time stop stays open
        // while the player runs slow or speed themselves.
        if(RecallClient.anyPlayer())return false;if(SakuyaMobRuntime.clientOwner!=null)return WatchClient.cooldowns[mode]==0&&(mode!=3||RecallClient.historyTicks>=RecallRuntime.HISTORY_TICKS);if(mode==3)return RecallClient.historyTicks>=RecallRuntime.HISTORY_TICKS&&WatchClient.cooldowns[3]==0&&TimeStopRuntime.clientOwner==null&&SlowTimeRuntime.clientOwner==null&&SpeedTimeRuntime.clientOwner==null;if(active(mode))return true;if(WatchClient.cooldowns[mode]>0||Minecraft.m_91087_().f_91074_==null||TimeStopRuntime.clientOwner!=null)return false;if(mode==0)return(SlowTimeRuntime.clientOwner==null||active(1))&&(SpeedTimeRuntime.clientOwner==null||active(2));return SlowTimeRuntime.clientOwner==null&&SpeedTimeRuntime.clientOwner==null;
    }

    /**
     * Colour precedence is active, then cooldown, then available, then unavailable, each with a
     * brighter hovered variant.
     */
    public static int tileColor(int mode,boolean hovered){if(active(mode))return hovered?0xEE637F94:0xE94B6276;if(WatchClient.cooldowns[mode]>0)return hovered?0xEE976B70:0xE979555D;if(available(mode))return hovered?0xEE72917E:0xE9567262;return hovered?0xEE707580:0xE9535964;}
    /**
     * Rounds up to whole seconds, so 21 ticks → 2 s → "0:02" and 1200 ticks → "1:00"; negative
     * ticks show "0:00".
     */
    public static String clock(int ticks){int seconds=(Math.max(0,ticks)+19)/20;return seconds/60+":"+(seconds%60<10?"0":"")+(seconds%60);}

    private static String worldClock(){
        ClientLevel level=Minecraft.m_91087_().f_91073_;if(level==null)return "--:--";
        // The +6000 offset maps time 0 to 06:00; for example 0 → 6000·1440/24000 = 360 minutes →
        // 06:00.
        int total=(int)(((Math.floorMod(level.m_46468_(),24000L)+6000L)%24000L)*24L*60L/24000L);
        int hour=total/60,minute=total%60;
        return String.format(Locale.ROOT,"%02d:%02d (%s)",hour,minute,period(total));
    }

    private static String period(int total){
        // Minute 330 is 05:30, so Morning runs from 05:30 to 11:59, Day from 12:00 to 18:59, and
        // Night covers the rest.
        if(total>=330&&total<720)return "Morning";
        if(total>=330&&total<1140)return "Day";
        return "Night";
    }

    public static List<String> centerLines(int mode){
        if(mode>=0){
            if(active(mode))return mode==3?List.of("REWINDING"):List.of("ACTIVE","Release to end");
            if(WatchClient.cooldowns[mode]>0)return List.of("COOLDOWN",clock(WatchClient.cooldowns[mode]));
            if(mode==3&&RecallClient.historyTicks<RecallRuntime.HISTORY_TICKS)return List.of("Recording","Player's","Movement",RecallClient.historyTicks/20+" / 10");
            // When a counter is possible, the hovered power is labelled CANCEL if the counter's
            // owner holds it and OVERRIDE otherwise.
            if(available(mode))return SakuyaMobRuntime.clientOwner!=null?List.of(Objects.equals(owner(mode),SakuyaMobRuntime.clientOwner)?"CANCEL":"OVERRIDE",SHORT[mode]):List.of("READY");return List.of("UNAVAILABLE");
        }
        // A mode of −1 means nothing is hovered, and the hub then lists every active power and
        // running cooldown.
        List<String> lines=new ArrayList<>();
        for(int id=0;id<4;id++)if(owner(id)!=null)lines.add(SHORT[id]+" active");
        for(int id=0;id<4;id++)if(WatchClient.cooldowns[id]>0)lines.add(SHORT[id]+" "+clock(WatchClient.cooldowns[id]));
        return lines.isEmpty()?List.of("READY"):lines;
    }

    public static int blend(int first,int second,float amount){
        float fraction=Math.max(0f,Math.min(1f,amount));int result=0;
        for(int shift=0;shift<=24;shift+=8){
            // Alpha is interpolated too; `blend(0xFF000000,0xFFFFFFFF,0.5f)` gives 0xFF7F7F7F
            // because 127.5 truncates.
            int channel=(int)(((first>>>shift)&255)*(1f-fraction)+((second>>>shift)&255)*fraction);
            result|=channel<<shift;
        }
        return result;
    }

    private void disk(GuiGraphics graphics,int cx,int cy,int r,int color){
        // Each row's half-width is the floor of √(r²−y²), so the disk stays within the circle.
        for(int y=-r;y<=r;y++){int x=(int)Math.sqrt(r*r-y*y);graphics.m_280509_(cx-x,cy+y,cx+x+1,cy+y+1,color);}
    }

    @Override public void m_88315_(GuiGraphics graphics,int mouseX,int mouseY,float partialTick){
        int centerX=this.f_96543_/2,centerY=this.f_96544_/2;
        // The sound plays only when the cursor enters a sector, not when it moves into the hub or
        // a gap.
        int hovered=selection(mouseX-centerX,mouseY-centerY,radius);if(hovered!=lastHover){if(hovered>=0)MenuSounds.hover();lastHover=hovered;}
        // Frame time is capped at 0.05 s. At 60 fps the step is about 1−e^−0.233 ≈ 0.21 and at the
        // cap it is about 0.50, so fading takes the same wall-clock time at any frame rate.
        long now=System.nanoTime();float blendStep=(float)(1.0-Math.exp(-14.0*Math.min(0.05,Math.max(0.0,(now-lastRender)/1.0e9))));lastRender=now;
        for(int id=0;id<4;id++)highlight[id]+=((hovered==id?1f:0f)-highlight[id])*blendStep;
        graphics.m_286007_(()->{
        int[] tile=new int[4];for(int id=0;id<4;id++)tile[id]=blend(tileColor(id,false),tileColor(id,true),highlight[id]);
        graphics.m_280509_(0,0,this.f_96543_,this.f_96544_,0x650B1018);
        String date=worldClock();graphics.m_280488_(Minecraft.m_91087_().f_91062_,date,10,10,0xFFF0E3C2);
        disk(graphics,centerX,centerY+3,radius+5,0x60000000);disk(graphics,centerX,centerY,radius+2,0xDDA28F69);disk(graphics,centerX,centerY,radius,0xF0152029);
        // Spans darken from 6% at the top to 18% at the bottom, and on hovered sectors the first
        // and last pixel of each span are tinted to trace an outline.
        for(int[] span:spans){int mode=span[3];float amount=highlight[mode];int color=blend(tile[mode],0xF0121A24,.06f+.12f*(span[1]+radius)/(2f*radius));graphics.m_280509_(centerX+span[0],centerY+span[1],centerX+span[2],centerY+span[1]+1,color);if(amount>.01f){int edge=blend(color,0xFFD1DABF,amount*.55f);graphics.m_280509_(centerX+span[0],centerY+span[1],centerX+span[0]+1,centerY+span[1]+1,edge);graphics.m_280509_(centerX+span[2]-1,centerY+span[1],centerX+span[2],centerY+span[1]+1,edge);}}
        // Twelve marks sit every 30° starting at the top, and every third one, at 12, 3, 6 and 9
        // o'clock, is larger.
        for(int i=0;i<12;i++){double angle=-Math.PI/2.0+i*Math.PI/6.0;int tx=centerX+(int)Math.round(Math.cos(angle)*(radius+6)),ty=centerY+(int)Math.round(Math.sin(angle)*(radius+6));int size=i%3==0?2:1;graphics.m_280509_(tx-size,ty-size,tx+size,ty+size,0xB7B8A57B);}
        // The hub radius of 0.4 matches the inner cutoff in `selection`, so the painted hub is
        // exactly the cancel area.
        int hub=(int)(radius*.4);disk(graphics,centerX,centerY,hub+1,0xDDA28F69);disk(graphics,centerX,centerY,hub-1,0xFA15202A);graphics.m_280509_(centerX-10,centerY-hub+9,centerX+11,centerY-hub+10,0x888F815F);graphics.m_280509_(centerX-10,centerY+hub-9,centerX+11,centerY+hub-8,0x888F815F);
        });
        // Icons sit at 69% of the radius along each sector's centre angle and rise by up to 2 px
        // as the hover weight grows.
        for(int mode=0;mode<4;mode++){double angle=-Math.PI/2.0+modeSector(mode)*Math.PI/2.0;int x=centerX+(int)(Math.cos(angle)*radius*.69),y=centerY+(int)(Math.sin(angle)*radius*.69);int size=radius>=80?32:24;int lift=Math.round(highlight[mode]*2f);graphics.m_280411_(ICONS[mode],x-size/2,y-size/2-5-lift,size,size,0.0F,0.0F,16,16,16,16);center(graphics,LABELS[mode],x,y+size/2,blend(0xFFE1E7E1,0xFFFFFFFF,highlight[mode]));}
        // Lines are 10 px apart and centred vertically on the hub; any line containing ":" is a
        // timer and gets the cooldown colour.
        List<String> lines=centerLines(hovered);for(int i=0;i<lines.size();i++){String line=lines.get(i);int color=line.equals("READY")?0xFFAFE3BA:line.contains(":")||line.equals("COOLDOWN")?0xFFE0ADB1:0xFFE2E7EB;center(graphics,line,centerX,centerY-lines.size()*5+i*10,color);}
        center(graphics,"TIME CONTROL",centerX,centerY-radius-22,0xFFD4C39B);center(graphics,"Release to select  /  Center to cancel",centerX,centerY+radius+16,0xFFC0C9D0);
    }

    private void center(GuiGraphics graphics,String text,int x,int y,int color){Font font=Minecraft.m_91087_().f_91062_;graphics.m_280488_(font,text,x-font.m_92895_(text)/2,y,color);}
    /**
     * Only button 1 ends the menu, with the sector under the cursor or −1 for the hub and gaps;
     * every click is consumed.
     */
    @Override public boolean m_6348_(double mouseX,double mouseY,int button){if(button==1){finish(selection(mouseX-this.f_96543_/2.0,mouseY-this.f_96544_/2.0,radius));return true;}return true;}
    @Override public boolean m_6375_(double mouseX,double mouseY,int button){return true;}
    @Override public void m_7379_(){finish(-1);}

    /**
     * Mirrors the server's entry guards so the menu closes as soon as a selection would be refused
     * anyway.
     */
    @Override public void m_86600_(){LocalPlayer player=Minecraft.m_91087_().f_91074_;if(player==null||!player.m_6084_()||!WatchPowers.inHand(player,hand)||(TimeStopRuntime.frozenPlayer(player)&&!SakuyaMobRuntime.counterAvailable(player))||RecallRuntime.locked(player))finish(-1);}

    private void finish(int mode){
        // The flag makes later calls no-ops, so at most one selection is sent per menu, and the
        // screen closes even on cancel.
        if(closed)return;closed=true;Minecraft client=Minecraft.m_91087_();client.m_91152_(null);
        if(mode<0||client.f_91074_==null||!WatchPowers.inHand(client.f_91074_,hand)||(TimeStopRuntime.frozenPlayer(client.f_91074_)&&!SakuyaMobRuntime.counterAvailable(client.f_91074_)))return;
        if(!active(mode)&&WatchClient.cooldowns[mode]>0){MenuSounds.denied();return;}
        if(!available(mode))return;
        // Choosing time stop while the local player already holds it ends the power, so the end
        // sound plays locally.
        if(mode==0&&Objects.equals(TimeStopRuntime.clientOwner,client.f_91074_.m_20148_()))SakuyaClient.manualEndSound(client.f_91074_);
        // The hand is sent as 0 or 1, which is the encoding the server's `select` expects.
        TimeStopNetwork.select(mode,hand==InteractionHand.MAIN_HAND?0:1);
    }
}
