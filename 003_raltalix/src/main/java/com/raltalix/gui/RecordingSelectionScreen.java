/*
 * Lists the .txt recordings in the relative recordings directory, newest first and eight per page,
 * and lets the user filter them by name, pick one and start its replay, optionally asking
 * VideoRecorder to write an MP4 into config/bbs/movies. Initialisation builds a fixed set of
 * widgets once. Every later state change (search text, page or selection) goes through applyFilter
 * and updateFileButtons, which relabel the eight reusable file buttons and then call updateButtons
 * to set the paging and replay flags. startReplay checks FFmpeg, sets up the recording request,
 * sends a "react replay" command string through client.field_1724.field_3944 and closes the screen
 * after a delay.
 */
package com.raltalix.gui;

import com.raltalix.React;
import com.raltalix.config.ConfigManager;
import com.raltalix.input.InputReplayer;
import com.raltalix.recorder.VideoRecorder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_4286;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * 录制文件选择界面
 */
@Environment(EnvType.CLIENT)
public class RecordingSelectionScreen extends class_437 {
    /**
     * Number of file buttons built at initialisation and the page size used in every index
     * calculation: page p shows list entries p*8 through p*8+7.
     */
    private static final int ENTRIES_PER_PAGE = 8;
    /**
     * Relative path, so it resolves against the process working directory; MP4 outputs are named
     * after the recording inside it.
     */
    private static final String MEDIA_DIR = "config/bbs/movies";

    private final class_437 parent;
    /**
     * After applyFilter this holds only the matching files; loadRecordingFiles re-reads the
     * directory before each filtering, so an earlier filter never narrows a later one.
     */
    private List<File> recordingFiles = new ArrayList<>();
    /**
     * Filled at initialisation with exactly ENTRIES_PER_PAGE buttons; paging only changes their
     * labels and field_22763 flags, never the list itself.
     */
    private List<class_4185> fileButtons = new ArrayList<>();

    // GUI组件
    private class_342 searchField;
    private class_4185 previousPageButton;
    private class_4185 nextPageButton;
    private class_4185 replayButton;
    private class_4185 cancelButton;
    /**
     * Stays null when reflection finds no usable constructor; every reader checks for null, and a
     * null checkbox counts as no video requested.
     */
    private class_4286 recordAsMp4Checkbox;

    // 布局变量
    private int actionButtonY = 0;

    // 状态变量
    private int currentPage = 0;
    /**
     * Raw search text; matching lower-cases both it and the file name, so the search ignores case.
     */
    private String currentFilter = "";
    /**
     * Compared by File equality across pages and searches; it is not cleared when a new filter
     * hides it.
     */
    private File selectedFile = null;
    /**
     * Zero when no file matches, which updateButtons treats as no page label and next disabled.
     */
    private int totalPages = 0;
    /**
     * Built up in startReplay and coloured in render by the marker characters it contains.
     */
    private String statusMessage = "";

    public RecordingSelectionScreen(class_437 parent) {
        super(class_2561.method_43470("选择录制文件"));
        this.parent = parent;
        ensureMediaDirectoryExists();
    }

