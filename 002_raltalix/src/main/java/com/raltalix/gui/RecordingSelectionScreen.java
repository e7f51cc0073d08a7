/*
 * Shows a paged, searchable list of recording .txt files from the "recordings" directory and lets
 * the user pick one. A replay is started by sending a command string built from the chosen name,
 * with optional MP4 capture and an optional delay before it starts. The replay delay (0–30 s) and
 * the MP4 toggle are read from and written to ConfigManager's static "properties" by reflection,
 * and the FFmpeg path goes through ConfigManager's setters. method_25426 creates every widget, and
 * the update methods return early until it has run. Countdown work runs on a background thread and
 * hands every UI change back through client.execute.
 */
package com.raltalix.gui;

import com.raltalix.React;
import com.raltalix.config.ConfigManager;
import com.raltalix.input.InputReplayer;
import com.raltalix.recorder.VideoRecorder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_4286;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * 录制选择屏幕
 * 提供播放、录制设置管理
 */
@Environment(EnvType.CLIENT)
public class RecordingSelectionScreen extends class_437 {
    
    // 配置参数 - 可以根据需要修改这些值
    private static final int ENTRIES_PER_PAGE = 8;  // 每页显示条目
    /**
     * Relative to the working directory; it is created in the constructor and again before each
     * replay, and MP4 output for recording "x" goes to MEDIA_DIR/x.mp4.
     */
    private static final String MEDIA_DIR = "config/bbs/movies";
    private static final int COMPONENT_SPACING = 5;  // 组件之间的间距
    private static final int SECTION_SPACING = 25;   // 不同区域之间的间距
    
    /**
     * Delay bounds in whole seconds; the slider's 0..1 value is scaled by MAX_DELAY_SECONDS, so
     * 0.5 maps to 15 s.
     */
    private static final int MAX_DELAY_SECONDS = 30;
    private static final int MIN_DELAY_SECONDS = 0;
    /**
     * Keys written into ConfigManager's properties by saveSettings and read back by loadSettings.
     */
    private static final String CONFIG_KEY_REPLAY_DELAY = "replay.delay_seconds";
    private static final String CONFIG_KEY_RECORD_AS_MP4 = "replay.record_as_mp4";
    
    /**
     * Screen shown again when this one closes through method_25419.
     */
    private final class_437 parent;
    /**
     * Holds the filtered list; loadRecordingFiles rebuilds it from disk before each filter, so
     * successive searches never narrow an already filtered list.
     */
    private List<File> recordingFiles = new ArrayList<>();
    /**
     * A fixed set of ENTRIES_PER_PAGE buttons reused on every page; only their labels and
     * field_22763 flags change.
     */
    private List<class_4185> fileButtons = new ArrayList<>();
    private class_342 searchField;
    private class_4185 previousPageButton;
    private class_4185 nextPageButton;
    private class_4185 replayButton;
    private class_4185 cancelButton;
    private class_4286 recordAsMp4Checkbox;
    private class_342 ffmpegPathField;
    

    /**
     * The slider and the text field mirror each other: each change to one rewrites the other and
     * saves.
     */
    private DelaySliderWidget delaySlider;
    private class_342 delayTextField;
    
    // 动作按钮Y坐标
    private int actionButtonY = 0;
    
    /**
     * Zero-based page index, kept within 0..totalPages-1 by applyFilter.
     */
    private int currentPage = 0;
    private String currentFilter = "";
    private File selectedFile = null;
    /**
     * 0 when no file matches, which the page buttons treat as "no pages".
     */
    private int totalPages = 0;
    /**
     * Drawn in method_25394, with its colour chosen by whether it contains ❌, ⚠️ or ⏰.
     */
    private String statusMessage = "";

    // 用于控制FFmpeg不可用日志的输出（3秒只输出一次）
    private long lastFfmpegLogTime = 0;
    /**
     * Throttles only the warning logged by the "test" button, not the status text.
     */
    private static final long FFMPEG_LOG_INTERVAL = 3000; // 3秒（毫秒）
    
    private int replayDelaySeconds = 0;
    private boolean recordAsMp4 = true;
    /**
     * True while a delayed replay is counting down; updateButtons disables the replay button
     * meanwhile so a second countdown can't start.
     */
    private boolean replayCountingDown = false;
    
