// Stand-in for Minecraft's TextFieldWidget: typing appends and Backspace deletes while it holds the focus,
// and every change of its text calls the listener.
package net.minecraft;

import java.util.function.Consumer;

/**
 * Text grows at its end and shrinks by Backspace only; the game's field adds a cursor, a length
 * cap, a character filter and more editing keys.
 */
public class class_342 extends class_339 {
    private String text = "";
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1852(String text) {
        this.text = text;
        if (changedListener != null) {
            changedListener.accept(text);
        }
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public String method_1882() {
        return text;
    }

    /** Draws its text. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25303(null, text, method_46426() + 4, method_46427() + 6, 0xE0E0E0);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!method_25370() || !field_22763) {
            return false;
        }
        method_1852(text + chr);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!method_25370() || keyCode != 259) {
            return false;
        }
        if (!text.isEmpty()) {
            method_1852(text.substring(0, text.length() - 1));
        }
        return true;
    }
}