    /**
     * A failed mkdirs is only logged; the screen still opens, and startReplay calls this again
     * before recording.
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

        // 加载录制文件列表
        loadRecordingFiles();

        // 创建搜索框
        searchField = new class_342(this.field_22793, this.field_22789 / 2 - 150, 30, 300, 20,
                class_2561.method_43470("搜索"));
        // The callback reloads from disk and refilters on every edit, resetting to the first page.
        searchField.method_1863(this::onSearchTextChanged);
        // Registered with method_25429 rather than method_37063 like the other widgets; render,
        // method_25404 and method_25402 each pass calls to it directly.
        this.method_25429(searchField);

        // 文件列表按钮
        int fileListStartY = 60;
        int buttonHeight = 20;
        int buttonSpacing = 5;

        // Initialisation may run more than once on the same instance; without this clear,
        // fileButtons.get(i) would return the earlier buttons instead of the ones just added.
        fileButtons.clear();
        for (int i = 0; i < ENTRIES_PER_PAGE; i++) {
            // Copied into a final local so each lambda keeps its own slot number; rows step by 25
            // pixels from y 60, so slot 0 sits at 60 and slot 7 at 235.
            final int index = i;
            class_4185 button = class_4185.method_46430(
                            class_2561.method_43470(""),
                            btn -> onFileSelected(index)
                    )
                    .method_46434(this.field_22789 / 2 - 150,
                            fileListStartY + i * (buttonHeight + buttonSpacing),
                            300, buttonHeight)
                    .method_46431();
            fileButtons.add(button);
            this.method_37063(button);
        }

        // 分页按钮
        int pageButtonY = fileListStartY + (buttonHeight + buttonSpacing) * ENTRIES_PER_PAGE + 10;
        // The paging row sits below the list at 60 + 25*8 + 10 = 270, the checkbox follows at 295
        // and the action buttons at 325.
        previousPageButton = class_4185.method_46430(
                        class_2561.method_43470("上一页"),
                        btn -> previousPage()
                )
                .method_46434(this.field_22789 / 2 - 155, pageButtonY, 100, 20)
                .method_46431();

        nextPageButton = class_4185.method_46430(
                        class_2561.method_43470("下一页"),
                        btn -> nextPage()
                )
                .method_46434(this.field_22789 / 2 + 55, pageButtonY, 100, 20)
                .method_46431();

        this.method_37063(previousPageButton);
        this.method_37063(nextPageButton);

        // 位置设置
        int checkboxY = pageButtonY + 25;
        actionButtonY = checkboxY + 30;

        // 使用反射创建 CheckboxWidget
        recordAsMp4Checkbox = createCheckboxWithReflection(
                this.field_22789 / 2 - 150,
                checkboxY,
                150,
                20,
                class_2561.method_43470("录制为MP4视频"),
                false,
                true
        );

        if (recordAsMp4Checkbox != null) {
            recordAsMp4Checkbox.field_22763 = true;
            this.method_37063(recordAsMp4Checkbox);
        } else {
            React.LOGGER.error("无法创建视频录制复选框，视频录制功能将不可用");
        }

        // 重播和取消按钮
        replayButton = class_4185.method_46430(
                        class_2561.method_43470("开始重播"),
                        btn -> startReplay()
                )
                .method_46434(this.field_22789 / 2 - 155, actionButtonY, 100, 20)
                .method_46431();

        cancelButton = class_4185.method_46430(
                        class_2561.method_43470("取消"),
                        btn -> this.method_25419()
                )
                .method_46434(this.field_22789 / 2 - 50, actionButtonY, 100, 20)
                .method_46431();

        this.method_37063(replayButton);
        this.method_37063(cancelButton);

        // Labels are set only after every widget exists; during the loadRecordingFiles call above
        // fileButtons was still empty, so updateFileButtons returned early there.
        updateFileButtons();
        updateButtons();
    }

    /**
     * 使用反射创建 CheckboxWidget，兼容不同的构造方法签名
     */
    private class_4286 createCheckboxWithReflection(int x, int y, int width, int height,
                                                    class_2561 message, boolean checked, boolean showMessage) {
        try {
            // 尝试不同的构造方法
            React.LOGGER.info("尝试使用反射创建 CheckboxWidget...");

            // 方法1: 遍历所有构造方法，尝试 7 参数或 6 参数的构造方法
            Constructor<class_4286>[] constructors = (Constructor<class_4286>[]) class_4286.class.getDeclaredConstructors();
            // The first pass tries every declared constructor by parameter count alone; a type
            // mismatch when passing the arguments is caught, so the loop moves on to the next
            // constructor.
            for (Constructor<class_4286> constructor : constructors) {
                Class<?>[] parameterTypes = constructor.getParameterTypes();
                React.LOGGER.info("找到 CheckboxWidget 构造方法，参数类型: {}", Arrays.toString(parameterTypes));

                // 7 参数构造方法
                if (parameterTypes.length == 7) {
                    try {
                        constructor.setAccessible(true);
                        class_4286 checkbox = constructor.newInstance(
                                x, y, width, height, message, checked, showMessage
                        );
                        React.LOGGER.info("成功使用 7 参数构造方法创建 CheckboxWidget");
                        return checkbox;
                    } catch (Exception e) {
                        React.LOGGER.warn("7 参数构造方法调用失败: {}", e.getMessage());
                    }
                }

                // 6 参数构造方法
                if (parameterTypes.length == 6) {
                    try {
                        constructor.setAccessible(true);
                        class_4286 checkbox = constructor.newInstance(
                                x, y, width, height, message, checked
                        );
                        React.LOGGER.info("成功使用 6 参数构造方法创建 CheckboxWidget");
                        return checkbox;
                    } catch (Exception e) {
                        React.LOGGER.warn("6 参数构造方法调用失败: {}", e.getMessage());
                    }
                }
            }

            // 方法2: 尝试直接通过反射创建
            try {
                // 先尝试 7 参数
                Constructor<class_4286> constructor = class_4286.class.getDeclaredConstructor(
                        int.class, int.class, int.class, int.class, class_2561.class, boolean.class, boolean.class
                );
                // The second pass asks for the exact signature; only NoSuchMethodException moves
                // on to the six-parameter form, while any other failure from newInstance falls to
                // the outer catch and yields null.
                constructor.setAccessible(true);
                class_4286 checkbox = constructor.newInstance(x, y, width, height, message, checked, showMessage);
                React.LOGGER.info("成功使用直接反射创建 CheckboxWidget (7 参数)");
                return checkbox;
            } catch (NoSuchMethodException e) {
                React.LOGGER.warn("7 参数构造方法不存在，尝试 6 参数");
                try {
                    // 再尝试 6 参数
                    Constructor<class_4286> constructor = class_4286.class.getDeclaredConstructor(
                            int.class, int.class, int.class, int.class, class_2561.class, boolean.class
                    );
                    constructor.setAccessible(true);
                    class_4286 checkbox = constructor.newInstance(x, y, width, height, message, checked);
                    React.LOGGER.info("成功使用直接反射创建 CheckboxWidget (6 参数)");
                    return checkbox;
                } catch (NoSuchMethodException e2) {
                    React.LOGGER.error("6 参数构造方法也不存在");
                }
            }

            // Reached when no constructor matched by count and neither exact signature exists; the
            // caller then logs an error and adds no checkbox.
            return null;
        } catch (Exception e) {
            React.LOGGER.error("反射创建 CheckboxWidget 失败", e);
            return null;
        }
    }

