/*
 * Checks keys P, F7 and F10 on one game. P turns the chat prompts for keys off and on, and F7 runs
 * /react record and /react stop but does nothing during a replay. F10 opens the screen for picking
 * a recording.
 */
package com.raltalix;

import static org.assertj.core.api.Assertions.assertThat;

import host.Launcher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** B11 to B13: keys P, F7 and F10. */
class KeysTest {
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start();
    }

    @Test
    void pSwitchesKeyPromptsOffAndOn() throws Exception {
        // F7 is pressed twice while prompts are off, so recording must start and stop without an
        // echoed command.
        game.type("key P", "wait 1", "key F7", "wait 60", "key F7", "wait 60", "key P");

        String out = game.output();
        assertThat(out).contains("按键提示状态: 关闭", "[chat] [React] 按键提示: 开启").doesNotContain("按键提示: 关闭", "[chat] [React] 执行指令");
    }

    @Test
    void f7StartsAndStopsRecordingButNotDuringAReplay() throws Exception {
        game.type("key F7", "wait 1", "wait 60", "press W", "wait 400", "release W", "key F7", "wait 60");

        String out = game.output();
        // The generated name, rec_ plus four and six digits, is cut out of the start message.
        String name = out.replaceAll("(?s).*开始录制动作: (rec_\\d{4}_\\d{6}).*", "$1");
        assertThat(out).containsSubsequence("[chat] [React] 执行指令: /react record " + name,
                "[chat] [React] 执行指令: /react stop", "停止动作录制，保存为: recordings/" + name + ".txt");

        // F7 comes while the replay runs, so no command may be echoed.
        game.type("/react replay " + name, "wait 1", "key F7", "wait 100");
        assertThat(game.output()).doesNotContain("执行指令");
    }

    @Test
    void f10OpensTheRecordingScreen() throws Exception {
        game.type("key F10", "wait 1", "show", "key ESCAPE");

        // ESCAPE closes the screen after show has listed it.
        assertThat(game.output()).contains("[show] screen \"选择录制文件\"", "button \"开始重播\"");
    }
}
