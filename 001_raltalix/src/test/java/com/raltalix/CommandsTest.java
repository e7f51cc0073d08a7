/*
 * Drives one game through the /react commands by typing lines and checks the chat output. It
 * covers the error paths of record, stop, replay and list, then clear followed by key R. It also
 * covers how the replay options decide whether the start view is restored before the recorded turn
 * is added. Both tests share one Launcher, so the second test starts from the state the first one
 * left.
 */
package com.raltalix;

import static org.assertj.core.api.Assertions.assertThat;

import host.Launcher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** E5: the /react commands record, stop, replay, list, clear and config. */
class CommandsTest {
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start();
    }

    @Test
    void recordStopListClearAndTheirErrors() throws Exception {
        // The second record and the replay are typed while e5a is still recording, so both must be
        // refused.
        game.type("/react record e5a", "/react record again", "/react replay e5a");
        // The second stop comes after the first has saved, and nosuch has no file, so both must
        // report errors.
        game.type("scroll 0 -1", "/react stop", "/react stop", "/react replay nosuch", "/react list");
        assertThat(game.output()).contains("[chat] 开始录制输入动作: e5a", "[chat] 录制失败: 已经在录制中 [red]",
                "[chat] 重播失败: 正在录制中，无法开始重播 [red]", "[chat] 停止录制，保存为: recordings/e5a.txt",
                "[chat] 停止录制失败: 没有在录制 [red]", "[chat] 重播失败: 录制文件不存在: ", "nosuch.txt [red]",
                "[chat] 可用的录制文件:", "[chat] - e5a.txt");

        // After clear, key R must report an empty history.
        game.type("/react clear", "wait 60", "key R");
        assertThat(game.output()).contains("[chat] 输入记录已清除", "无输入记录");
    }

    @Test
    void replayRestoresTheStartViewAsAskedThenTurns() throws Exception {
        // Recorded from view (0, 0): a turn of 100, 40 cursor units, that is 15 and 6 degrees
        game.type("/react record e5", "wait 60", "move 0 0", "wait 60", "move 100 40", "wait 60", "/react stop",
                "wait 60", "move 300 40", "show");
        // After stop, the cursor moves 200 units further, which is 30 degrees, so yaw is 15 + 30 =
        // 45 and pitch stays 6.
        assertThat(game.output()).contains("yaw 45.00 pitch 6.00");

        // With false the position is kept and the view is reset to 0, 0 before the 15, 6 turn
        // plays, giving 15, 6.
        game.type("/react replay e5 false", "wait 200", "show");
        assertThat(game.output()).contains("[chat] 开始重播: e5 (位置保持, 视角重置)", "yaw 15.00 pitch 6.00");
        // In the advanced form the position is reset and the view is kept, so 15, 6 plus 15, 6
        // gives 30, 12.
        game.type("/react replay e5 advanced true false", "wait 200", "show");
        assertThat(game.output()).contains("[chat] 开始重播: e5 (位置重置, 视角保持)", "yaw 30.00 pitch 12.00");

        // With both resets off, F9 replays e5 from the current view: 30, 12 plus 15, 6 gives 45,
        // 18.
        game.type("/react config resetView false", "/react config resetPosition false", "wait 60", "key F9", "wait 200", "show");
        assertThat(game.output()).contains("[chat] 重播时重置视角: 关闭", "[chat] 重播时重置位置: 关闭",
                "[chat] [React] 开始重播: e5", "yaw 45.00 pitch 18.00");
    }
}
