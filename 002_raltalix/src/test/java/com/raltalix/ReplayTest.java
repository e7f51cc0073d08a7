/*
 * Replays recordings and checks the show lines and chat. Some files are written by hand with a
 * start position, view 30, -10, flying on, sensitivity 1.00, one move and one scroll. It checks
 * the restored view and turn, the position and flying state, the server copy, and the hotbar slot
 * after a scroll. It also checks the error messages and BBS filming during an advanced replay.
 */
package com.raltalix;

import static org.assertj.core.api.Assertions.assertThat;

import com.raltalix.recorder.VideoRecorder;
import host.Launcher;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** B5 and B6: replaying a recording. */
class ReplayTest {
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        game = Launcher.start();
        write("b5pos", "5.500000, 70.000000, -3.000000");
        write("b6", "0.000000, 64.000000, 0.000000");
    }

    static void write(String name, String position) throws Exception {
        Files.createDirectories(Path.of("recordings"));
        Files.writeString(Path.of("recordings/" + name + ".txt"), """
                ===== 录制起始信息 =====
                起始位置: %s
                起始视角: 30.000000, -10.000000
                飞行模式: true
                鼠标灵敏度: 1.00
                =======================
                ===== 输入记录开始 =====
                =======================
                MOUSE|MOVE|相对位移: 2.00, 1.00|2026-01-01 00:00:00|1000
                MOUSE|SCROLL|横向滚动: 0.00 _ 纵向滚动: -1.00|2026-01-01 00:00:00|1200
                ===== 输入记录结束 =====
                """.formatted(position));
    }

    @Test
    void replayPutsTheViewBackAndTurnsItByTheRecordedAmount() throws Exception {
        // Trace: the moves add 20, 0 and 20, 10, so 40, 10 units, which is 6 and 1.5 degrees at
        // the 0.15 degree per unit the expected values show. After stop the cursor goes to 100,
        // -30, so the view is 15, -4.5 before the replay.
        game.type("/react record b5", "wait 60", "press W", "move 0 0", "wait 20", "move 20 0", "wait 20", "move 40 10",
                "wait 300", "release W", "wait 60", "/react stop", "wait 1", "move 100 -30", "show", "/react replay b5",
                "wait 1", "show", "wait 800", "show");

        // Splitting on the player show line makes shows[1] the state before the replay, shows[2]
        // the state right after it starts and shows[3] the state after it ends.
        String[] shows = game.output().split("\\[show\\] player");
        assertThat(shows[1]).contains("yaw 15.00 pitch -4.50");
        assertThat(shows[2]).contains(" at (0.00, 64.00, 0.00) yaw 0.00 pitch 0.00", "held: W (key.forward)");
        assertThat(shows[3]).contains("yaw 6.00 pitch 1.50", "held: nothing");
    }

    @Test
    void replayRestoresPositionFlyingAndPlaysScroll() throws Exception {
        game.type("/react replay b5pos false", "wait 1", "show", "wait 500", "/react replay b5pos", "wait 1", "show",
                "wait 500", "show");

        String[] shows = game.output().split("\\[show\\] player");
        // Sensitivity 1.00 gives factor 4.096, so the 2, 1 move turns 8.192, 4.096 units, which is
        // 1.23 and 0.61 degrees. Yaw goes from 30 to 31.23 and pitch from -10 to -9.39; with false
        // the position stays.
        assertThat(shows[1]).doesNotContain("(5.50, 70.00, -3.00)").contains("yaw 31.23 pitch -9.39");
        // The server copy still shows 30, -10 because the start packet is sent before the move
        // plays.
        assertThat(shows[2]).startsWith(" at (5.50, 70.00, -3.00) yaw 31.23 pitch -9.39 flying true")
                .contains("[show] server copy at (5.50, 70.00, -3.00) yaw 30.00 pitch -10.00");
        // A scroll of -1 is expected to select the next slot, wrapping from 8 to 0.
        int slot = Integer.parseInt(shows[2].replaceAll("(?s).* slot (\\d).*", "$1"));
        assertThat(shows[3]).contains(" slot " + (slot + 1) % 9 + " ");
    }

    @Test
    void replayErrors() throws Exception {
        // The second b6 replay is refused while the first runs; after it ends, a replay typed
        // during recording is refused too.
        game.type("/react replay nosuch", "/react replay b6", "/react replay b6", "wait 500",
                "/react record b5x", "/react replay b6", "/react stop");

        assertThat(game.output()).contains("录制文件不存在", "[chat] 动作重播失败: 已经在重播中 [red]",
                "[chat] 动作重播失败: 正在录制中，无法开始重播 [red]");
    }

    @Test
    void advancedReplayFilmsWithBbsWhileItRuns() throws Exception {
        // The advanced flags are position, view and video. false true true keeps the position,
        // resets the view and films; the status must read running mid-replay and stopped after the
        // replay ends.
        game.type("/react replay b6 advanced false true true", "wait 150", "/react video status", "wait 600",
                "/react video status");

        String out = game.output();
        assertThat(out).contains("开始重播动作: b6 (位置不变, 视角归正)，同时录制为MP4");
        assertThat(out.substring(out.indexOf("开始重播动作"))).containsSubsequence("BBS视频录制状态：运行中", "BBS视频录制状态：已停止");
    }

    @Test
    void videoStoppedByHandStaysStoppedWhenTheReplayEnds() throws Exception {
        Files.writeString(Path.of("recordings/b1s.txt"), "=======================\n===== 输入记录开始 =====\n"
                + "=======================\n"
                + "KEYBOARD|PRESS|按键: W (功能: key.forward)|2026-01-01 00:00:00|1000\n"
                + "KEYBOARD|RELEASE|按键: W (功能: key.forward)|2026-01-01 00:00:01|2000\n===== 输入记录结束 =====\n");
        game.type("/react replay b1s advanced false false true", "wait 400");
        // Video is stopped by hand mid-replay, and the end of the replay must leave it stopped.
        VideoRecorder.stopRecording();
        game.type("wait 1200", "/react video status");

        assertThat(game.output()).contains("重播结束", "BBS视频录制状态：已停止");
    }
}
