// Stand-in for the BBS mod's client class: holds the mod's video recorder in a private static field.
package mchorse.bbs_mod;

import mchorse.bbs_mod.utils.VideoRecorder;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class BBSModClient {
    private static VideoRecorder videoRecorder = new VideoRecorder();

    static {
        // One frame is taken at the end of every client tick while the recorder runs.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (videoRecorder != null) {
                videoRecorder.frame();
            }
        });
    }
}
