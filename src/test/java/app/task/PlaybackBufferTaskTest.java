/*
 * Checks that PlaybackBufferTask, run on a player port that has been opened, started and fed data,
 * empties the port's source buffer and then sends exactly one event, with what 8, to the
 * subscribers of event 7.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import app.util.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.MediaPlayer.PlayM4.Player;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackBufferTaskTest {
    @Test
    public void endOfStreamIsSentOnceTheBufferDrains() throws Exception {
        Player player = Player.getInstance();
        int port = player.getPort();
        player.openStream(port, new byte[40], 40, 1 << 20);
        player.play(port, null);
        player.inputData(port, new byte[300000], 300000);
        final List<Integer> events = new ArrayList<>();
        // Records the what of each Message published on event 7, so the final check also fails on
        // extra or missing events.
        EventDispatcher.getInstance().subscribe(7, (o, arg) -> events.add(((Message) arg).what));

        // get() blocks until the background work is done, and idle() then runs whatever the task
        // posted to the main looper, so the subscriber has been called before the asserts.
        new PlaybackBufferTask(player, port).execute().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, player.getSourceBufferRemain(port));
        assertEquals(List.of(8), events);
        player.freePort(port);
    }
}
