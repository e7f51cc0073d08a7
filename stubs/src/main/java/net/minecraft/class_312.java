// Stand-in for Minecraft's Mouse: the game's own cursor, button and scroll callbacks on the window.
// In game the cursor turns the player and the buttons press their bindings; with a screen open the cursor
// moves the pointer and a press clicks the screen there.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_312 {
    private final class_310 client;
    private double x;
    private double y;

    class_312(class_310 client) {
        this.client = client;
    }

    public void method_1607(long window) {
        GLFW.glfwSetCursorPosCallback(window, (handle, x, y) -> method_1600(x, y));
        GLFW.glfwSetMouseButtonCallback(window, (handle, button, action, mods) -> method_1601(button, action));
        GLFW.glfwSetScrollCallback(window, (handle, horizontal, vertical) -> method_1598(vertical));
    }

    private void method_1600(double x, double y) {
        if (client.field_1755 == null && client.field_1724 != null) {
            double sensitivity = client.field_1690.method_42495().method_41753() * 0.6 + 0.2;
            double factor = sensitivity * sensitivity * sensitivity * 8.0;
            client.field_1724.method_5872((x - this.x) * factor, (y - this.y) * factor);
        }
        this.x = x;
        this.y = y;
    }

    private void method_1601(int button, int action) {
        if (client.field_1755 != null) {
            if (action == GLFW.GLFW_PRESS) {
                client.field_1755.method_25402(x, y, button);
            }
            return;
        }
        class_3675.class_306 key = class_3675.class_307.field_1672.method_1447(button);
        class_304.method_1416(key, action == GLFW.GLFW_PRESS);
        if (action == GLFW.GLFW_PRESS) {
            class_304.method_1420(key);
        }
    }

    private void method_1598(double vertical) {
        if (client.field_1755 == null && client.field_1724 != null) {
            client.field_1724.method_31548().method_7373(vertical);
        }
    }
}
