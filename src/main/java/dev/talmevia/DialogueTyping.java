/*
 * Maps elapsed milliseconds to how many characters of a line are revealed, and reports whether a
 * revealed span contains a letter or digit.
 */
package dev.talmevia;

public final class DialogueTyping {
    public static int visible(String text, long elapsed) {
        // Typing starts 350 ms in; sentence ends and commas pause longer.
        int count=0; long pause=elapsed-350L;
        // Other characters cost 32 ms. For example, "Hi." at 450 ms leaves 100, then 68, then 36,
        // and the '.' pushes it below zero: 2 characters.
        while(count<text.length()&&pause>=0){char c=text.charAt(count);pause-=c=='.'||c=='?'||c=='!'||c=='\u2026'?160:c==','?90:32;if(pause<0)break;count++;}
        return count;
    }
    public static boolean audible(String text, int old, int current){for(int i=old;i<Math.min(current,text.length());i++)if(Character.isLetterOrDigit(text.charAt(i)))return true;return false;}
}