    /**
     * Reads only direct .txt entries, sorted by lastModified descending so the newest recording is
     * on page one; a missing directory or a null listing gives an empty list, which still goes
     * through applyFilter to reset the page count.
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
        // The filter is quoted so characters such as '.' or '*' match literally, and the
        // surrounding '.*' turns matches() into a substring test: filter "Run" matches "myrun2".
        Pattern pattern = currentFilter.isEmpty() ? null :
                Pattern.compile(".*" + Pattern.quote(currentFilter.toLowerCase()) + ".*");

        for (File file : recordingFiles) {
            // replace removes every ".txt" occurrence, not only the suffix; the same stripping is
            // used for labels, the command and the MP4 name.
            String fileName = file.getName().replace(".txt", "");
            if (pattern == null || pattern.matcher(fileName.toLowerCase()).matches()) {
                filteredFiles.add(file);
            }
        }

        recordingFiles = filteredFiles;
        // For example, 17 files give ceil(17/8) = 3 pages and 0 files give 0.
        totalPages = (int) Math.ceil((double) recordingFiles.size() / ENTRIES_PER_PAGE);
        // Clamps the page after the list shrinks: on page 2 with a filter leaving 5 files,
        // currentPage becomes min(2, 0) = 0; with no files, max keeps it at 0 instead of -1.
        currentPage = Math.min(currentPage, Math.max(0, totalPages - 1));

        if (fileButtons != null) {
            updateFileButtons();
        }
    }

    private void updateFileButtons() {
        if (fileButtons == null || fileButtons.isEmpty()) return;

        int startIndex = currentPage * ENTRIES_PER_PAGE;
        for (int i = 0; i < ENTRIES_PER_PAGE; i++) {
            class_4185 button = fileButtons.get(i);
            int fileIndex = startIndex + i;

            // Slots past the end of the list are blanked and their field_22763 flag is cleared, so
            // the last page of 17 files shows one labelled slot and seven empty ones.
            if (fileIndex < recordingFiles.size()) {
                File file = recordingFiles.get(fileIndex);
                String fileName = file.getName().replace(".txt", "");

                // 截断过长的文件名
                String displayName = fileName;
                // Names longer than 35 characters keep their first 32 plus "...", giving exactly
                // 35.
                if (displayName.length() > 35) {
                    displayName = displayName.substring(0, 32) + "...";
                }

                // 添加文件大小信息
                long fileSizeKB = file.length() / 1024;
                // Size uses integer division, so 2,500 bytes reads "2 KB" and anything under 1,024
                // bytes reads "0 KB".
                displayName += " (" + fileSizeKB + " KB)";

                class_2561 buttonText = class_2561.method_43470(displayName);

                // The selected entry is found by File equality and its copied text gets
                // class_124.field_1060 styling, so the styling follows the file to whichever slot
                // shows it.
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

        // Each page or selection change runs through here, so the paging and replay flags are
        // refreshed alongside every relabel.
        updateButtons();
    }

    private void updateButtons() {
        // Returns early when called before initialisation has created these buttons.
        if (previousPageButton == null || nextPageButton == null || replayButton == null) return;

        previousPageButton.field_22763 = currentPage > 0;
        // With zero pages, next is disabled; otherwise it is enabled only before the last page.
        nextPageButton.field_22763 = totalPages > 0 && currentPage < totalPages - 1;
        replayButton.field_22763 = selectedFile != null;

        // 显示页码信息
        String pageTextPrefix = "上一页";
        if (totalPages > 0) {
            // Page index 1 of 3 shows "上一页 (2/3)"; the position label is carried on the
            // previous-page button.
            pageTextPrefix += String.format(" (%d/%d)", currentPage + 1, totalPages);
        }
        previousPageButton.method_25355(class_2561.method_43470(pageTextPrefix));
        nextPageButton.method_25355(class_2561.method_43470("下一页"));
    }

    private void onSearchTextChanged(String text) {
        currentFilter = text;
        // The page resets before the reload, so a new search always starts on its first page.
        currentPage = 0;
        loadRecordingFiles();
    }

    private void onFileSelected(int buttonIndex) {
        // Maps the clicked slot to a list index at click time; the bounds check ignores slots that
        // hold no file.
        int fileIndex = currentPage * ENTRIES_PER_PAGE + buttonIndex;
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
        // With totalPages 0 the test is currentPage < -1, so nothing happens.
        if (currentPage < totalPages - 1) {
            currentPage++;
            updateFileButtons();
        }
    }

    /**
     * 检查FFmpeg是否可用
     */
    private boolean isFFmpegAvailable() {
        // A null or blank configured path counts as unavailable without starting a process.
        String path = ConfigManager.getFfmpegPath();
        if (path == null || path.trim().isEmpty()) {
            return false;
        }

        Process process = null;
        try {
            process = new ProcessBuilder(path, "-version").start();
            // True only when the process ends within two seconds with exit code 0; exitValue is
            // reached only after waitFor returned true, since it throws while the process is still
            // running.
            return process.waitFor(2, TimeUnit.SECONDS) && process.exitValue() == 0;
        } catch (Exception e) {
            React.LOGGER.warn("FFmpeg不可用: {}", e.getMessage());
            return false;
        } finally {
            if (process != null) {
                // destroy runs on every path, so a process that outlives the two-second wait is
                // asked to terminate.
                process.destroy();
            }
        }
    }

