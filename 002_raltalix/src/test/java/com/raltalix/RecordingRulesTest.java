/*
 * Checks what recording leaves out: input while a screen or chat is open, the slash key, and mouse
 * moves too soon after the last or too small. It also checks that no recording can start during a
 * replay.
 */
package com.raltalix;

import static org.assertj.core.api.Assertions.assertThat;

import host.Launcher;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.class_310;
import net.minecraft.class_408;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What recording leaves out: input on a screen or in chat, the slash key, moves too close or too small, replays. */
class RecordingRulesTest {
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start();
    }

    @Test
    void leavesOutScreensChatAndTheSlashKey() throws Exception {
        game.type("/react record rules1", "wait 60", "key F10", "wait 60", "click 0", "scroll 0 1", "key ESCAPE",
                "press SLASH", "wait 60", "release SLASH", "press W", "wait 60");
        class_310 client = class_310.method_1551();
        // Opens a chat screen on the client thread, so stop is typed with chat open and W is
        // released only afterwards.
        client.execute(() -> client.method_1507(new class_408("")));
        game.type("wait 60", "/react stop", "wait 1", "key ESCAPE", "release W");

        String saved = Files.readString(Path.of("recordings/rules1.txt"));
        assertThat(saved).contains("KEYBOARD|PRESS|按键: W (功能: key.forward)")
                .doesNotContain("MOUSE|", "PRESS|按键: /", "RELEASE|按键: W", "F10");
    }

    @Test
    void leavesOutMovesUnder8MsApartOrUnderHalfAPixel() throws Exception {
        // Trace: 0.3, 0.4 is dropped as too small, so 10, 0 is saved as 10.00 from the unchanged
        // 0, 0 reference. 30, 0 comes at once and is dropped, and 40, 0 is saved as 30.00 from 10,
        // 0, giving two records.
        game.type("/react record rules2", "wait 60", "move 0 0", "wait 20", "move 0.3 0.4", "wait 20", "move 10 0",
                "move 30 0", "wait 20", "move 40 0", "wait 20", "/react stop");

        String saved = Files.readString(Path.of("recordings/rules2.txt"));
        assertThat(saved).contains("记录数量: 2", "相对位移: 10.00, 0.00", "相对位移: 30.00, 0.00");
    }

    @Test
    void neverRecordsDuringAReplay() throws Exception {
        // Two scrolls 500 ms apart keep the replay running while record and stop are typed.
        Files.writeString(Path.of("recordings/rules3.txt"), "=======================\n=======================\n"
                + "MOUSE|SCROLL|横向滚动: 0.00 _ 纵向滚动: 1.00|t|0\nMOUSE|SCROLL|横向滚动: 0.00 _ 纵向滚动: 1.00|t|500\n");
        game.type("/react replay rules3", "wait 1", "/react record rules3b", "wait 1", "/react stop", "wait 600");

        assertThat(game.output()).contains("[chat] 停止动作录制失败: 没有在录制 [red]");
    }
}
