// Stand-in for Minecraft's DrawContext: keeps each text drawn, with its place, for the host's "show".
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<String> drawn = new ArrayList<>();

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        drawn.add("text \"" + text.method_27661() + "\" centred at " + centerX + ", " + y);
    }

    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        drawn.add("text \"" + text + "\" at " + x + ", " + y + String.format(" #%06X", color));
    }

    public void method_25296(int startX, int startY, int endX, int endY, int colorStart, int colorEnd) {
    }
}
