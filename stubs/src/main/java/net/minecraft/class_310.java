// Stand-in for Minecraft's MinecraftClient: the window, options, world, player and screen, and the client
// tick that the host runs twenty times a second on the client thread.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public final class_315 field_1690 = new class_315();
    public final class_312 field_1729 = new class_312(this);
    public final class_309 field_1774 = new class_309(this);
    private final class_1041 window = new class_1041();
    private final class_327 textRenderer = new class_327();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310() {
        instance = this;
        field_1729.method_1607(window.method_4490());
        field_1774.method_1472(window.method_4490());
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    /** Shows the screen, made anew at the window's size, or goes back to the game with null. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.field_22787 = this;
            screen.field_22793 = textRenderer;
            screen.field_22789 = window.method_4480();
            screen.field_22790 = window.method_4507();
            screen.method_25396().clear();
            screen.method_25426();
        }
    }

    /** Runs the task on the client thread at the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One tick: the tasks queued before it, the server's commands, END_CLIENT_TICK, the screen's tick. */
    public void method_1574() {
        for (int i = tasks.size(); i > 0; i--) {
            tasks.poll().run();
        }
        if (field_1724 != null) {
            field_1724.field_3944.runCommands();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        if (field_1755 != null) {
            field_1755.method_25393();
        }
    }
}
