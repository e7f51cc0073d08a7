package com.raltalix.input;

import com.raltalix.React;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * 原生输入控制器，支持鼠标相对移动与按键模拟
 * 注意：全屏模式下会拦截原生输入
 */
@Environment(EnvType.CLIENT)
public class NativeInputController {

    private static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().contains("windows");

    // Windows原生鼠标输入常量
    private static final int MOUSEEVENTF_MOVE = 0x0001;  // 移动鼠标

    static {
        // 静态初始化，检查JNA是否可用并确保正确加载
        if (IS_WINDOWS) {
            try {
                // 显式触发User32类的加载，检查是否可用
                User32.INSTANCE.GetSystemMetrics(WinUser.SM_CXSCREEN); // 轻量级调用，验证JNA是否正常工作
                React.LOGGER.debug("Windows原生输入模块初始化成功");
            } catch (Throwable t) {
                // 捕获所有可能的异常和错误（包括ClassNotFoundException, NoClassDefFoundError等）
                React.LOGGER.error("JNA原生输入模块初始化失败，原生操作将禁用", t);
            }
        }
    }

    /**
     * 检查原生输入功能是否可用（不拦截全屏模式）
     */
    public static boolean hasNativeSupport() {
        if (!IS_WINDOWS) {
            return false;
        }

        try {
            // 尝试获取系统指标，这是一个轻量级的JNA调用
            User32.INSTANCE.GetSystemMetrics(WinUser.SM_CXSCREEN);
            return true;
        } catch (Exception | LinkageError e) {
            return false;
        }
    }

    /**
     * 检查是否可以安全地使用原生输入操作
     * 全屏模式或非Windows系统下不使用原生操作
     */
    private static boolean isSafeToExecute() {
        class_310 client = class_310.method_1551();
        // 在全屏模式下拦截原生操作
        if (client != null && client.method_22683() != null && client.method_22683().method_4498()) {
            React.LOGGER.trace("全屏模式拦截原生输入执行");
            return false;
        }
        if (!IS_WINDOWS) {
            return false;
        }
        return true;
    }

    /**
     * 通过原生API相对移动鼠标（在客户端主线程执行）
     */
    public static void moveMouseRelative(int deltaX, int deltaY) {
        if (!isSafeToExecute()) {
            return; // 不安全执行，不使用原生鼠标
        }

        class_310 client = class_310.method_1551();
        if (client == null) return;

        client.execute(() -> {
            // 再次检查安全性，防止状态变化
            if (!isSafeToExecute()) {
                return;
            }
            
            if (IS_WINDOWS) {
                // 在Windows上使用Windows原生API移动鼠标
                moveMouseRelativeWindows(deltaX, deltaY);
            }
            // 对于其他系统，不移动
        });
    }

    // 使用JNA调用Windows原生API移动鼠标
    private static void moveMouseRelativeWindows(int deltaX, int deltaY) {
        // 再次检查安全性
        if (!isSafeToExecute()) {
            return;
        }

        try {
            WinUser.INPUT input = new WinUser.INPUT();
            input.type = new WinDef.DWORD(WinUser.INPUT.INPUT_MOUSE);
            input.input.setType("mi");
            input.input.mi.dx = new WinDef.LONG(deltaX);
            input.input.mi.dy = new WinDef.LONG(deltaY);
            input.input.mi.mouseData = new WinDef.DWORD(0);
            input.input.mi.dwFlags = new WinDef.DWORD(MOUSEEVENTF_MOVE);
            input.input.mi.time = new WinDef.DWORD(0);
            input.input.mi.dwExtraInfo = new BaseTSD.ULONG_PTR(0);

            WinUser.INPUT[] inputs = {input};
            WinDef.DWORD result = User32.INSTANCE.SendInput(new WinDef.DWORD(inputs.length), inputs, input.size());
            if (result.intValue() > 0) {
                React.LOGGER.trace("Windows原生鼠标相对移动: ({}, {})", deltaX, deltaY);
            }
        } catch (Exception e) {
            React.LOGGER.warn("Windows相对鼠标移动执行失败: ({}, {})", deltaX, deltaY, e);
        }
    }

    /**
     * 模拟鼠标按下
     */
    public static void mousePress(int button) {
        if (!isSafeToExecute()) {
            return; // 不安全执行，不使用原生鼠标
        }
        
        class_310 client = class_310.method_1551();
        if (client == null) return;

        client.execute(() -> {
            // 再次检查安全性，防止状态变化
            if (!isSafeToExecute()) {
                return;
            }
            
            // 交由NativeMouseController执行
            NativeMouseController.mousePress(button);
        });
    }

    /**
     * 模拟鼠标释放
     */
    public static void mouseRelease(int button) {
        if (!isSafeToExecute()) {
            return; // 不安全执行，不使用原生鼠标
        }

        class_310 client = class_310.method_1551();
        if (client == null) return;

        client.execute(() -> {
            // 再次检查安全性，防止状态变化
            if (!isSafeToExecute()) {
                return;
            }
            
            // 交由NativeMouseController执行
            NativeMouseController.mouseRelease(button);
        });
    }

    /**
     * 检查是否处于全屏模式
     */
    public static boolean isInFullscreen() {
        class_310 client = class_310.method_1551();
        return client != null && client.method_22683() != null && client.method_22683().method_4498();
    }
}
