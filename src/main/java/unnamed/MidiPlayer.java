/*
 * Wraps one MIDI Player from a classpath resource: load creates it, start, stop and close act only
 * while it exists, and adjustVolume clamps a 0 to 100 level and passes it to the player's
 * VolumeControl.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer
{
  Player player = null;
  
  int volume = 100;
  
  public void load(String path, int loopCount)
  {
    InputStream in = getClass().getResourceAsStream(path);
    try
    {
      this.player = Manager.createPlayer(in, "audio/midi");
      // In MMAPI a loop count of -1 repeats without end.
      this.player.setLoopCount(loopCount);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  void adjustVolume(int delta)
  {
    // The level is clamped after the change, e.g. 95 plus 10 gives 100 and 5 minus 10 gives 0.
    this.volume += delta;
    if (this.volume > 100) {
      this.volume = 100;
    } else if (this.volume < 0) {
      this.volume = 0;
    }
    if (this.player != null) {
      ((VolumeControl)this.player.getControl("VolumeControl")).setLevel(this.volume);
    }
  }
  
  public void close()
  {
    if (this.player != null)
    {
      this.player.close();
      // Clearing the field makes later start, stop and close calls do nothing.
      this.player = null;
    }
  }
  
  public void stop()
  {
    if (this.player != null) {
      try
      {
        this.player.stop();
      }
      catch (MediaException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public void start()
  {
    if (this.player != null) {
      try
      {
        this.player.start();
      }
      catch (MediaException e)
      {
        e.printStackTrace();
      }
    }
  }
}
