// Stand-in for Minecraft's InputUtil: keyboard keys and mouse buttons, by code and by translation key,
// with their names as the game shows them in English.
package net.minecraft;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import org.lwjgl.glfw.GLFW;

/**
 * Names are fixed English text; the game's version translates them through the language in use.
 */
public class class_3675 {
    private static final Map<String, class_306> BY_TRANSLATION_KEY = new HashMap<>();
    private static final Map<Integer, class_306> KEYBOARD = new HashMap<>();
    private static final Map<Integer, class_306> MOUSE = new HashMap<>();
    private static final String[] MOUSE_NAMES = {"left", "right", "middle"};

    static {
        for (Field field : GLFW.class.getFields()) {
            String name = field.getName();
            if (name.startsWith("GLFW_KEY_") && Modifier.isStatic(field.getModifiers())
                    && !name.equals("GLFW_KEY_LAST") && !name.equals("GLFW_KEY_UNKNOWN")) {
                try {
                    String key = name.substring("GLFW_KEY_".length());
                    String shown = key.equals("SLASH") ? "/" : key.length() == 1 ? key : words(key);
                    // Keys come from GLFW constant names, so some, such as the keypad keys, differ
                    // from the game's translation keys.
                    add(KEYBOARD, field.getInt(null), "key.keyboard." + key.toLowerCase().replace('_', '.'), shown);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        for (int button = 0; button <= GLFW.GLFW_MOUSE_BUTTON_LAST; button++) {
            boolean named = button < MOUSE_NAMES.length;
            String name = named ? MOUSE_NAMES[button] : String.valueOf(button + 1);
            add(MOUSE, button, "key.mouse." + name,
                    named ? words(name) + " Button" : "Button " + name);
        }
    }

    private static String words(String name) {
        StringBuilder shown = new StringBuilder();
        for (String word : name.toLowerCase().split("_")) {
            shown.append(shown.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return shown.toString();
    }

    private static void add(Map<Integer, class_306> byCode, int code, String translationKey, String name) {
        class_306 key = new class_306(translationKey, name);
        byCode.put(code, key);
        BY_TRANSLATION_KEY.put(translationKey, key);
    }

    public static class_306 method_15981(String translationKey) {
        class_306 key = BY_TRANSLATION_KEY.get(translationKey);
        if (key == null) {
            throw new IllegalArgumentException("Unknown key name: " + translationKey);
        }
        return key;
    }

    public enum class_307 {
        /** The keyboard. */
        field_1668,
        /** The mouse. */
        field_1672;

        public class_306 method_1447(int code) {
            class_306 key = (this == field_1668 ? KEYBOARD : MOUSE).get(code);
            if (key == null) {
                // An unknown code throws here, where the game instead makes a new key for it.
                throw new IllegalArgumentException("Unknown key code: " + code);
            }
            return key;
        }
    }

    public static final class class_306 {
        private final String translationKey;
        private final String name;

        private class_306(String translationKey, String name) {
            this.translationKey = translationKey;
            this.name = name;
        }

        public String method_1441() {
            return translationKey;
        }

        public class_2561 method_27445() {
            return class_2561.method_43470(name);
        }
    }
}
