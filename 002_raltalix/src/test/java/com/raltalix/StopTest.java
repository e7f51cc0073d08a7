/*
 * Starts the client, records while W is held, then quits, and afterwards takes the window's cursor
 * callback back and feeds it a 20-pixel move. The checks expect an empty input history and a yaw
 * of exactly 3.0 after that move.
 */
package com.raltalix;

import static org.assertj.core.api.Assertions.assertThat;

import com.raltalix.input.InputManager;
import host.Launcher;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCursorPosCallback;

/** B15: stopping the client gives the window back the game's own callbacks and clears the state. */
class StopTest {
    @Test
    void stopRestoresTheGamesCallbacks() throws Exception {
        Launcher game = Launcher.start();
        // quit fires CLIENT_STOPPING in the host and ends its tick loop.
        game.type("/react record b15", "wait 60", "press W", "wait 60", "quit");

        long window = class_310.method_1551().method_22683().method_4490();
        // Setting null returns the callback that was installed and leaves none on the window
        // afterwards.
        GLFWCursorPosCallback installed = GLFW.glfwSetCursorPosCallback(window, null);
        installed.invoke(window, 0, 0);
        Thread.sleep(20);
        installed.invoke(window, 20, 0);

        assertThat(InputManager.getInputHistory()).isEmpty();
        assertThat(class_310.method_1551().field_1724.method_36454()).isEqualTo(3.0F);
    }
}
