/*
 * Checks the 003 recording screen with a config whose FFmpeg path does not exist. Ten empty
 * recordings of set ages are written before one shared client starts. The first test pages,
 * searches without regard to case, selects Jump, ticks MP4 and replays, expecting the replay to
 * run without video and the screen to close later. The second closes the screen by its cancel
 * button and by ESCAPE. fileButtons counts the file rows a show printed.
 */
package com.raltalix;

import static org.assertj.core.api.Assertions.assertThat;

import host.Launcher;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Comparator;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** T2: the 003 recording screen, without FFmpeg (the case with FFmpeg is in VideoTest). */
class ScreenTest {
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        if (Files.exists(Path.of("recordings"))) {
            try (Stream<Path> files = Files.walk(Path.of("recordings"))) {
                // Reverse order deletes each folder's contents before the folder itself, so nested
                // folders are removed too.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(Path.of("recordings"));
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 9; i++) {
            Path walk = Files.writeString(Path.of("recordings/walk" + i + ".txt"), "");
            // walkN is N minutes old and Jump is an hour old, so the list reads walk1 to walk9 and
            // then Jump; eight rows per page leave walk9 and Jump on page 2.
            Files.setLastModifiedTime(walk, FileTime.fromMillis(now - i * 60_000L));
        }
        Files.setLastModifiedTime(Files.writeString(Path.of("recordings/Jump.txt"), ""), FileTime.fromMillis(now - 3_600_000L));
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config/react.properties"), "ffmpeg.path=/no/such/ffmpeg\n");
        game = Launcher.start();
    }

    static long fileButtons(String shown) {
        // Matches a row labelled with a word plus "(0 KB)", possibly marked green, at the file-row
        // bounds with nothing after them. Empty slots fail \w+, and inactive or focused rows fail
        // the newline.
        return Pattern.compile("button \"\\w+ \\(0 KB\\)( \\[green\\])?\" \\[277, \\d+, 300, 20\\]\n").matcher(shown).results().count();
    }

    @Test
    void searchPagesSelectAndReplayWithoutFfmpeg() throws Exception {
        game.type("key F10", "wait 100", "show");
        String shown = game.output();
        assertThat(shown).contains("成功使用 7 参数构造方法创建 CheckboxWidget", "找到 10 个录制文件",
                "button \"walk1 (0 KB)\" [277, 60, 300, 20]\n", "button \"上一页 (1/2)\" [272, 270, 100, 20] inactive\n",
                "button \"下一页\" [482, 270, 100, 20]\n", "checkbox unticked \"录制为MP4视频\" [277, 295, 150, 20]\n",
                "button \"开始重播\" [272, 325, 100, 20] inactive\n", "FFmpeg状态: 未配置（视频录制需配置）",
                "存储目录: " + Path.of("config/bbs/movies").toAbsolutePath());
        assertThat(fileButtons(shown)).isEqualTo(8);

        // (530, 280) lies inside the next-page button at [482, 270, 100, 20].
        game.type("move 530 280", "click 0", "show");
        shown = game.output();
        assertThat(shown).contains("button \"上一页 (2/2)\" [272, 270, 100, 20]\n", "button \"下一页\" [482, 270, 100, 20] inactive",
                "button \"walk9 (0 KB)\" [277, 60, 300, 20]\n", "button \"Jump (0 KB)\" [277, 85, 300, 20]\n");
        assertThat(fileButtons(shown)).isEqualTo(2);

        // search, case-insensitive: back to page 1 with the one match
        game.type("move 300 40", "click 0", "type jUmP", "move 300 70", "click 0", "move 300 305", "click 0", "show");
        shown = game.output();
        assertThat(shown).contains("找到 1 个录制文件（过滤: jUmP）", "button \"上一页 (1/1)\" [272, 270, 100, 20] inactive\n",
                "button \"Jump (0 KB) [green]\" [277, 60, 300, 20]\n", "已选择: Jump", "checkbox ticked \"录制为MP4视频\"",
                "button \"开始重播\" [272, 325, 100, 20]\n");
        assertThat(fileButtons(shown)).isEqualTo(1);

        // (300, 335) lies inside the start button; with no FFmpeg the replay runs without video,
        // and the screen stays open with a yellow notice.
        game.type("move 300 335", "click 0", "wait 500", "show");
        assertThat(game.output()).contains("发送重播命令: react replay Jump advanced true true false",
                "[chat] 开始重播动作: Jump (位置归正, 视角归正)\n",
                "text \"⚠️ 未找到FFmpeg，视频录制不可用，请先配置FFmpeg路径 | ✅ 重播已启动（无视频）\" at 277, 90 #FFFF55",
                "[show] screen \"选择录制文件\"");

        // Every show prints the held line, so its presence with no screen line means the screen
        // has closed.
        game.type("wait 2500", "show");
        assertThat(game.output()).contains("[show] held").doesNotContain("[show] screen");
    }

    @Test
    void cancelAndEscapeGoBackToTheGame() throws Exception {
        // (420, 335) lies inside the cancel button at x 377 to 477, so only the first show may
        // list the screen.
        game.type("key F10", "wait 100", "show", "move 420 335", "click 0", "show");
        assertThat(game.output()).containsOnlyOnce("[show] screen \"选择录制文件\"").contains("button \"取消\" [377, 325, 100, 20]");

        // F10 reopens the screen and ESCAPE closes it again.
        game.type("key F10", "wait 100", "show", "key ESCAPE", "show");
        assertThat(game.output()).containsOnlyOnce("[show] screen \"选择录制文件\"");
    }
}
