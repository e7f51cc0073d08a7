// Stand-in for Minecraft's GameOptions: every key binding (the game's own, then the mods') and the mouse
// sensitivity.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import org.lwjgl.glfw.GLFW;

/**
 * Holds only twelve of the game's own key bindings, then the mods', and a sensitivity fixed at
 * 0.5; the game has many more bindings and reads its values from the options file.
 */
public class class_315 {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";
    private static final String INVENTORY = "key.categories.inventory";
    private static final String MULTIPLAYER = "key.categories.multiplayer";

    public final class_304[] field_1839;
    private final class_7172<Double> mouseSensitivity = new class_7172<>(0.5);

    public class_315() {
        class_3675.class_307 keyboard = class_3675.class_307.field_1668;
        class_3675.class_307 mouse = class_3675.class_307.field_1672;
        List<class_304> keys = new ArrayList<>(List.of(
                new class_304("key.attack", mouse, GLFW.GLFW_MOUSE_BUTTON_LEFT, GAMEPLAY),
                new class_304("key.use", mouse, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY),
                new class_304("key.forward", keyboard, GLFW.GLFW_KEY_W, MOVEMENT),
                new class_304("key.left", keyboard, GLFW.GLFW_KEY_A, MOVEMENT),
                new class_304("key.back", keyboard, GLFW.GLFW_KEY_S, MOVEMENT),
                new class_304("key.right", keyboard, GLFW.GLFW_KEY_D, MOVEMENT),
                new class_304("key.jump", keyboard, GLFW.GLFW_KEY_SPACE, MOVEMENT),
                new class_304("key.sneak", keyboard, GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT),
                new class_304("key.pickItem", mouse, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GAMEPLAY),
                new class_304("key.inventory", keyboard, GLFW.GLFW_KEY_E, INVENTORY),
                new class_304("key.chat", keyboard, GLFW.GLFW_KEY_T, MULTIPLAYER),
                new class_304("key.command", keyboard, GLFW.GLFW_KEY_SLASH, MULTIPLAYER)));
        keys.addAll(KeyBindingHelper.REGISTERED);
        field_1839 = keys.toArray(new class_304[0]);
    }

    public class_7172<Double> method_42495() {
        return mouseSensitivity;
    }
}
