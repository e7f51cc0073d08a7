// Stand-in for Minecraft's ClientPlayNetworkHandler, joined to an integrated server that holds the command
// dispatcher and the server's copy of the player.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_634 {
    private final CommandDispatcher<class_2168> dispatcher;
    private final Queue<String> commands = new ConcurrentLinkedQueue<>();
    private class_746 player;
    /** The server's copy of the player: x, y, z, yaw, pitch. */
    public final double[] serverPlayer = new double[5];

    public class_634(CommandDispatcher<class_2168> dispatcher) {
        this.dispatcher = dispatcher;
    }

    void join(class_746 player) {
        this.player = player;
        serverPlayer[0] = player.method_23317();
        serverPlayer[1] = player.method_23318();
        serverPlayer[2] = player.method_23321();
    }

    /** Sends a command (no slash); the server runs it at its next tick, whichever thread sent it. */
    public void method_45730(String command) {
        commands.add(command);
    }

    public void method_52787(class_2828 packet) {
        if (packet.field_29180) {
            serverPlayer[0] = packet.field_12889;
            serverPlayer[1] = packet.field_12886;
            serverPlayer[2] = packet.field_12884;
        }
        serverPlayer[3] = packet.field_12887;
        serverPlayer[4] = packet.field_12885;
    }

    /** The server's tick: runs the commands sent so far as the player; what fails shows as a chat error. */
    public void runCommands() {
        for (int i = commands.size(); i > 0; i--) {
            String command = commands.poll();
            class_2168 source = new class_2168(player);
            try {
                dispatcher.execute(command, source);
            } catch (CommandSyntaxException e) {
                source.method_9213(class_2561.method_43470(e.getMessage()));
            } catch (RuntimeException e) {
                source.method_9213(class_2561.method_43470("An error occurred running /" + command + ": " + e));
            }
        }
    }
}
