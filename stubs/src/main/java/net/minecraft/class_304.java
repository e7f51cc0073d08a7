// Stand-in for Minecraft's KeyBinding: a named action bound to a key, pressed and counting presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private final class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.boundKey = type.method_1447(code);
        ALL.add(this);
    }

    /** Uses up one press. */
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public boolean method_1434() {
        return pressed;
    }

    public String method_1428() {
        return boundKey.method_1441();
    }

    public String method_1431() {
        return translationKey;
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    /**
     * Every binding on the key changes here, where Minecraft's KeyBinding maps each key to a
     * single binding; counting presses below works the same way.
     */
    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        for (class_304 binding : ALL) {
            if (binding.boundKey == key) {
                binding.method_23481(pressed);
            }
        }
    }

    /** Counts a press of every binding bound to the key. */
    public static void method_1420(class_3675.class_306 key) {
        for (class_304 binding : ALL) {
            if (binding.boundKey == key) {
                binding.timesPressed++;
            }
        }
    }
}