    private void startReplay() {
        if (selectedFile == null) return;

        String fileName = selectedFile.getName().replace(".txt", "");
        boolean recordAsMp4 = recordAsMp4Checkbox != null && recordAsMp4Checkbox.method_20372();

        // 重置状态消息
        statusMessage = "";

        // 确保目录存在
        ensureMediaDirectoryExists();

        // Next, any recording request left by an earlier attempt is cleared before a new one can
        // be set, so a replay without video does not inherit an old output path.
        class_310 client = class_310.method_1551();

        // 清除之前的录制请求
        VideoRecorder.clearRecordingRequest();

        // 检查FFmpeg是否可用
        boolean ffmpegAvailable = isFFmpegAvailable();

        // 设置录制请求
        if (recordAsMp4) {
            // Without FFmpeg the replay still goes ahead with no recording, and the status begins
            // with the warning mark.
            if (!ffmpegAvailable) {
                statusMessage = "⚠️ 未找到FFmpeg，视频录制不可用，请先配置FFmpeg路径";
                // 继续执行重播，但不请求录制
            } else {
                try {
                    String videoPath = new File(MEDIA_DIR, fileName + ".mp4").getAbsolutePath();
                    VideoRecorder.startRecording(videoPath);
                    statusMessage = "✅ 视频录制已准备: " + videoPath;
                } catch (IOException e) {
                    statusMessage = "❌ 视频录制启动失败: " + e.getMessage();
                    React.LOGGER.error("视频录制异常", e);
                    // An IOException from startRecording returns before the command is sent, so
                    // the replay does not run without its requested video.
                    return;
                }
            }
        }

        // 发送重播命令
        String replayCmd = String.format("react replay %s advanced %s %s %s",
                fileName,
                InputReplayer.getResetPositionOnReplay(),
                InputReplayer.getResetViewOnReplay(),
                recordAsMp4 && ffmpegAvailable);

        // The last argument is true only when video was requested and FFmpeg passed the check; the
        // two InputReplayer values are formatted with %s after "react replay <name> advanced".
        React.LOGGER.info("发送重播命令: {}", replayCmd);

        // The command is sent only when client.field_1724 is non-null; otherwise the status
        // reports failure and any request set above is cleared again.
        if (client != null && client.field_1724 != null) {
            client.field_1724.field_3944.method_45730(replayCmd);

            if (recordAsMp4 && ffmpegAvailable) {
                statusMessage += " | ✅ 重播已启动（含视频）";
            } else {
                if (statusMessage.isEmpty()) {
                    statusMessage = "✅ 重播已启动（无视频）";
                } else {
                    statusMessage += " | ✅ 重播已启动（无视频）";
                }
            }

            // 延迟关闭界面
            new Thread(() -> {
                try {
                    // The 1,500 ms wait runs on a separate thread so the status stays visible; the
                    // close is handed to client.execute and happens only if client.field_1755
                    // still refers to this instance.
                    Thread.sleep(1500);
                    if (client != null) {
                        client.execute(() -> {
                            if (client.field_1755 == this) {
                                method_25419();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the screen then stays open.
                    Thread.currentThread().interrupt();
                }
            }).start();
        } else {
            statusMessage = "❌ 重播命令发送失败（玩家不存在）";
            // 如果重播失败，但视频录制已开始，需要清除录制请求
            if (recordAsMp4 && ffmpegAvailable) {
                VideoRecorder.clearRecordingRequest();
            }
        }
    }

    @Override
    public void method_25419() {
        // Passes the constructor's parent to method_1507; when field_22787 is null nothing
        // happens.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        renderBackgroundCompatible(context, mouseX, mouseY, delta);

        // 标题
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10, 0xFFFFFF);

        // 搜索标签
        context.method_25303(this.field_22793, "搜索录制文件:",
                this.field_22789 / 2 - 150, 20, 0xFFFFFF);

        // 状态信息
        int messageY = 90;
        if (!statusMessage.isEmpty()) {
            // Any "❌" gives 0xFF5555, otherwise "⚠️" gives 0xFFFF55, otherwise 0x55FF55, so a
            // success part appended after a warning keeps 0xFFFF55.
            int textColor = statusMessage.contains("❌") ? 0xFF5555 :
                    statusMessage.contains("⚠️") ? 0xFFFF55 : 0x55FF55;
            context.method_25303(this.field_22793, statusMessage,
                    this.field_22789 / 2 - 150, messageY, textColor);
            messageY += 15;
        }

        // 文件数量信息
        String fileInfo = "找到 " + recordingFiles.size() + " 个录制文件";
        if (!currentFilter.isEmpty()) {
            fileInfo += "（过滤: " + currentFilter + "）";
        }
        context.method_25303(this.field_22793, fileInfo,
                this.field_22789 / 2 - 150, messageY, 0xAAAAAA);

        // 搜索框
        if (searchField != null) {
            searchField.method_25394(context, mouseX, mouseY, delta);
        }

        // 渲染文件按钮和其他控件
        super.method_25394(context, mouseX, mouseY, delta);

        // 显示详细信息
        int statusY = actionButtonY + 25;
        if (selectedFile != null) {
            String selectedInfo = "已选择: " + selectedFile.getName().replace(".txt", "");
            context.method_25303(this.field_22793, selectedInfo,
                    this.field_22789 / 2 - 150, statusY, 0x55FF55);
            statusY += 15;
        }

        // Each isFFmpegAvailable call starts the configured executable and can wait up to two
        // seconds; the label and its colour each make their own call.
        String ffmpegStatus = "FFmpeg状态: " + (isFFmpegAvailable() ? "可用" : "未配置（视频录制需配置）");
        context.method_25303(this.field_22793, ffmpegStatus,
                this.field_22789 / 2 - 150, statusY,
                isFFmpegAvailable() ? 0x55FF55 : 0xFFFF55);
        statusY += 15;

        // 显示存储目录
        context.method_25303(this.field_22793, "存储目录: " + new File(MEDIA_DIR).getAbsolutePath(),
                this.field_22789 / 2 - 150, statusY, 0xAAAAAA);
    }

    /**
     * Looks up a method named "renderBackground" declared directly on class_437, trying the
     * four-argument form first and then the single-argument form; if both fail, method_25296 fills
     * the full width and height using 0xC0101010 and 0xD0101010.
     */
    private void renderBackgroundCompatible(class_332 context, int mouseX, int mouseY, float delta) {
        try {
            // 尝试使用四参数的 renderBackground 方法
            Method renderBackgroundMethod = class_437.class.getDeclaredMethod(
                    "renderBackground", class_332.class, int.class, int.class, float.class
            );
            renderBackgroundMethod.invoke(this, context, mouseX, mouseY, delta);
        } catch (Exception e) {
            // 回退到单参数的 renderBackground 方法
            try {
                Method oldRenderBackgroundMethod = class_437.class.getDeclaredMethod(
                        "renderBackground", class_332.class
                );
                oldRenderBackgroundMethod.invoke(this, context);
            } catch (Exception e2) {
                // 如果都失败，使用基本的背景渲染
                context.method_25296(0, 0, this.field_22789, this.field_22790, 0xC0101010, 0xD0101010);
            }
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape is tested before the search field sees the key, so it returns to the parent even
        // while the user is typing.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.method_25419();
            return true;
        }

        // Other keys go to the search field first, and super only sees keys the field did not
        // consume.
        if (searchField != null && searchField.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }

        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (searchField != null) {
            // The click is forwarded to the search field whatever that call returns, and super
            // still handles it afterwards.
            searchField.method_25402(mouseX, mouseY, button);
        }
        return super.method_25402(mouseX, mouseY, button);
    }
}
