// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package com.mojang.blaze3d.audio;

/** One playing sound's source state; no audio is made. */
public class Channel {
    public float volume = 1, pitch = 1;
    public boolean paused;

    public void m_83666_(float volume) { this.volume = volume; }
    public void m_83650_(float pitch) { this.pitch = pitch; }
    public void m_83677_() { paused = true; }
    public void m_83678_() { paused = false; }
}