    /**
     * Loads settings before any widget exists, so method_25426 can seed the slider, text field and
     * checkbox from them.
     */
    public RecordingSelectionScreen(class_437 parent) {
        super(class_2561.method_43470("选择录制文件"));
        this.parent = parent;
        ensureMediaDirectoryExists();
        loadSettings();
    }
    
    /**
     * Inner slider whose text always shows screen.replayDelaySeconds rather than the raw slider
     * value.
     */
    @Environment(EnvType.CLIENT)
    private class DelaySliderWidget extends class_357 {
        private final RecordingSelectionScreen screen;
        
        public DelaySliderWidget(int x, int y, int width, int height, class_2561 text, double value, RecordingSelectionScreen screen) {
            super(x, y, width, height, text, value);
            this.screen = screen;
        }
        
        @Override
        protected void method_25346() {
            this.method_25355(class_2561.method_43470("重播延迟: ").method_10852(class_2561.method_43470(screen.replayDelaySeconds + "秒")));
        }
        
        @Override
        protected void method_25344() {
            // The cast truncates, so 0.99 gives 29 (29.7 rounded down) and only the far right end,
            // 1.0, gives 30.
            screen.replayDelaySeconds = (int) (field_22753 * MAX_DELAY_SECONDS);
            screen.updateDelayTextField();
            method_25346();
            // Saves to disk on every value change the slider reports, not only when the slider is
            // released.
            screen.saveSettings();
        }
        
        /**
         * Sets the value without running method_25344, so the caller's own save is the only one
         * and no feedback loop with the text field starts.
         */
        public void setSliderValue(double value) {
            this.field_22753 = value;
            method_25346();
        }
        
        public double getSliderValue() {
            return this.field_22753;
        }
        
        /**
         * Inverse of the mapping in method_25344: 12 s gives 12/30 = 0.4.
         */
        public void updateSliderFromDelay() {
            this.field_22753 = (double) screen.replayDelaySeconds / MAX_DELAY_SECONDS;
            method_25346();
        }
    }
    
    /**
     * Reads the private static "properties" field of ConfigManager; get(null) works only because
     * the field is static. A missing key falls back to the default, a stored delay is clamped
     * ("45" becomes 30, "-3" becomes 0), and a non-numeric delay throws into the catch, which
     * resets both settings to their defaults. Boolean.parseBoolean yields false for any text other
     * than "true" in any case.
     */
    private void loadSettings() {
        try {
            Field propertiesField = ConfigManager.class.getDeclaredField("properties");
            propertiesField.setAccessible(true);
            Properties properties = (Properties) propertiesField.get(null);
            
            String delayStr = properties.getProperty(CONFIG_KEY_REPLAY_DELAY);
            if (delayStr != null && !delayStr.isEmpty()) {
                replayDelaySeconds = Integer.parseInt(delayStr);
                replayDelaySeconds = Math.max(MIN_DELAY_SECONDS, Math.min(MAX_DELAY_SECONDS, replayDelaySeconds));
            } else {
                replayDelaySeconds = 0;
            }
            
            String recordMp4Str = properties.getProperty(CONFIG_KEY_RECORD_AS_MP4);
            if (recordMp4Str != null && !recordMp4Str.isEmpty()) {
                recordAsMp4 = Boolean.parseBoolean(recordMp4Str);
            } else {
                recordAsMp4 = true;
            }
            
            React.LOGGER.debug("已加载设置: 延迟={}秒, 录制MP4={}", replayDelaySeconds, recordAsMp4);
        } catch (Exception e) {
            React.LOGGER.error("加载设置失败: {}", e.getMessage());
            replayDelaySeconds = 0;
            recordAsMp4 = true;
        }
    }
    
    /**
     * Writes both keys into the shared properties, then persists through ConfigManager.saveConfig;
     * any failure is only logged, and the in-memory values stay as they are.
     */
    private void saveSettings() {
        try {
            Field propertiesField = ConfigManager.class.getDeclaredField("properties");
            propertiesField.setAccessible(true);
            Properties properties = (Properties) propertiesField.get(null);
            
            properties.setProperty(CONFIG_KEY_REPLAY_DELAY, String.valueOf(replayDelaySeconds));
            properties.setProperty(CONFIG_KEY_RECORD_AS_MP4, String.valueOf(recordAsMp4));
            
            ConfigManager.saveConfig();
            
            React.LOGGER.debug("已保存设置: 延迟={}秒, 录制MP4={}", replayDelaySeconds, recordAsMp4);
        } catch (Exception e) {
            React.LOGGER.error("保存设置失败: {}", e.getMessage());
        }
    }
    

