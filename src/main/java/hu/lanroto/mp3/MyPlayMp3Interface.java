/*
 * Playback controls a player exposes: start, pause, stop and advance to next.
 */
package hu.lanroto.mp3;

public interface MyPlayMp3Interface
{    
    public void startPlayPlus();
    
    public void pausePlayPlus();
    
    public void stopPlayPlus();

    public void playNextPlus() throws Throwable;
}
