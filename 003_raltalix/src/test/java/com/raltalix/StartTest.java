/*
 * Starts the client and checks its start-up log, then opens the 003 recording screen with F10 and
 * checks for a search field, the storage folder and an unticked MP4 box, with no FFmpeg path field
 * or delay slider.
 */
package com.raltalix;

import static org.assertj.core.api.Assertions.assertThat;

import host.Launcher;
import org.junit.jupiter.api.Test;

/** T1: the loader starts edition 003 and F10 opens 003's recording screen. */
class StartTest {
    @Test
    void initialisesInCompatibleModeAndF10OpensThe003Screen() throws Exception {
        Launcher game = Launcher.start();
        assertThat(game.output()).contains("React指令已注册", "输入监听器注册成功", "降级为兼容模式",
                "原生输入支持: ❌", "原生鼠标支持: ❌", "React mod 初始化完成!");

        game.type("key F10", "wait 100", "show");

        assertThat(game.output()).contains("[show] screen \"选择录制文件\"", "搜索录制文件:", "存储目录: ",
                "checkbox unticked \"录制为MP4视频\"").doesNotContain("FFmpeg路径", "重播延迟");
    }
}