    /**
     * Stores the trimmed text, so a path typed with surrounding spaces is saved without them.
     */
    private void saveFfmpegPath() {
        if (ffmpegPathField != null) {
            String path = ffmpegPathField.method_1882().trim();
            ConfigManager.setFfmpegPath(path);
            React.LOGGER.debug("已保存FFmpeg路径: {}", path);
        }
    }
    

    /**
     * A failed mkdirs only logs a warning; later recording attempts still target this directory.
     */
    private void ensureMediaDirectoryExists() {
        File dir = new File(MEDIA_DIR);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                React.LOGGER.warn("创建存储目录失败: " + dir.getAbsolutePath());
            }
        }
    }
    
    @Override
    protected void method_25426() {
        super.method_25426();
        // Runs before fileButtons is cleared and rebuilt below, so the buttons are labelled again
        // by the updateFileButtons call at the end.
        loadRecordingFiles();
        
        int currentY = 20;
        
        // ========== 第一部分：FFmpeg路径配置 ==========
        ffmpegPathField = new class_342(field_22793, field_22789 / 2 - 150, currentY, 220, 20, 
            class_2561.method_43470("FFmpeg路径"));
        String savedPath = ConfigManager.getFfmpegPath();
        ffmpegPathField.method_1852(savedPath != null ? savedPath : "");
        // Saves on every keystroke; saveFfmpegPath then stores the trimmed field text, so the
        // stored path ends up trimmed.
        ffmpegPathField.method_1863(text -> {
            ConfigManager.setFfmpegPath(text);
            saveFfmpegPath();
            statusMessage = "FFmpeg路径已保存";
        });
        // Added with method_25429 rather than method_37063; method_25394 draws the three text
        // fields itself.
        method_25429(ffmpegPathField);
        
        // Runs the same process check as startReplay; the log warning is limited to once per 3 s,
        // while the status text updates on every press.
        class_4185 testFfmpegButton = class_4185.method_46430(class_2561.method_43470("测试"), btn -> {
            boolean available = isFFmpegAvailable();
            if (!available) {
                long now = System.currentTimeMillis();
                if (now - lastFfmpegLogTime > FFMPEG_LOG_INTERVAL) {
                    React.LOGGER.warn("FFmpeg不可用: 系统找不到指定的文件，请检查路径是否正确");
                    lastFfmpegLogTime = now;
                }
            }
            statusMessage = available ? 
                "✅ FFmpeg可用" : 
                "❌ FFmpeg不可用，请检查路径";
        }).method_46434(field_22789 / 2 + 70, currentY, 80, 20).method_46431();
        method_37063(testFfmpegButton);
        
        currentY += 35;
        
        // ========== 第二部分：文件搜索和选择 ==========
        searchField = new class_342(field_22793, field_22789 / 2 - 150, currentY, 300, 20, 
            class_2561.method_43470("搜索录制文件"));
        searchField.method_1863(this::onSearchTextChanged);
        method_25429(searchField);
        
        // The 45-px gap leaves room for the status message, which method_25394 draws at the search
        // field's y + 30.
        currentY += 45;
        
        int fileListStartY = currentY;
        int buttonHeight = 20;
        int buttonSpacing = 4;
        
        fileButtons.clear();
        for (int i = 0; i < ENTRIES_PER_PAGE; i++) {
            final int index = i;
            // Each button captures its slot index; onFileSelected adds currentPage *
            // ENTRIES_PER_PAGE to find the file.
            class_4185 fileButton = class_4185.method_46430(class_2561.method_43470(""), btn -> onFileSelected(index))
                .method_46434(field_22789 / 2 - 150, fileListStartY + i * (buttonHeight + buttonSpacing), 300, buttonHeight)
                .method_46431();
            fileButtons.add(fileButton);
            method_37063(fileButton);
        }
        
        // With the starting values: the search field sits at 20 + 35 = 55, the list starts at 100,
        // and 8 rows of 24 px plus 5 put the page buttons at y 297.
        currentY = fileListStartY + (buttonHeight + buttonSpacing) * ENTRIES_PER_PAGE + COMPONENT_SPACING;
        
        int pageButtonY = currentY;
        previousPageButton = class_4185.method_46430(class_2561.method_43470("上一页"), btn -> previousPage())
            .method_46434(field_22789 / 2 - 155, pageButtonY, 100, 20)
            .method_46431();
        
        nextPageButton = class_4185.method_46430(class_2561.method_43470("下一页"), btn -> nextPage())
            .method_46434(field_22789 / 2 + 55, pageButtonY, 100, 20)
            .method_46431();
        
        method_37063(previousPageButton);
        method_37063(nextPageButton);
        
        // 297 + 20 + 25 = 342 for the delay row; the checkbox then sits at 367 and the action
        // buttons at 389.
        currentY = pageButtonY + 20 + SECTION_SPACING;
        
        // ========== 第三部分：播放延迟设置 ==========
        int delayY = currentY;
        
        delaySlider = new DelaySliderWidget(field_22789 / 2 - 150, delayY, 220, 20,
            class_2561.method_43470("重播延迟: ").method_10852(class_2561.method_43470(replayDelaySeconds + "秒")),
            (double) replayDelaySeconds / MAX_DELAY_SECONDS, this);
        method_37063(delaySlider);
        
        delayTextField = new class_342(field_22793, field_22789 / 2 + 70, delayY, 80, 20,
            class_2561.method_43470("延迟秒数"));
        delayTextField.method_1852(String.valueOf(replayDelaySeconds));
        // Any text that doesn't parse (including an emptied field) or lies outside 0–30 is
        // replaced with the current delay, so "45" reverts to the previous value and the field
        // can't stay blank.
        delayTextField.method_1863(text -> {
            try {
                int delay = Integer.parseInt(text);
                if (delay >= MIN_DELAY_SECONDS && delay <= MAX_DELAY_SECONDS) {
                    replayDelaySeconds = delay;
                    delaySlider.setSliderValue((double) replayDelaySeconds / MAX_DELAY_SECONDS);
                    saveSettings();
                } else {
                    delayTextField.method_1852(String.valueOf(replayDelaySeconds));
                }
            } catch (NumberFormatException e) {
                delayTextField.method_1852(String.valueOf(replayDelaySeconds));
            }
        });
        method_25429(delayTextField);
        
        currentY = delayY + SECTION_SPACING;
        
        // ========== 第四部分：视频录制选项 ==========
        int checkboxY = currentY;
        
        // If building the checkbox throws, a placeholder button takes its place and only sets a
        // status message when pressed.
        try {
            // 尝试创建复选框
            recordAsMp4Checkbox = class_4286.method_54787(class_2561.method_43470("录制为MP4视频"), field_22793)
                .method_54789(field_22789 / 2 - 145, checkboxY)
                .method_54794(recordAsMp4)
                .method_54788();
            
            recordAsMp4Checkbox.field_22763 = true;
            
            // 使用反射设置变化监听器，兼容不同版本的API
            try {
                // 尝试使用setChanged方法
                Method setChangedMethod = class_4286.class.getMethod("setChanged", Consumer.class);
                setChangedMethod.invoke(recordAsMp4Checkbox, (Consumer<Boolean>) checked -> {
                    recordAsMp4 = checked;
                    saveSettings();
                });
            } catch (NoSuchMethodException e1) {
                // 如果setChanged方法不存在，尝试使用onChange
                try {
                    Method onChangeMethod = class_4286.class.getMethod("onChange", Consumer.class);
                    onChangeMethod.invoke(recordAsMp4Checkbox, (Consumer<Boolean>) checked -> {
                        recordAsMp4 = checked;
                        saveSettings();
                    });
                } catch (NoSuchMethodException e2) {
                    // 如果都不存在，就使用轮询方式（在tick中）
                    React.LOGGER.warn("无法设置复选框变化监听器，将使用轮询方式");
                }
            }
            
            method_37063(recordAsMp4Checkbox);
            
        } catch (Exception e) {
            // 如果复选框创建失败，显示一个提示按钮
            React.LOGGER.error("创建复选框失败: {}", e.getMessage());
            
            class_4185 videoButton = class_4185.method_46430(
                class_2561.method_43470("🎥 录制视频"), 
                btn -> statusMessage = "视频录制功能暂不可用")
                .method_46434(field_22789 / 2 - 145, checkboxY, 150, 20)
                .method_46431();
            method_37063(videoButton);
        }
        
        // 367 + 22 = 389; actionButtonY also anchors the selection and FFmpeg lines drawn under
        // these buttons.
        currentY = checkboxY + 22;
        
        actionButtonY = currentY;
        // 添加两个按钮
        replayButton = class_4185.method_46430(class_2561.method_43470("开始重播"), btn -> startReplay())
            .method_46434(field_22789 / 2 - 155, actionButtonY, 100, 20)
            .method_46431();
        
        // Same path as Escape: settings are saved and the parent screen is shown.
        cancelButton = class_4185.method_46430(class_2561.method_43470("取消"), btn -> method_25419())
            .method_46434(field_22789 / 2 - 50, actionButtonY, 100, 20)
            .method_46431();
        
        method_37063(replayButton);
        method_37063(cancelButton);
        
        // Labels the rebuilt list and sets page and replay button states now that every widget
        // exists.
        updateFileButtons();
        updateButtons();
    }
    
    private void updateDelayTextField() {
        if (delayTextField != null) {
            delayTextField.method_1852(String.valueOf(replayDelaySeconds));
        }
    }
    
    /**
     * Reads only names ending in ".txt" from the relative "recordings" directory, sorted newest
     * first by lastModified. A missing directory or a failed listing leaves the list empty.
     */
    private void loadRecordingFiles() {
        File recordingsDir = new File("recordings");
        recordingFiles.clear();
        
        if (recordingsDir.exists() && recordingsDir.isDirectory()) {
            File[] files = recordingsDir.listFiles((dir, name) -> name.endsWith(".txt"));
            if (files != null) {
                Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
                recordingFiles.addAll(Arrays.asList(files));
            }
        }
        
        applyFilter();
    }
    
    private void applyFilter() {
        List<File> filteredFiles = new ArrayList<>();
        // ".*" around the quoted text makes this a case-insensitive substring test: filter "Run"
        // matches "my_run_1", and regex characters typed by the user match literally.
        Pattern pattern = currentFilter.isEmpty() ? null : Pattern.compile(".*" + Pattern.quote(currentFilter.toLowerCase()) + ".*");
        
        for (File file : recordingFiles) {
            // replace removes every ".txt" in the name, not just the suffix, so "a.txt.b.txt" is
            // matched as "a.b".
            String fileName = file.getName().replace(".txt", "");
            if (pattern == null || pattern.matcher(fileName.toLowerCase()).matches()) {
                filteredFiles.add(file);
            }
        }
        
        recordingFiles = filteredFiles;
        // e.g. 17 files give ceil(17 / 8) = 3 pages, and 0 files give 0.
        totalPages = (int) Math.ceil((double) recordingFiles.size() / ENTRIES_PER_PAGE);
        // Pulls the page back into range after the list shrinks; with 0 pages it becomes 0.
        currentPage = Math.min(currentPage, Math.max(0, totalPages - 1));
        
        if (fileButtons != null) {
            updateFileButtons();
        }
    }
    
    /**
     * Page slots beyond the list are blanked and disabled. Names longer than 35 characters are cut
     * to 32 plus "...". The size uses integer division, so a file under 1024 bytes shows "0 KB".
     * The selected file gets a styled copy of its label.
     */
    private void updateFileButtons() {
        if (fileButtons == null || fileButtons.isEmpty()) {
            return;
        }
        
        int startIndex = currentPage * ENTRIES_PER_PAGE;
        for (int i = 0; i < ENTRIES_PER_PAGE; i++) {
            class_4185 button = fileButtons.get(i);
            int fileIndex = startIndex + i;
            if (fileIndex < recordingFiles.size()) {
                File file = recordingFiles.get(fileIndex);
                String fileName = file.getName().replace(".txt", "");
                String displayName = fileName;
                if (displayName.length() > 35) {
                    displayName = displayName.substring(0, 32) + "...";
                }
                
                long fileSizeKB = file.length() / 1024;
                displayName += " (" + fileSizeKB + " KB)";
                
                class_2561 buttonText = class_2561.method_43470(displayName);
                // File.equals compares paths, so the highlight survives the reload done on every
                // search.
                if (file.equals(selectedFile)) {
                    buttonText = buttonText.method_27661().method_27692(class_124.field_1060);
                }
                button.method_25355(buttonText);
                button.field_22763 = true;
            } else {
                button.method_25355(class_2561.method_43470(""));
                button.field_22763 = false;
            }
        }
        
        updateButtons();
    }
    
    /**
     * Returns until method_25426 has created the buttons. The page indicator lives on the
     * previous-page label, e.g. "上一页 (2/3)".
     */
    private void updateButtons() {
        if (previousPageButton == null || nextPageButton == null || replayButton == null) {
            return;
        }
        
        previousPageButton.field_22763 = currentPage > 0;
        // The totalPages > 0 check keeps the button off for an empty list, where totalPages - 1
        // would be -1.
        nextPageButton.field_22763 = totalPages > 0 && currentPage < totalPages - 1;
        replayButton.field_22763 = selectedFile != null && !replayCountingDown;
        
        String pageTextPrefix = "上一页";
        if (totalPages > 0) {
            pageTextPrefix += String.format(" (%d/%d)", currentPage + 1, totalPages);
        }
        
        previousPageButton.method_25355(class_2561.method_43470(pageTextPrefix));
        nextPageButton.method_25355(class_2561.method_43470("下一页"));
    }
    
    /**
     * Reloads from disk so each search starts from the full list, and goes back to the first page.
     */
    private void onSearchTextChanged(String text) {
        currentFilter = text;
        currentPage = 0;
        loadRecordingFiles();
    }
    
    private void onFileSelected(int buttonIndex) {
        int fileIndex = currentPage * ENTRIES_PER_PAGE + buttonIndex;
        // Guards slots left over from a shorter page, which carry no file.
        if (fileIndex < recordingFiles.size()) {
            selectedFile = recordingFiles.get(fileIndex);
            updateFileButtons();
        }
    }
    
    private void previousPage() {
        if (currentPage > 0) {
            currentPage--;
            updateFileButtons();
        }
    }
    
    private void nextPage() {
        if (currentPage < totalPages - 1) {
            currentPage++;
            updateFileButtons();
        }
    }
    
    /**
     * Runs the configured path with "-version" and waits up to 2 s. The result is true only if the
     * process exits in time with code 0. Short-circuiting skips exitValue when the wait times out,
     * since the process hasn't ended then. Start failures such as a missing file return false, and
     * finally destroys the process in every case. method_25394 calls this on every frame.
     */
    private boolean isFFmpegAvailable() {
        String path = ConfigManager.getFfmpegPath();
        if (path == null || path.trim().isEmpty()) {
            return false;
        }
        Process process = null;
        try {
            process = new ProcessBuilder(path, "-version").start();
            return process.waitFor(2, TimeUnit.SECONDS) && process.exitValue() == 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
    
    /**
     * Order matters: any earlier recording request is cleared, FFmpeg is checked, recording
     * starts, and only then is the command sent. A failed check or a recording IOException returns
     * before the command, so no replay runs without the video that was asked for.
     */
    private void startReplay() {
        if (selectedFile == null) {
            return;
        }
        
        String fileName = selectedFile.getName().replace(".txt", "");
        // Local copy of the flag, so the countdown thread reports the value chosen at click time
        // even if the checkbox changes meanwhile.
        boolean recordAsMp4 = this.recordAsMp4;
        
        // 重置状态消息
        statusMessage = "";
        
        ensureMediaDirectoryExists();
        
        class_310 client = class_310.method_1551();
        
        // 清除之前的录制请求
        VideoRecorder.clearRecordingRequest();
        
        // 如果需要录制MP4，直接开始录制
        if (recordAsMp4) {
            // 首先检查FFmpeg是否可用
            boolean ffmpegAvailable = isFFmpegAvailable();
            if (!ffmpegAvailable) {
                statusMessage = "❌ 未找到FFmpeg，视频录制不可用，请先配置路径";
                return; // 不继续执行后续重播命令
            }
            
            try {
                // Recording "test.txt" is written to the absolute path of
                // config/bbs/movies/test.mp4.
                String videoPath = new File(MEDIA_DIR, fileName + ".mp4").getAbsolutePath();
                VideoRecorder.startRecording(videoPath);
                statusMessage = "✅ 视频录制已启动: " + new File(videoPath).getName();
            } catch (IOException e) {
                statusMessage = "❌ 视频录制启动失败: " + e.getMessage();
                React.LOGGER.error("视频录制异常", e);
                return; // 录制失败则不继续执行后续重播命令
            }
        }
        
        // 执行重播命令
        String replayCmd = String.format("react replay %s advanced %s %s %s", 
            fileName, 
            InputReplayer.getResetPositionOnReplay(),
            InputReplayer.getResetViewOnReplay(),
            recordAsMp4);
        
        React.LOGGER.info("发送重播命令: {}", replayCmd);
        React.LOGGER.info("重播将在 {} 秒后开始", replayDelaySeconds);
        
        // The command is sent through client.field_1724.field_3944, so a null field_1724 makes the
        // method report that the player is missing.
        if (client != null && client.field_1724 != null) {
            // 如果有延迟，在后台线程中倒计时
            if (replayDelaySeconds > 0) {
                // Countdown example with a 3 s delay: the status reads 3 at once, then 2, 1 and 0
                // one second apart. After a further 500 ms the command goes out, about 3.5 s after
                // the click. Every status and command change is posted through client.execute
                // rather than set from this thread. finally always clears replayCountingDown and
                // refreshes the buttons, including after an interrupt.
                statusMessage = String.format("⏰ 重播将在 %d 秒后开始...", replayDelaySeconds);
                replayCountingDown = true;
                updateButtons();
                // 在后台线程中执行延迟
                new Thread(() -> {
                    try {
                        int remaining = replayDelaySeconds;
                        while (remaining > 0) {
                            Thread.sleep(1000);
                            remaining--;
                            final int finalRemaining = remaining;
                            if (client != null) {
                                client.execute(() -> {
                                    statusMessage = String.format("⏰ 重播将在 %d 秒后开始...", finalRemaining);
                                });
                            }
                        }
                        Thread.sleep(500);
                        if (client != null && client.field_1724 != null) {
                            client.execute(() -> client.field_1724.field_3944.method_45730(replayCmd));
                            if (recordAsMp4) {
                                client.execute(() -> {
                                    statusMessage = "✅ 重播已启动（含视频）";
                                });
                            } else {
                                client.execute(() -> {
                                    statusMessage = "✅ 重播已启动（无视频）";
                                });
                            }
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        client.execute(() -> {
                            statusMessage = "❌ 重播被中断";
                        });
                    } finally {
                        client.execute(() -> {
                            replayCountingDown = false;
                            updateButtons();
                        });
                    }
                }).start();
            } else {
                // 没有延迟，直接发送命令
                client.field_1724.field_3944.method_45730(replayCmd);
                if (recordAsMp4) {
                    // With MP4 on, statusMessage already holds the "recording started" text, so
                    // the replay notice is appended after a " | " separator.
                    statusMessage = statusMessage + " | ✅ 重播已启动（含视频）";
                } else {
                    statusMessage = statusMessage.isEmpty() ? "✅ 重播已启动（无视频）" : statusMessage + " | ✅ 重播已启动（无视频）";
                }
            }
            
            // 只有在没有延迟时才关闭界面
            if (replayDelaySeconds == 0) {
                new Thread(() -> {
                    try {
                        Thread.sleep(1500);
                        if (client != null) {
                            client.execute(() -> {
                                if (client.field_1755 == this) {
                                    method_25419();
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }).start();
            }
        } else {
            // Clears the recording request made above when no command could be sent.
            statusMessage = "❌ 重播命令发送失败（玩家不存在）";
            if (recordAsMp4) {
                VideoRecorder.clearRecordingRequest();
            }
        }
    }
    
    @Override
    public void method_25419() {
        saveSettings();
        saveFfmpegPath();
        React.LOGGER.debug("已保存所有设置并关闭界面");
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        renderBackgroundCompatible(context, mouseX, mouseY, delta);
        
        int currentY = 10;
        
        // 标题
        context.method_27534(this.field_22793, this.field_22785, field_22789 / 2, currentY, 0xFFFFFF);
        
        // 标签 - FFmpeg路径
        int ffmpegLabelX = field_22789 / 2 - 150;
        int ffmpegLabelY = 5;
        context.method_25303(this.field_22793, "FFmpeg路径配置:", ffmpegLabelX, ffmpegLabelY, 0xFFFFFF);
        
        // 标签 - 搜索
        int searchLabelX = field_22789 / 2 - 150;
        // Each label sits 15 px above its widget, read from the widget's y so it follows the
        // layout in method_25426.
        int searchLabelY = searchField.method_46427() - 15;
        context.method_25303(this.field_22793, "搜索录制文件:", searchLabelX, searchLabelY, 0xFFFFFF);
        
        // 标签 - 延迟
        int delayLabelX = field_22789 / 2 - 150;
        int delayLabelY = delaySlider.method_46427() - 15;
        context.method_25303(this.field_22793, "重播开始延迟:", delayLabelX, delayLabelY, 0xFFFFFF);
        
        int messageY = searchField.method_46427() + 30;
        
        if (!statusMessage.isEmpty()) {
            // Colour is picked by the first marker found in this order: ❌, then ⚠️, then ⏰; any
            // other message uses the last colour.
            int textColor = statusMessage.contains("❌") ? 0xFF5555 : 
                          statusMessage.contains("⚠️") ? 0xFFFF55 : 
                          statusMessage.contains("⏰") ? 0x55FFFF : 0x55FF55;
            context.method_25303(this.field_22793, statusMessage, field_22789 / 2 - 150, messageY, textColor);
            messageY += 18;
        }
        
        if (searchField != null) {
            searchField.method_25394(context, mouseX, mouseY, delta);
        }
        
        if (ffmpegPathField != null) {
            ffmpegPathField.method_25394(context, mouseX, mouseY, delta);
        }
        
        if (delayTextField != null) {
            delayTextField.method_25394(context, mouseX, mouseY, delta);
        }
        
        super.method_25394(context, mouseX, mouseY, delta);
        
        // 状态提示信息 - 在按钮下方
        int statusY = actionButtonY + 25;
        
        if (selectedFile != null) {
            String selectedInfo = "已选择: " + selectedFile.getName().replace(".txt", "");
            context.method_25303(this.field_22793, selectedInfo, field_22789 / 2 - 150, statusY, 0x55FF55);
            statusY += 16;
        }
        
        // Runs the process check from isFFmpegAvailable each frame, so the line follows changes to
        // the configured path without a button press.
        boolean ffmpegAvailable = isFFmpegAvailable();
        String ffmpegStatus = "FFmpeg状态: " + (ffmpegAvailable ? "可用" : "需配置");
        context.method_25303(this.field_22793, ffmpegStatus, field_22789 / 2 - 150, statusY, 
            ffmpegAvailable ? 0x55FF55 : 0xFFFF55);
    }
    
    /**
     * Tries renderBackground with four parameters, then with only the context, by reflection on
     * class_437. If both lookups or calls throw, it fills the whole screen with method_25296 and
     * two fixed colours.
     */
    private void renderBackgroundCompatible(class_332 context, int mouseX, int mouseY, float delta) {
        try {
            Method renderBackgroundMethod = class_437.class.getDeclaredMethod("renderBackground", 
                class_332.class, int.class, int.class, float.class);
            renderBackgroundMethod.invoke(this, context, mouseX, mouseY, delta);
        } catch (Exception e) {
            try {
                Method oldRenderBackgroundMethod = class_437.class.getDeclaredMethod("renderBackground", class_332.class);
                oldRenderBackgroundMethod.invoke(this, context);
            } catch (Exception e2) {
                // 如果都不行，使用简单的背景
                context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
            }
        }
    }
    
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape closes with saving before any text field sees the key; other keys go to the
        // search, FFmpeg and delay fields in that order, and the first to accept one stops the
        // chain.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        
        if ((searchField != null && searchField.method_25404(keyCode, scanCode, modifiers)) ||
            (ffmpegPathField != null && ffmpegPathField.method_25404(keyCode, scanCode, modifiers)) ||
            (delayTextField != null && delayTextField.method_25404(keyCode, scanCode, modifiers))) {
            return true;
        }
        
        return super.method_25404(keyCode, scanCode, modifiers);
    }
    
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (searchField != null) {
            searchField.method_25402(mouseX, mouseY, button);
        }
        if (ffmpegPathField != null) {
            ffmpegPathField.method_25402(mouseX, mouseY, button);
        }
        if (delayTextField != null) {
            delayTextField.method_25402(mouseX, mouseY, button);
        }
        return super.method_25402(mouseX, mouseY, button);
    }
    
    @Override
    public void method_25393() {
        super.method_25393();
        
        // 轮询方式检查复选框状态
        if (recordAsMp4Checkbox != null) {
            boolean currentState = recordAsMp4Checkbox.method_20372();
            if (currentState != recordAsMp4) {
                recordAsMp4 = currentState;
                saveSettings();
            }
        }

    }
}
