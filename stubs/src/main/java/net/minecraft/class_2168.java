// Stand-in for Minecraft's ServerCommandSource: a command run by the player, answering in the player's chat.
package net.minecraft;

import java.util.function.Supplier;

public class class_2168 {
    private final class_746 player;

    public class_2168(class_746 player) {
        this.player = player;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        player.method_7353(feedback.get(), false);
    }

    public void method_9213(class_2561 message) {
        player.method_7353(message.method_27661().method_27692(class_124.field_1061), false);
    }
}
