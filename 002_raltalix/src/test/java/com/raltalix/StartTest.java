/*
 * Starts the client, runs one mod command, and checks the start-up log, the command's chat reply
 * and the mod's three key bindings among the client's bindings.
 */
package com.raltalix;

import static org.assertj.core.api.Assertions.assertThat;

import host.Launcher;
import java.util.Arrays;
import net.minecraft.class_304;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/** B1: the loader starts the mod. */
class StartTest {
    @Test
    void initialisesCommandsInputSystemAndKeys() throws Exception {
        Launcher game = Launcher.start();
        // Its chat reply lands in the same output as the start-up log, because nothing has read
        // the output yet.
        game.type("/react ffmpeg-status");

        assertThat(game.output()).contains("React指令已注册", "输入监听器注册成功", "降级为兼容模式",
                "原生输入支持: ❌", "React mod 初始化完成!", "[chat] 🔧 FFmpeg");
        assertThat(Arrays.stream(class_310.method_1551().field_1690.field_1839).map(class_304::method_1431))
                .contains("key.react.toggle_key_prompt", "key.react.toggle_recording", "key.react.open_recording_selector");
    }
}
