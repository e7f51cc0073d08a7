/*
 * Sends a single mouse button press or release through the Windows SendInput call via JNA.
 * mousePress and mouseRelease pass their flag table to sendButton, which picks the entry by button
 * index. sendButton does nothing unless setGlobalEnabled(true) was called and
 * NativeInputController reports native support.
 */
package com.raltalix.input;

import com.raltalix.React;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinUser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * 原生鼠标控制器，模拟鼠标按键的按下与释放
 * 仅在Windows下通过SendInput执行
 */
@Environment(EnvType.CLIENT)
public class NativeMouseController {

    // Windows原生鼠标按键常量：左键、右键、中键的按下与释放
    private static final int[] MOUSEEVENTF_DOWN = {0x0002, 0x0008, 0x0020};
    private static final int[] MOUSEEVENTF_UP = {0x0004, 0x0010, 0x0040};

    /**
     * Off until setGlobalEnabled(true); while it is off, every press and release is ignored.
     */
    private static boolean globalEnabled = false;

    /**
     * 启用或禁用原生鼠标控制
     */
    public static void setGlobalEnabled(boolean enabled) {
        globalEnabled = enabled;
    }

    /**
     * 检查原生鼠标功能是否可用（与原生输入相同：仅Windows）
     */
    public static boolean hasNativeSupport() {
        return NativeInputController.hasNativeSupport();
    }

    /**
     * 模拟鼠标按下（0左键，1右键，2中键）
     */
    public static void mousePress(int button) {
        sendButton(button, MOUSEEVENTF_DOWN);
    }

    /**
     * 模拟鼠标释放（0左键，1右键，2中键）
     */
    public static void mouseRelease(int button) {
        sendButton(button, MOUSEEVENTF_UP);
    }

    private static void sendButton(int button, int[] flags) {
        // Buttons outside 0 to 2 are ignored, because each flag table has three entries.
        if (!globalEnabled || !hasNativeSupport() || button < 0 || button >= flags.length) {
            return;
        }

        try {
            WinUser.INPUT input = new WinUser.INPUT();
            input.type = new WinDef.DWORD(WinUser.INPUT.INPUT_MOUSE);
            // The union member is chosen before its fields are written, so JNA sends the mouse
            // part. With no move flag set, only the button state changes.
            input.input.setType("mi");
            input.input.mi.dwFlags = new WinDef.DWORD(flags[button]);
            input.input.mi.dwExtraInfo = new BaseTSD.ULONG_PTR(0);
            // Sends one INPUT, passing the size of a single structure.
            User32.INSTANCE.SendInput(new WinDef.DWORD(1), new WinUser.INPUT[]{input}, input.size());
            React.LOGGER.trace("Windows原生鼠标按键: {} 标志: {}", button, flags[button]);
        } catch (Exception e) {
            React.LOGGER.warn("Windows原生鼠标按键执行失败: {}", button, e);
        }
    }
}
