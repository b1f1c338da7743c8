/*
 * Plays a queue of items through Android TextToSpeech and one MediaPlayer: spoken text, MP3 byte
 * arrays and MP3 files or assets. When an item ends, it asks the owning interface to play the next
 * one. For each item a watcher thread polls the speech engine or the player every 100 ms. When the
 * item ends, the watcher posts playNext to the main thread, where the interface's playNextPlus
 * chooses what comes next. pausePlay and stopPlay cancel a watcher by setting its stopThread flag
 * and clearing the field. They also set isStoppedPlaying, which watchers and their posted
 * Runnables check again before advancing. The two speech engines are static and cached with one
 * language each, so every instance shares them through curTTS.
 */
package hu.lanroto.mp3;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import hu.lanroto.R;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.util.MyTimer;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Play angol szó szöveg (TTS), angol szó vagy más idegen nyelvű szó hang vagy bármilyen MP3 hang
 */
public class MyPlayMp3 implements MediaPlayer.OnSeekCompleteListener
{
    /**
     * Engine used by speakTTS and polled by CheckTTSCompletedThread; initTTS points it at one of
     * the two cached engines, and being static it is shared by all instances.
     */
    public static TextToSpeech curTTS;
    /**
     * First cached engine; initTTS also uses it to probe which English variant is installed, so
     * that code depends on createTTS having built it.
     */
    private static TextToSpeech cache1TTS;
    /**
     * Language last set on cache1TTS; while it is null initTTS assigns each new language to slot
     * 1.
     */
    private static Locale cache1TTSLocale;
    /**
     * Second cached engine; once slot 1 holds a language, every further new language goes here,
     * replacing whatever this slot held.
     */
    private static TextToSpeech cache2TTS;
    private static Locale cache2TTSLocale;
    /**
     * Gates every Log.d call in this class.
     */
    public static boolean mDebugLog = false;
    private MyTimer mediaPlayerTimer;

    /**
     * A megadott ideig vár, majd lejátssza a következő elemet.
     */
    public class WaitAndPlayNextThread extends Thread
    {
        /**
         * Set by pausePlay or stopPlay to cancel; checked in the loop and again inside the posted
         * Runnable, so a cancel that lands after posting still prevents playNext.
         */
        public boolean stopThread = false;

        /**
         * Remaining wait in milliseconds; run decrements it in place.
         */
        public int waitMillis = 0;


        public WaitAndPlayNextThread(final int waitMillis)
        {
            this.waitMillis = waitMillis;
        }


