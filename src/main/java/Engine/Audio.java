/*
 * Plays one MIDI track at a time through MMAPI. play closes any current player, records the track
 * and loop count, and builds a new player from the resource. It then applies the stored volume and
 * mute before starting. Volume and mute live in fields, so setVolume and setMuted can change them
 * whether or not a player exists. applyVolume pushes them to the player's VolumeControl whenever
 * there is one.
 */
package Engine;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 游戏音乐：通过 MMAPI 播放 /music/<track>.mid
 */
public final class Audio {
    // 正在播放的曲目与循环次数（-1 为无限循环）
    public int track = -1;
    public int loops = -1;
    private int volume = 90; // 0 到 90
    private boolean muted = false;
    private Player player = null;

    public void play(int track, int loops) {
        stop();
        this.track = track;
        this.loops = loops;
        try {
            // Tracks resolve to /music/<track>.mid, so play(1, -1) loads /music/1.mid and repeats
            // it forever.
            player = Manager.createPlayer(getClass().getResourceAsStream("/music/" + track + ".mid"), "audio/midi");
            player.realize();
            player.setLoopCount(loops);
            applyVolume();
            player.start();
        } catch (Exception e) {
            // 没有声音设备时保持静音，曲目状态照旧保留
        }
    }

    public void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    public void stop() {
        if (player != null) {
            // Closing releases the player, and clearing the field makes later pause and
            // applyVolume calls do nothing until the next play.
            player.close();
            player = null;
        }
    }

    public void setVolume(int volume) {
        this.volume = volume;
        applyVolume();
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
    }

    private void applyVolume() {
        VolumeControl control = player == null ? null : (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            control.setLevel(volume);
            control.setMute(muted);
        }
    }
}
