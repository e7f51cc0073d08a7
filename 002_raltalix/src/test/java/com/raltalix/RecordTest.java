/*
 * Records through typed input on one game and reads the saved files. It checks a refused second
 * record and the line format of key, button, move and scroll records. It also checks the start
 * header, the releases written at stop, and number formatting under a German locale.
 */
package com.raltalix;

import static org.assertj.core.api.Assertions.assertThat;

import host.Launcher;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** B2 to B4: recording, what it captures, and stopping. */
class RecordTest {
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start();
    }

    @Test
    void recordRefusesWhileRecording() throws Exception {
        game.type("/react record b2", "/react record other", "/react stop");

        assertThat(game.output()).contains("[chat] 开始录制动作: b2", "[chat] 动作录制失败: 已经在录制中 [red]",
                "[chat] 停止动作录制，保存为: recordings/b2.txt");
    }

    @Test
    void capturesKeysButtonsMovesAndScroll() throws Exception {
        // click 1 is saved as Right Button, and move 10 -4 after move 0 0 is saved as the relative
        // move 10.00, -4.00. The "|" in scroll details is saved as "_".
        game.type("/react record b3", "wait 60", "press W", "wait 60", "release W", "click 1", "move 0 0", "wait 20",
                "move 10 -4", "wait 20", "scroll 0 -1", "/react stop");

        assertThat(Files.readString(Path.of("recordings/b3.txt"))).contains(
                "KEYBOARD|PRESS|按键: W (功能: key.forward)|", "KEYBOARD|RELEASE|按键: W (功能: key.forward)|",
                "MOUSE|PRESS|按键: Right Button|", "MOUSE|RELEASE|按键: Right Button|",
                "MOUSE|MOVE|相对位移: 10.00, -4.00|", "MOUSE|SCROLL|横向滚动: 0.00 _ 纵向滚动: -1.00|");
    }

    @Test
    void stopReleasesHeldKeysAndSavesTheStart() throws Exception {
        // A is still held at stop, so stop must write its release after the press; the second stop
        // is refused.
        game.type("/react record b4", "wait 60", "press A", "wait 60", "/react stop", "release A", "/react stop");

        String saved = Files.readString(Path.of("recordings/b4.txt"));
        // The header must hold the start position, view, flying flag and sensitivity with fixed
        // decimals.
        assertThat(saved).startsWith("===== 录制起始信息 =====\n起始位置: 0.000000, 64.000000, 0.000000\n"
                + "起始视角: 0.000000, 0.000000\n飞行模式: false\n鼠标灵敏度: 0.50\n");
        assertThat(saved.indexOf("KEYBOARD|RELEASE|按键: A (功能: key.left)")).isGreaterThan(saved.indexOf("KEYBOARD|PRESS|按键: A"));
        assertThat(game.output()).contains("[chat] 停止动作录制失败: 没有在录制 [red]");
    }

    @Test
    void savesNumbersThatLoadInADecimalCommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale formats decimals with a comma, but the file must still use points and
        // replay must load it. The old default is restored even if typing fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            game.type("/react record b3de", "wait 60", "move 0 0", "wait 20", "move 1.5 0", "wait 20", "scroll 0 -1",
                    "/react stop", "/react replay b3de", "wait 100");
        } finally {
            Locale.setDefault(locale);
        }

        assertThat(Files.readString(Path.of("recordings/b3de.txt"))).contains("起始位置: 0.000000, 64.000000, 0.000000",
                "鼠标灵敏度: 0.50", "相对位移: 1.50, 0.00", "纵向滚动: -1.00");
        assertThat(game.output()).contains("[chat] 开始重播动作: b3de");
    }
}