        public void run()
        {
            try
            {
                if (MyPlayMp3.mDebugLog)
                    Log.d("hu.lanroto", "WaitAndPlayNextThread start:" + waitMillis);
                // Sleeps in slices of at most 100 ms so a stopThread change is noticed within one
                // slice.
                int sleepVal = 100;
                // Wall-clock deadline that also ends the loop, so slow or late sleeps cannot
                // stretch the wait past the requested total.
                long endTime = System.currentTimeMillis() + waitMillis;
                // ameddig stopThread == false
                while (!stopThread)
                {
                    // 100 ms-onként várakozik a while-cíklusban
                    if (waitMillis - sleepVal < 0)
                        sleepVal = waitMillis;
                    // Trace for waitMillis 250: 150 left and sleep 100, then 50 left and sleep
                    // 100, then the slice becomes 50, waitMillis reaches 0 with no sleep and the
                    // loop breaks.
                    waitMillis -= sleepVal;
                    if (waitMillis > 0 && sleepVal > 0)
                        WaitAndPlayNextThread.sleep(sleepVal);
                    if (waitMillis <= 0)
                        break;
                    // Ha letelt a teljes várakozási idő, kilépünk
                    if (System.currentTimeMillis() >= endTime)
                        break;
                }
                // Cleared before posting so isPlaying no longer reports a wait in progress once
                // the delay is over.
                if (stopThread == false)
                {
                    waitAndPlayNextThread = null;
                    if (isStoppedPlaying == false)
                    {
                        // Ez a thread nem a main thread-ből indul, és nem tud toast-ot kiírni, ha nincs Looper
                        MyUtil.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Flags are rechecked on the main thread because pausePlay or
                                // stopPlay may run between posting and execution.
                                try
                                {
                                    // Ha nem stopped, play next
                                    if (stopThread == false && isStoppedPlaying == false)
                                    {
                                        if (MyPlayMp3.mDebugLog)
                                            Log.d("hu.lanroto", "WaitAndPlayNextThread playNext");
                                        playNext();
                                    }
                                }
                                catch (Throwable e)
                                {
                                    MyUtil.msgError(e);
                                }
                            }
                        });
                    }
                }
                if (MyPlayMp3.mDebugLog)
                    Log.d("hu.lanroto", "WaitAndPlayNextThread Thread end");
            }
            catch (Throwable e)
            {
                MyUtil.msgError(e);
            }
        }

    }

    /**
     * Megvárja, amíg a TTS befejezi a beszédet, majd lejátssza a következő elemet.
     */
    public class CheckTTSCompletedThread extends Thread
    {
        /**
         * Set by the owner to cancel; also rechecked inside the posted Runnable.
         */
        public boolean stopThread = false;

        public void run()
        {
            try
            {
                if (MyPlayMp3.mDebugLog)
                    Log.d("hu.lanroto", "CheckTTSCompletedThread start");
                // Phase one waits for speech to begin: ellapsed grows by 100 per sleep and the
                // loop leaves when it exceeds 2000, i.e. after 21 sleeps (2100 ms). If speech
                // never starts, phase two sees isSpeaking false at once and the next item follows.
                int ellapsed = 0;
                while (stopThread == false)
                {
                    if (curTTS.isSpeaking())
                        break;
                    // 100 ms-onként várakozik a while-cíklusban
                    sleep(100);
                    ellapsed += 100;
                    if (ellapsed > 2000)
                        break;
                }
                // Phase two polls until the engine stops speaking, with no time limit; only
                // stopThread ends it early.
                while (stopThread == false)
                {
                    if (MyPlayMp3.curTTS.isSpeaking() == false)
                        break;
                    // 100 ms-onként várakozik a while-cíklusban
                    sleep(100);
                }
                // Ha nem stopThread
                if (stopThread == false)
                {
                    // Clearing the field before posting makes isPlaying stop counting this
                    // watcher.
                    checkTTSCompletedThread = null;
                    if (isStoppedPlaying == false)
                    {
                        // Ha nem stopped
                        if (stopThread == false && isStoppedPlaying == false)
                        {
                            // Ez a thread nem a main thread-ből indul, és nem tud toast-ot kiírni, ha nincs Looper
                            MyUtil.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        // Ha nem stopped, play next
                                        if (stopThread == false && isStoppedPlaying == false)
                                        {
                                            if (MyPlayMp3.mDebugLog)
                                                Log.d("hu.lanroto", "CheckTTSCompletedThread playNext");
                                            playNext();
                                        }
                                    }
                                    catch (Throwable e)
                                    {
                                        MyUtil.msgError(e);
                                    }
                                }
                            });
                        }
                    }
                }
                if (MyPlayMp3.mDebugLog)
                    Log.d("hu.lanroto", "CheckTTSCompletedThread Thread end");
            }
            catch (Throwable e)
            {
                MyUtil.msgError(e);
            }
        }
    }

    /**
     * Figyeli a MediaPlayer lejátszását, a megadott pozíciónál megállítja, majd lejátssza a következő elemet.
     */
    public class CheckMediaPlayerCompletedThread extends Thread
    {
        /**
         * Set by the owner to cancel; pausePlay reads millisec_end before setting it so the limit
         * survives a pause.
         */
        public boolean stopThread = false;

        /**
         * Player position in ms at which to pause and advance; 0 or less leaves only the file
         * duration as the limit.
         */
        public int millisec_end = 0;

        public CheckMediaPlayerCompletedThread(int millisec_end)
        {
            this.millisec_end = millisec_end;
        }


        public void run()
        {
            try
            {
                if (MyPlayMp3.mDebugLog)
                    Log.d("hu.lanroto", "CheckMediaPlayerCompletedThread start");
                // Same start phase as the TTS watcher: up to about 2100 ms for the player to
                // report isPlaying after start or seek.
                int ellapsed = 0;
                while (stopThread == false)
                {
                    if (MyPlayMp3.mDebugLog)
                        Log.d("hu.lanroto",
                                "CheckMediaPlayerCompletedThread ellapsed: " + ellapsed);
                    if (mediaPlayer.isPlaying())
                        break;
                    // 100 ms-onként várakozik a while-cíklusban
                    sleep(100);
                    ellapsed += 100;
                    if (ellapsed > 2000)
                        break;
                }
                while (stopThread == false)
                {
                    if (MyPlayMp3.mDebugLog)
                        Log.d("hu.lanroto", "CheckMediaPlayerCompletedThread curPosition: "
                                + mediaPlayer.getCurrentPosition() + " / duration: "
                                + mediaPlayer.getDuration());
                    if (mediaPlayer.isPlaying() == false)
                        break;
                    int curPosition = mediaPlayer.getCurrentPosition();
                    // && binds tighter than ||, so this is (millisec_end > 0 && pos >=
                    // millisec_end) || pos >= duration; with end 4000 and position 4050 it pauses,
                    // and with end 0 only the duration counts.
                    if ((millisec_end > 0 && curPosition >= millisec_end || curPosition >= mediaPlayer
                            .getDuration()))
                    {
                        mediaPlayer.pause();
                        // Pausing rather than stopping keeps the source loaded, so the stored
                        // position can be resumed; the next loop pass sees isPlaying false and
                        // leaves.
                        lastMediaPlayerPausedOrStoppedPosition = mediaPlayer.getCurrentPosition();
                        canContinueToEndOfMp3 = true;
                        // Example with duration 10000: pausing at 4050 gives 9800 < 4050 false, so
                        // continuing stays true; pausing at 9850 gives 9800 < 9850, so it is false
                        // because under 200 ms remain.
                        if (mediaPlayer.getDuration() - 200 < mediaPlayer.getCurrentPosition())
                            canContinueToEndOfMp3 = false;
                    }
                    // 100 ms-onként várakozik a while-cíklusban
                    sleep(100);
                }
                // Ha nem stopThread
                if (stopThread == false)
                {
                    // Cleared before posting, mirroring the other watchers; playNext follows only
                    // if nothing stopped playback meanwhile.
                    checkMediaPlayerCompletedThread = null;
                    if (isStoppedPlaying == false)
                    {
                        // Ha nem stopped
                        if (stopThread == false && isStoppedPlaying == false)
                        {
                            // Ez a thread nem a main thread-ből indul, és nem tud toast-ot kiírni, ha nincs Looper
                            MyUtil.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        // Ha nem stopped, play next
                                        if (stopThread == false && isStoppedPlaying == false)
                                        {
                                            if (MyPlayMp3.mDebugLog)
                                                Log.d("hu.lanroto",
                                                        "CheckMediaPlayerCompletedThread playNext");
                                            playNext();
                                        }
                                    }
                                    catch (Throwable e)
                                    {
                                        MyUtil.msgError(e);
                                    }
                                }
                            });
                        }
                    }
                }
                if (MyPlayMp3.mDebugLog)
                    Log.d("hu.lanroto", "CheckMediaPlayerCompletedThread Thread end");
            }
            catch (Throwable e)
            {
                MyUtil.msgError(e);
            }
        }
    }

    /**
     * Receives playNextPlus and the pause, stop and start callbacks; every use checks for null.
     */
    public MyPlayMp3Interface myPlayMp3Interface;

    /**
     * Single player shared by byte and file playback; stays null if creation failed in the
     * constructor.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Queue of pending operations; the code here stores byte arrays and Strings, treats "SPEAK"
     * and "WAIT" prefixes as important items, and uses the String "STOP" as a frame marker.
     */
    public MyVector playOperationV = new MyVector();

    /**
     * Current TTS watcher or null; while non-null, isPlaying reports true.
     */
    public CheckTTSCompletedThread checkTTSCompletedThread;

    /**
     * Current delay thread or null; while non-null, isPlaying reports true.
     */
    public WaitAndPlayNextThread waitAndPlayNextThread;

    /**
     * Current player watcher or null; each new playback cancels the previous one before replacing
     * it.
     */
    public CheckMediaPlayerCompletedThread checkMediaPlayerCompletedThread;

    /**
     * True after pausePlay or stopPlay; blocks playNext and the watchers' posted Runnables. The
     * start methods and addOperationVAtStartAndPause clear it.
     */
    public boolean isStoppedPlaying = false;

    /**
     * True only when pausePlay actually paused a playing MediaPlayer; startOrPausePlay uses it to
     * resume instead of advancing.
     */
    public boolean isPausedPlaying = false;

    /**
     * Set by the player watcher when it paused at an end limit with at least 200 ms of the file
     * left; reset whenever a new source is started or playback stops.
     */
    public boolean canContinueToEndOfMp3 = false;

    /**
     * 1800 * 1000 * 1000 is 1,800,000,000, which still fits in an int (maximum 2,147,483,647).
     */
    public final static int toEndOfMp3 = 1800 * 1000 * 1000;

    public String lastMediaMp3File = null;

    /**
     * Position saved on pause, stop or end-limit pause; -1 after a new source is started.
     */
    public int lastMediaPlayerPausedOrStoppedPosition = -1;

    /**
     * Array last written to the first test file; compared by reference, not content.
     */
    private byte[] last1Mp3Bytes = null;

    /**
     * Array last written to the second test file; compared by reference, not content.
     */
    private byte[] last2Mp3Bytes = null;

    private String testFileName1, testFileName2;

    /**
     * Which test file was used last; starting true sends the first new array to the second file.
     */
    private boolean firstFileWasPlayed = true;

    private long lastStopPlayTime = 0;

    /**
     * millisec_end of the watcher cancelled by pausePlay, handed to the new watcher by
     * startPausedPlay; 0 if no watcher was running.
     */
    private int pausedMillisecEnd = 0;


    // constructor
    public MyPlayMp3(MyPlayMp3Interface myPlayMp3Interface, String testFileName1, String testFileName2)
    {
        this.myPlayMp3Interface = myPlayMp3Interface;
        this.testFileName1 = testFileName1;
        this.testFileName2 = testFileName2;
        // Létre kell hozni a MediaPlayer objektumot
        try
        {
            // On failure the error is reported and mediaPlayer stays null.
            this.mediaPlayer = new MediaPlayer();
            // Needed because playMp3File starts playback only from onSeekComplete after seekTo.
            this.mediaPlayer.setOnSeekCompleteListener(this);
        }
        catch (Throwable e)
        {
            MyUtil.msgError(e);
        }
        createTTS();
    }

    /**
     * Builds each cached engine at most once per process, using the current activity and no init
     * listener. Each engine has its own try block, so a failure creating one does not prevent the
     * other.
     */
    public static void createTTS()
    {
        try
        {
            // Csak akkor hozzuk létre, ha még nincs
            if (cache1TTS == null)
                cache1TTS = new TextToSpeech(MyUtil.getCurActivity(), null);
        }
        catch (Throwable e)
        {
            MyUtil.msgError(e);
        }
        try
        {
            // Csak akkor hozzuk létre, ha még nincs
            if (cache2TTS == null)
                cache2TTS = new TextToSpeech(MyUtil.getCurActivity(), null);
        }
        catch (Throwable e)
        {
            MyUtil.msgError(e);
        }
    }

    /**
     * Plays a byte array by writing it to one of two alternating test files and playing that file
     * to its full duration; a null array is ignored.
     */
    public void playMp3Bytes(byte[] mp3Bytes)
    {
        if (mp3Bytes == null)
            return;
        try
        {
            // Ha éppen játszik, leállítjuk
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                if (mDebugLog)
                    Log.d("hu.lanroto", "playMp3Bytes isPlaying?");
                mediaPlayer.stop();
            }
            // Clears resume state and cancels the old watcher so it cannot pause or advance on
            // behalf of the replaced audio.
            canContinueToEndOfMp3 = false;
            lastMediaPlayerPausedOrStoppedPosition = -1;
            if (checkMediaPlayerCompletedThread != null)
            {
                checkMediaPlayerCompletedThread.stopThread = true;
                checkMediaPlayerCompletedThread = null;
            }
            // Toggle writing
            boolean writeFile = false;
            String fileName = MyDbUtil.getRunPath() + File.separator + testFileName1;
            // Reference identity: replaying the same array object skips the file write, but an
            // equal copy in a new array is written again.
            boolean last1Mp3Bytes_equals = last1Mp3Bytes != null && last1Mp3Bytes == mp3Bytes;
            boolean last2Mp3Bytes_equals = last2Mp3Bytes != null && last2Mp3Bytes == mp3Bytes;
            File file1 = new File(fileName);
            File file2 = new File(MyDbUtil.getRunPath() + File.separator + testFileName2);
            // Ha last1Mp3Bytes == és existsFile
            if (last1Mp3Bytes_equals && file1.exists())
            {
                // Trace: array A first goes to file 2, and B then goes to file 1. Playing A again
                // matches last2Mp3Bytes while file 2 exists, so file 2 is reused without writing.
                firstFileWasPlayed = true;
                // Ha last2Mp3Bytes == és existsFile
            }
            else if (last2Mp3Bytes_equals && file2.exists())
            {
                firstFileWasPlayed = false;
                fileName = MyDbUtil.getRunPath() + File.separator + testFileName2;
            }
            else
            {
                // A két fájlt felváltva írjuk: ha legutóbb a 2. fájl szólt, az 1.-be írunk
                if (firstFileWasPlayed == false)
                {
                    // Write
                    writeFile = true;
                    // Alternating means the file that was just played is not overwritten by the
                    // next new array.
                    firstFileWasPlayed = true;
                    last1Mp3Bytes = mp3Bytes;
                }
                else
                {
                    // Write
                    writeFile = true;
                    // Különben a 2. fájlba írunk
                    firstFileWasPlayed = false;
                    last2Mp3Bytes = mp3Bytes;
                    fileName = MyDbUtil.getRunPath() + File.separator + testFileName2;
                }
            }
            File file = null;
            if (writeFile)
            {
                file = new File(fileName);
                FileOutputStream fout2 = new FileOutputStream(file);
                try
                {
                    fout2.write(mp3Bytes);
                }
                finally
                {
                    fout2.close();
                }
            }
            try
            {
                // reset returns the player to the idle state, which setDataSource requires; any
                // error here is ignored.
                mediaPlayer.reset();
            }
            catch (Throwable te)
            {
            }
            // Set data-source
            file = new File(fileName);
            // The descriptor is handed to the player, and the stream is closed in finally even if
            // setDataSource throws.
            FileInputStream fin = new FileInputStream(file);
            try
            {
                mediaPlayer.setDataSource(fin.getFD());
            }
            finally
            {
                // Stream zárása
                fin.close();
            }
            // prepare is synchronous, so getDuration is valid before start.
            mediaPlayer.prepare();
            if (mDebugLog)
                Log.d("hu.lanroto", "playMp3Bytes:" + mediaPlayer.getDuration());
            mediaPlayer.start();
            // Start CheckMediaPlayerCompletedThread
            checkMediaPlayerCompletedThread = new CheckMediaPlayerCompletedThread(mediaPlayer
                    .getDuration());
            // Using the full duration as the end limit means the watcher only pauses at the
            // natural end and then advances.
            checkMediaPlayerCompletedThread.start();
        }
        catch (Throwable e)
        {
            MyUtil.msgError(e);
        }
    }

    /**
     * Same as the five-argument form with looping off.
     */
    public void playMp3File(Object mp3FileOrAfd, int newPosition, int millisec_end,
            boolean keepPosition)
    {
        playMp3File(mp3FileOrAfd, newPosition, millisec_end, keepPosition, false);
    }

    /**
     * Plays a file path (String) or an AssetFileDescriptor, seeking to newPosition; the watcher
     * pauses at millisec_end and then advances. With keepPosition the loaded source is resumed
     * where it is, and newPosition and looping are not applied.
     */
    public void playMp3File(Object mp3FileOrAfd, int newPosition, int millisec_end,
            boolean keepPosition, boolean looping)
    {
        try
        {
            // Ha éppen játszik, leállítjuk
            if (mediaPlayer != null && mediaPlayer.isPlaying())
            {
                if (mDebugLog)
                    Log.d("hu.lanroto", "playMp3Bytes isPlaying?");
                mediaPlayer.stop();
            }
            // Only String paths are remembered; asset descriptors leave lastMediaMp3File
            // unchanged.
            if (mp3FileOrAfd instanceof String)
                lastMediaMp3File = (String) mp3FileOrAfd;
            canContinueToEndOfMp3 = false;
            lastMediaPlayerPausedOrStoppedPosition = -1;
            if (checkMediaPlayerCompletedThread != null)
            {
                checkMediaPlayerCompletedThread.stopThread = true;
                checkMediaPlayerCompletedThread = null;
            }
            // keepPosition resumes the loaded source directly with start, without seeking.
            if (keepPosition)
            {
                if (mDebugLog)
                    Log.d("hu.lanroto",
                            "playMp3Bytes:" + mediaPlayer.getDuration());
                // Nincs reset és setDataSource, mivel ugyanazt fájlt akarjuk folytatni
                mediaPlayer.start();
            }
            else
            {
                try
                {
                    mediaPlayer.reset();
                }
                catch (Throwable te)
                {
                }
                // Set data-source
                if (mp3FileOrAfd instanceof String)
                {
                    FileInputStream fin = new FileInputStream((String) mp3FileOrAfd);
                    try
                    {
                        mediaPlayer.setDataSource(fin.getFD());
                    }
                    finally
                    {
                        fin.close();
                    }
                }
                else
                {
                    // Any non-String argument is cast to AssetFileDescriptor; it is closed right
                    // after the player takes its descriptor, offset and length.
                    AssetFileDescriptor afd = (AssetFileDescriptor) mp3FileOrAfd;
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                    afd.close();
                }
                mediaPlayer.setLooping(looping);
                mediaPlayer.prepare();
                if (mDebugLog)
                    Log.d("hu.lanroto",
                            "playMp3Bytes:" + mediaPlayer.getDuration());
                // A lejátszást az onSeekComplete indítja
                mediaPlayer.seekTo(newPosition);
            }
            // Start CheckMediaPlayerCompletedThread
            checkMediaPlayerCompletedThread = new CheckMediaPlayerCompletedThread(millisec_end);
            // Started right after seekTo; its first phase waits up to about 2100 ms for
            // onSeekComplete to start playback.
            checkMediaPlayerCompletedThread.start();
            // The previous timer is cancelled before replacement; stopPlay also cancels it and
            // clears the field.
            if (mediaPlayerTimer != null)
                mediaPlayerTimer.cancel();
            mediaPlayerTimer = new MyTimer();
            mediaPlayerTimer.schedule(() -> {
            }, 500);
        }
        catch (Throwable e)
        {
            MyUtil.msgError(e);
        }
    }

    /**
     * Called for every completed seek on this player, so any seekTo, including one made while
     * paused, restarts playback.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp)
    {
        mp.start();
    }

    /**
     * Removes both test files if present; any error is silently ignored.
     */
    public void deleteTestFiles()
    {
        try
        {
            File file = new File(MyDbUtil.getRunPath() + File.separator + testFileName1);
            if (file.exists())
                file.delete();
            File file2 = new File(MyDbUtil.getRunPath() + File.separator + testFileName2);
            if (file2.exists())
                file2.delete();
        }
        catch (Throwable e)
        {
        }
    }

    /**
     * Cleans text for speech by removing asterisks, a leading "itt:" and bracketed groups, then
     * turning non-breaking spaces into spaces and "/" into ", ".
     */
    public static String getTextForTTS(String text)
    {
        String strV = MyUtil.replaceAll(text, "*", "");
        // Ha itt: kezdődik, kivágjuk azt
        if (strV.startsWith("itt:"))
            strV = strV.substring(4).trim();
        // Each pass removes at most one group of each bracket kind, and the loop repeats until a
        // pass changes nothing, so several groups are all removed.
        boolean changed = true;
        while (changed)
        {
            changed = false;
            // ( )
            if (strV.length() > 3)
            {
                int index1 = strV.indexOf(" (");
                // A group is removed only if it starts after index 2: "cat (x)" has " (" at 3 and
                // becomes "cat" plus spaces, but "ab (x)" has it at 2 and is kept.
                if (index1 > 2)
                {
                    int index2 = strV.indexOf(")", index1);
                    if (index2 > 2)
                    {
                        changed = true;
                        strV =
                                strV.substring(0, index1) + " " + strV.substring(index2 + 1);
                        strV = MyUtil.replaceAll(strV, "  ", " ");
                    }
                }
            }
            // { }
            if (strV.length() > 3)
            {
                int index1 = strV.indexOf("{");
                if (index1 > 2)
                {
                    int index2 = strV.indexOf("}", index1);
                    if (index2 > 2)
                    {
                        changed = true;
                        strV =
                                strV.substring(0, index1) + " " + strV.substring(index2 + 1);
                        strV = MyUtil.replaceAll(strV, "  ", " ");
                    }
                }
            }
            // [ ]
            if (strV.length() > 3)
            {
                int index1 = strV.indexOf("[");
                if (index1 > 2)
                {
                    int index2 = strV.indexOf("]", index1);
                    if (index2 > 2)
                    {
                        changed = true;
                        strV = strV.substring(0, index1) + " " + strV.substring(index2 + 1);
                    }
                }
            }
        }
        // Runs after the bracket loop, so spaces doubled by the "[ ]" branch are collapsed here.
        strV = MyUtil.replaceAll(strV, "\u00a0", " ");
        strV = MyUtil.replaceAll(strV, "/", ", ");
        strV = MyUtil.replaceAll(strV, "  ", " ");
        return strV.trim();
    }

    /**
     * Selects a cached engine for lang and sets its language, returning false for an empty code or
     * an unavailable language. For "en" the first engine is probed for US, then UK, then plain
     * English.
     */
    public boolean initTTS(String lang, boolean toastError)
    {
        if (MyUtil.isEmpty(lang))
            return false;
        Locale locale = null;
        locale = new Locale(lang);
        boolean useUS = false;
        boolean useUK = false;
        boolean useEnglish = false;
        String langStr = "";
        // For "en" with US voices installed the locale becomes Locale.US; otherwise UK, then
        // ENGLISH, and finally the plain new Locale("en").
        if ("en".equalsIgnoreCase(lang))
        {
            // US
            if (cache1TTS.isLanguageAvailable(Locale.US) >= TextToSpeech.LANG_COUNTRY_AVAILABLE)
                useUS = true;
            // UK
            if (useUS == false
                    && cache1TTS.isLanguageAvailable(Locale.UK) >= TextToSpeech.LANG_COUNTRY_AVAILABLE)
                useUK = true;
            // Angol
            if (useUS == false && useUK == false
                    && cache1TTS.isLanguageAvailable(Locale.ENGLISH) == TextToSpeech.LANG_AVAILABLE)
                useEnglish = true;
        }
        // US
        if (useUS)
            locale = Locale.US;
            // UK
        else if (useUK)
            locale = Locale.UK;
            // Angol
        else if (useEnglish)
            locale = Locale.ENGLISH;
        // Matches on language code only, so US and UK English share one cached slot.
        if (cache1TTSLocale != null && MyUtil.isEmpty(cache1TTSLocale.getLanguage()) == false
                && cache1TTSLocale.getLanguage().equals(locale.getLanguage()))
        {
            curTTS = cache1TTS;
            return true;
        }
        if (cache2TTSLocale != null && MyUtil.isEmpty(cache2TTSLocale.getLanguage()) == false
                && cache2TTSLocale.getLanguage().equals(locale.getLanguage()))
        {
            curTTS = cache2TTS;
            return true;
        }
        // Slot choice example: "de" first fills slot 1, "fr" fills slot 2, and a later "it" goes
        // to slot 2 and replaces "fr", because slot 1 is already assigned.
        boolean cache1 = true;
        if (cache1TTSLocale == null)
        {
            curTTS = cache1TTS;
            cache1 = true;
        }
        else
        {
            curTTS = cache2TTS;
            cache1 = false;
        }
        // If the language is unavailable, curTTS has already been switched but the slot's locale
        // is not recorded, so the slot stays free for the next language.
        int retL = curTTS.isLanguageAvailable(locale);
        if (retL != TextToSpeech.LANG_MISSING_DATA
                && retL != TextToSpeech.LANG_NOT_SUPPORTED)
        {
            curTTS.setLanguage(locale);
            if (cache1)
                cache1TTSLocale = locale;
            else
                cache2TTSLocale = locale;
            return true;
        }
        else
        {
            // The toast is built as HTML with <br> line breaks and wrapped in <html> tags.
            if (toastError)
            {
                langStr = locale.getLanguage();
                String builderS = MyUtil.fordit(R.string.Language_data_is_missing_or_the_language_is_not_supported_) + "<br>";
                builderS += MyUtil.fordit(R.string.Language) + ": " + langStr + "<br><br>";
                builderS += "(" + MyUtil.fordit(R.string.Speech_generator) + ")<br><br><br>";
                builderS += "https://support.google.com/accessibility/android/answer/6006983<br>";
                builderS = "<html>" + builderS;
                builderS += "</html>";
                MyUtil.myToast(builderS, false);
            }
            return false;
        }
    }

    /**
     * Speaks text in lang and starts the TTS watcher; returns false if lang is empty, the language
     * cannot be set, or speak reports ERROR.
     */
    public boolean speakTTS(String lang, String text, boolean letDisplayToastPopup)
    {
        if (MyUtil.isEmpty(lang))
            return false;
        // Init
        if (initTTS(lang, letDisplayToastPopup) == false)
            return false;
        // Any '<' makes the text be treated as HTML and converted to plain text before speaking.
        if (text.indexOf("<") != -1)
            text = MyUtil.htmlToPlain(text);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "uID");
        // Queue mode 0 is TextToSpeech.QUEUE_FLUSH, so speech already queued on the engine is
        // dropped.
        int speakVal = curTTS.speak(text, 0, params);
        if (speakVal == TextToSpeech.ERROR)
        {
            MyUtil.msgError("TTS speak error, error code: " + speakVal);
            return false;
        }
        // Started only after a successful speak call; on error no watcher runs, so playback does
        // not advance on its own.
        checkTTSCompletedThread = new CheckTTSCompletedThread();
        checkTTSCompletedThread.start();
        return true;
    }

    /**
     * Play next item (az interfészen keresztül)
     */
    public void playNext() throws Throwable
    {
        if (MyPlayMp3.mDebugLog)
            Log.d("hu.lanroto", "playNext");
        // Does nothing while stopped; otherwise the interface chooses and starts the next item.
        if (isStoppedPlaying)
            return;
        if (myPlayMp3Interface != null)
            myPlayMp3Interface.playNextPlus();
    }

    /**
     * Cancels all three watchers, stops speech, and pauses the player if it is playing. Speech
     * cannot be resumed, so pausing during TTS leaves isPausedPlaying false and a later start
     * moves on to the next item.
     */
    public void pausePlay()
    {
        if (MyPlayMp3.mDebugLog)
            Log.d("hu.lanroto", "pausePlay");
        // Disable next
        if (waitAndPlayNextThread != null)
        {
            waitAndPlayNextThread.stopThread = true;
            waitAndPlayNextThread = null;
        }
        if (checkTTSCompletedThread != null)
        {
            checkTTSCompletedThread.stopThread = true;
            checkTTSCompletedThread = null;
        }
        // Keeps the end limit of the running player watcher so startPausedPlay can restore it.
        pausedMillisecEnd = 0;
        if (checkMediaPlayerCompletedThread != null)
        {
            pausedMillisecEnd = checkMediaPlayerCompletedThread.millisec_end;
            checkMediaPlayerCompletedThread.stopThread = true;
            checkMediaPlayerCompletedThread = null;
        }
        // Setting stopped as well as paused makes any Runnable already posted by a watcher skip
        // playNext.
        isStoppedPlaying = true;
        isPausedPlaying = false;
        // Update icon
        if (myPlayMp3Interface != null)
            myPlayMp3Interface.pausePlayPlus();
        // Stop
        try
        {
            // Stop
            if (curTTS != null && curTTS.isSpeaking())
            {
                curTTS.stop();
            }
        }
        catch (Throwable e)
        {
        }
        // Play
        if (mediaPlayer.isPlaying())
        {
            // Paused state is recorded only when the player was actually playing, together with
            // its position.
            isPausedPlaying = true;
            lastMediaPlayerPausedOrStoppedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }

    /**
     * Cancels watchers and the timer, stops speech and the player, and empties the operation
     * queue. Afterwards startOrPausePlay can only start from the next item.
     */
    public void stopPlay()
    {
        if (MyPlayMp3.mDebugLog)
            Log.d("hu.lanroto", "stopPlay");
        // Disable next
        if (waitAndPlayNextThread != null)
        {
            waitAndPlayNextThread.stopThread = true;
            waitAndPlayNextThread = null;
        }
        if (checkTTSCompletedThread != null)
        {
            checkTTSCompletedThread.stopThread = true;
            checkTTSCompletedThread = null;
        }
        if (checkMediaPlayerCompletedThread != null)
        {
            checkMediaPlayerCompletedThread.stopThread = true;
            checkMediaPlayerCompletedThread = null;
        }
        if (mediaPlayerTimer != null)
        {
            mediaPlayerTimer.cancel();
            mediaPlayerTimer = null;
        }
        isPausedPlaying = false;
        isStoppedPlaying = true;
        // Update icon
        if (myPlayMp3Interface != null)
            myPlayMp3Interface.stopPlayPlus();
        // Records the stop moment in milliseconds.
        lastStopPlayTime = System.currentTimeMillis();
        // Stop
        try
        {
            // Stop
            if (curTTS != null && curTTS.isSpeaking())
            {
                curTTS.stop();
            }
        }
        catch (Throwable e)
        {
        }
        // Play
        canContinueToEndOfMp3 = false;
        // The position is saved only if the player was playing; stop leaves the source needing a
        // new prepare before it can play again.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
        {
            lastMediaPlayerPausedOrStoppedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.stop();
        }
        // Clear all operation
        playOperationV.removeAllElements();
    }

    /**
     * Resumes the paused player from its current position with a new watcher that uses the saved
     * end limit. If the startPlayPlus callback stops or pauses playback, isStoppedPlaying is true
     * again and nothing starts.
     */
    public void startPausedPlay()
    {
        if (MyPlayMp3.mDebugLog)
            Log.d("hu.lanroto", "startPausedPlay");
        isPausedPlaying = false;
        isStoppedPlaying = false;
        // Update icon
        if (myPlayMp3Interface != null)
            myPlayMp3Interface.startPlayPlus();
        // Ha közben leállították, nem indítjuk
        if (isStoppedPlaying)
            return;
        // Play
        mediaPlayer.start();
        // Start CheckMediaPlayerCompletedThread
        checkMediaPlayerCompletedThread = new CheckMediaPlayerCompletedThread(pausedMillisecEnd);
        checkMediaPlayerCompletedThread.start();
    }

    /**
     * Clears the stop flags and plays the next item. playNext runs directly on the main thread and
     * is posted there from any other thread.
     */
    public void startAndPlayNext() throws Throwable
    {
        if (MyPlayMp3.mDebugLog)
            Log.d("hu.lanroto", "startAndPlayNext");
        isPausedPlaying = false;
        isStoppedPlaying = false;
        // Update icon
        if (myPlayMp3Interface != null)
            myPlayMp3Interface.startPlayPlus();
        // Ha közben leállították, nem indítjuk
        if (isStoppedPlaying)
            return;
        if (MyUtil.isInMainThread())
        {
            // Play next
            playNext();
        }
        else
        // Play next
            MyUtil.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        playNext();
                    }
                    catch (Throwable e)
                    {
                        MyUtil.msgError(e);
                    }
                }
            });
    }

    /**
     * Three-way toggle: pause if anything is active, resume if the player was paused, otherwise
     * start the next item.
     */
    public void startOrPausePlay() throws Throwable
    {
        if (MyPlayMp3.mDebugLog)
            Log.d("hu.lanroto", "startOrPausePlay");
        if (isPlaying())
            pausePlay();
        else if (isPausedPlaying)
            startPausedPlay();
        else
            startAndPlayNext();
    }

    /**
     * Also reports true while a delay thread or TTS watcher exists, so the gaps between items
     * count as playing; errors from the speech engine are ignored.
     */
    public boolean isPlaying() throws Throwable
    {
        // Ha várakozás folyik
        if (waitAndPlayNextThread != null)
        {
            return true;
        }
        try
        {
            // Ha a TTS beszél
            if (curTTS != null && curTTS.isSpeaking())
                return true;
            // Ha a TTS figyelő thread még fut
            if (checkTTSCompletedThread != null)
                return true;
        }
        catch (Throwable e1)
        {
        }
        // Falls back to the player state; false if the player was never created.
        if (mediaPlayer != null)
            return mediaPlayer.isPlaying();
        return false;
    }

    public void deleteWaitsBeforeTTS()
    {
    }

    /**
     * Inserting from the last element backwards keeps the order: queue [X] plus [A, B] becomes [B,
     * X] and then [A, B, X]; null is ignored.
     */
    public void addOperationVAtStart(MyVector operationV)
    {
        if (operationV == null)
            return;
        for (int i = operationV.size() - 1; i >= 0; i--)
            playOperationV.insertElementAt(operationV.get(i), 0);
    }

    public void addOperationVAtStartAndPause(MyVector operationV)
    {
        addOperationVAtStartAndPause(operationV, true);
    }

    /**
     * Removes the queue up to an earlier "STOP" frame, pauses, then puts operationV and optionally
     * a new "STOP" marker at the front.
     */
    public void addOperationVAtStartAndPause(MyVector operationV, boolean useStopFrame)
    {
        // Ha talált STOP jelet, töröljük a STOP-ot és az előtte lévő dolgokat
        for (int i = 0; i < playOperationV.size(); i++)
        {
            // For a "STOP" at index i, the first i+1 elements are removed, i.e. the marker and
            // everything before it.
            if ("STOP".equals(playOperationV.get(i)))
                // Töröljük
                for (int j = 0; j <= i; j++)
                    playOperationV.removeAt(0);
        }
        pausePlay();
        // pausePlay sets the stopped flag; it is cleared here so the newly inserted operations can
        // be played by a later playNext.
        isStoppedPlaying = false;
        // The marker ends up right after operationV, so the next call can remove exactly this
        // inserted block.
        if (useStopFrame)
            // Jelzi, hogy meddig kell törölni
            playOperationV.insertElementAt("STOP", 0);
        if (operationV != null)
        {
            // Az elejére szúrjuk be, az eredeti sorrendben
            for (int i = operationV.size() - 1; i >= 0; i--)
                playOperationV.insertElementAt(operationV.get(i), 0);
        }
    }


    public boolean isFirstImportantOperationWait()
    {
        return isFirstImportantOperationWait(playOperationV);
    }

    /**
     * Finds the first byte array or String starting with SPEAK or WAIT and returns true only if it
     * is a WAIT. Example: ["STOP", "WAIT 500", "SPEAK x"] gives true; ["STOP", byte[]] gives
     * false; an empty queue gives false.
     */
    public static boolean isFirstImportantOperationWait(MyVector vV)
    {
        if (vV.size() == 0)
            return false;
        Object operationObj = null;
        for (int i = 0; i < vV.size(); i++)
        {
            operationObj = vV.get(i);
            // Ha érvényes objektum volt
            if (operationObj instanceof byte[])
                break;
            else if (operationObj instanceof String)
            {
                String operationStr = (String) operationObj;
                if (operationStr.startsWith("SPEAK") || operationStr.startsWith("WAIT"))
                    break;
            }
        }
        // If no important item was found, operationObj is the last element scanned, which cannot
        // start with WAIT, so the result is false.
        if (operationObj instanceof String)
            return ((String) operationObj).startsWith("WAIT");
        return false;
    }

    public boolean isLastImportantOperationWait()
    {
        return isLastImportantOperationWait(playOperationV);
    }

    /**
     * Mirror of the first-item check, scanning from the end: ["SPEAK x", "WAIT 500"] gives true,
     * and ["WAIT 500", byte[]] gives false.
     */
    public static boolean isLastImportantOperationWait(MyVector vV)
    {
        if (vV.size() == 0)
            return false;
        Object operationObj = null;
        for (int i = vV.size() - 1; i >= 0; i--)
        {
            operationObj = vV.get(i);
            // Ha érvényes objektum volt
            if (operationObj instanceof byte[])
            {
                break;
            }
            else if (operationObj instanceof String)
            {
                String operationStr = (String) operationObj;
                if (operationStr.startsWith("SPEAK") || operationStr.startsWith("WAIT"))
                    break;
            }
        }
        if (operationObj instanceof String)
            return ((String) operationObj).startsWith("WAIT");
        return false;
    }

    /**
     * Splits milliseconds into hours, minutes, seconds and ms. For 3725042 the parts are 1 h, 2
     * min, 5 s and 42 ms; for 65000 the hour part is left out, because it appears only when hour >
     * 0.
     */
    public static String getTimeStr(int duration, boolean withMilliseconds)
    {
        long durationL = duration;
        int hour = (int) (durationL / 1000L / 60L / 60L);
        long rest = durationL - hour * 1000 * 60 * 60;
        int min = (int) (rest / 1000L / 60L);
        rest = rest - min * 1000 * 60;
        int sec = (int) (rest / 1000L);
        long ms = rest - sec * 1000;
        String durationStr = (hour > 0 ? MyUtil.strZero(hour, 2) + ":" : "")
                + MyUtil.strZero(min, 2) + ":" + MyUtil.strZero(sec, 2);
        if (withMilliseconds)
            durationStr += "." + MyUtil.strZero(ms, 3);
        return durationStr;
    }

}
