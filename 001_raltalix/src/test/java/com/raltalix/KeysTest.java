/*
 * Checks that startup registers the command and seven key bindings with their default keys. It
 * then walks keys R, D and P through their toggles, reading the game output after each typed line.
 * The game and its start-up output are captured once and shared by all tests.
 */
package com.raltalix;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.entry;

import host.Launcher;
import java.util.Arrays;
import java.util.stream.Collectors;
import net.minecraft.class_304;
import net.minecraft.class_310;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** E1 start, E2 keys R, D and P. */
class KeysTest {
    static Launcher game;
    static String started;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start();
        started = game.output();
    }

    /**
     * Types the lines and returns game.output(), so each step can be asserted on directly.
     */
    static String typed(String... lines) throws Exception {
        game.type(lines);
        return game.output();
    }

    @Test
    void registersCommandAndKeys() throws Exception {
        assertThat(started).contains("React指令已注册", "React mod 初始化完成!");
        assertThat(typed("/react list")).containsAnyOf("[chat] 可用的录制文件:", "[chat] 没有找到录制文件", "[chat] 没有录制文件");
        // Maps each binding's translation key to its default key name and expects all seven react
        // bindings: R, D, P and F7 to F10.
        assertThat(Arrays.stream(class_310.method_1551().field_1690.field_1839)
                .collect(Collectors.toMap(class_304::method_1431, class_304::method_1428))).contains(
                entry("key.react.print_input", "key.keyboard.r"), entry("key.react.toggle_debug_output", "key.keyboard.d"),
                entry("key.react.toggle_key_prompt", "key.keyboard.p"), entry("key.react.start_recording", "key.keyboard.f7"),
                entry("key.react.stop_recording", "key.keyboard.f8"), entry("key.react.replay_last", "key.keyboard.f9"),
                entry("key.react.stop_replay", "key.keyboard.f10"));
    }

    @Test
    void rPrintsHistoryWhileDebugIsOnAndDAndPToggle() throws Exception {
        // A short recording puts a W press and release into the history that R prints.
        game.type("/react record e2", "wait 60", "press W", "wait 60", "release W", "wait 60", "/react stop");

        assertThat(typed("key R")).contains("===== 输入记录统计 =====", "KEYBOARD - PRESS: 按键: W (功能: key.forward)",
                "[chat] [React] 已输出输入记录到日志");
        assertThat(typed("key D")).contains("[chat] [React] 调试输出: 关闭");
        // With debug output off, R answers with a chat notice instead of the statistics.
        assertThat(typed("key R")).contains("[chat] [React] 调试输出已关闭").doesNotContain("输入记录统计");
        // With prompts off, the toggle shows only in non-chat text. The D that follows is silent
        // in chat for the same reason, and the last P turns prompts back on with a chat line.
        assertThat(typed("key P")).contains("按键提示状态: 关闭").doesNotContain("[chat]");
        assertThat(typed("key D")).contains("调试输出状态: 开启").doesNotContain("[chat]");
        assertThat(typed("key P")).contains("[chat] [React] 按键提示: 开启");
    }
}
