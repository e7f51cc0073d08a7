// Stand-in for Minecraft's Keyboard: the game's own key and character callbacks on the window.
// In game a key presses or releases its bindings; with a screen open keys and characters go to the screen.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_309 {
    private final class_310 client;

    class_309(class_310 client) {
        this.client = client;
    }

    public void method_1472(long window) {
        GLFW.glfwSetKeyCallback(window, (handle, key, scancode, action, mods) -> method_1466(key, scancode, action, mods));
        GLFW.glfwSetCharCallback(window, (handle, codePoint) -> method_1457(codePoint));
    }

    private void method_1466(int key, int scancode, int action, int modifiers) {
        if (client.field_1755 != null) {
            if (action != GLFW.GLFW_RELEASE) {
                client.field_1755.method_25404(key, scancode, modifiers);
            }
            return;
        }
        class_3675.class_306 bound = class_3675.class_307.field_1668.method_1447(key);
        class_304.method_1416(bound, action != GLFW.GLFW_RELEASE);
        if (action == GLFW.GLFW_PRESS) {
            class_304.method_1420(bound);
        }
    }

    private void method_1457(int codePoint) {
        if (client.field_1755 != null) {
            client.field_1755.method_25400((char) codePoint, 0);
        }
    }
}
