/*
 * Runs on the client: it initializes the replayer, registers listeners and three key bindings (P,
 * F7, F10), then polls them at the end of each client tick. P flips whether chat prompts appear,
 * F7 starts or stops an input recording by sending /react record or /react stop as chat commands,
 * and F10 opens the recording selection screen. The prompt flag is shared between the tick handler
 * and the two message helpers, which check it before sending any chat text.
 */
package com.raltalix;

import com.raltalix.gui.RecordingSelectionScreen;
import com.raltalix.input.InputManager;
import com.raltalix.input.InputReplayer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class ReactClient implements ClientModInitializer {
    
    private static class_304 toggleKeyPressPromptKey;
    private static class_304 toggleRecordingKey;
    private static class_304 openRecordingSelectorKey;

    /**
     * Starts true and is read by sendKeyPressMessage, so it gates every chat message this class
     * sends but none of the log lines.
     */
    private static boolean keyPressPromptEnabled = true; 
    
    @Override
    public void onInitializeClient() {
        InputReplayer.initialize();
        InputManager.registerListeners();

        toggleKeyPressPromptKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.react.toggle_key_prompt",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_P,
            "category.react.input"
        ));
        
        toggleRecordingKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.react.toggle_recording",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_F7, 
            "category.react.input"
        ));

        openRecordingSelectorKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.react.open_recording_selector",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_F10,
            "category.react.input"
        ));

        
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            
            while (toggleKeyPressPromptKey.method_1436()) {
                // The flag is flipped before the message is sent, so turning prompts off shows no
                // chat line while turning them on does; an even number of presses handled in one
                // tick leaves it unchanged.
                keyPressPromptEnabled = !keyPressPromptEnabled;
                sendKeyPressMessage(client, "§6[React] 按键提示: " + 
                    (keyPressPromptEnabled ? "§a开启" : "§c关闭"));
                React.LOGGER.info("按键提示状态: {}", keyPressPromptEnabled ? "开启" : "关闭");
            }

            while (toggleRecordingKey.method_1436()) {
                
                // While a replay runs, each press is skipped, so F7 neither starts nor stops
                // recording.
                if (InputReplayer.isReplaying()) {
                    continue; // 重播时不要录制
                }
                
                // Sending the command string reuses the /react stop and /react record handlers in
                // ReactCommands, with their feedback, instead of calling InputManager directly.
                if (InputManager.isRecording()) {
                    // 如果正在录制，先停止
                    executeCommand(client, "react stop");
                } else {
                    // 如果没在录制，开始录制
                    // 生成当前时间作为文件名
                    java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("MMdd_HHmmss");
                    // The name has one-second resolution, so two recordings started within the
                    // same second get the same name.
                    String timestamp = sdf.format(new java.util.Date());
                    String filename = "rec_" + timestamp; // 例如 rec_0123_183000
                    
                    executeCommand(client, "react record " + filename);
                }
            }

            while (openRecordingSelectorKey.method_1436()) {
                // Both checks must pass; otherwise the press is dropped without feedback.
                if (client != null && client.field_1724 != null) {
                    client.method_1507(new RecordingSelectionScreen(client.field_1755));
                }
            }
        });
    }
    
    private static void executeCommand(class_310 client, String command) {
        if (client.field_1724 != null) {
            // The command is passed without a leading slash; the slash only appears in the log and
            // chat text.
            client.field_1724.field_3944.method_45730(command);
            React.LOGGER.info("执行指令: /{}", command);
            sendKeyPressMessage(client, "§a[React] 执行指令: /" + command);
        }
    }

    private static void sendKeyPressMessage(class_310 client, String message) {
        if (keyPressPromptEnabled && client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470(message), false);
        }
    }
    
    /**
     * 查找最新的录制文件名
     * @return 最新录制文件的名称（不含扩展名），如果没有则返回null
     */
    private static String findLatestRecording() {
        // The recordings folder is resolved against the working directory; a missing folder, no
        // .txt files, a null listing or any exception all end in null.
        try {
            java.io.File recordingsDir = new java.io.File("recordings");
            if (!recordingsDir.exists()) {
                return null;
            }
            
            java.io.File[] files = recordingsDir.listFiles((dir, name) -> name.endsWith(".txt"));
            if (files == null || files.length == 0) {
                return null;
            }
            
            // 按修改时间排序，找到最新的
            java.util.Arrays.sort(files, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
            
            // The files were sorted newest first by comparing f2 to f1, so a time of 200 precedes
            // 100; replace strips every ".txt" in the name, so "a.txt.txt" becomes "a".
            String latestFile = files[0].getName().replace(".txt", "");
            React.LOGGER.info("找到最新录制文件: {}", latestFile);
            return latestFile;
            
        } catch (Exception e) {
            React.LOGGER.error("查找最新录制文件失败", e);
            return null;
        }
    }
}
