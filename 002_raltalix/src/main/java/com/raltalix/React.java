/*
 * Sets up the mod's common entry point: it hooks the /react command tree into Fabric's command
 * registration event, then prepares the input system at startup. Input setup registers listeners,
 * turns on the global native mouse controller, and checks native support of both input
 * controllers, logging the outcome.
 */
package com.raltalix;

import com.raltalix.command.ReactCommands;
import com.raltalix.input.InputManager;
import com.raltalix.input.NativeInputController;
import com.raltalix.input.NativeMouseController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class React implements ModInitializer {
	public static final String MOD_ID = "react";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		// 注册命令
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			// The lambda runs whenever Fabric fires the registration event with a dispatcher, not
			// during onInitialize itself.
			ReactCommands.register(dispatcher);
			LOGGER.info("React指令已注册");
		});
		
		// 初始化景好输入系统
		initializeInputSystem();
		
		LOGGER.info("React mod 初始化完成!");
	}
	
	/**
	 * 初始化景好输入系统
	 */
	private void initializeInputSystem() {
		LOGGER.info("===== 初始化景好输入系统 =====");
		
		// 1. 注册输入监听器
		InputManager.registerListeners();
		LOGGER.info("✅ 输入监听器注册成功");
		
		// 2. 启用原生鼠标控制器
		NativeMouseController.setGlobalEnabled(true);
		LOGGER.info("✅ 原生输入控制器已启用");
		
		// 3. 验证原生支持
		boolean nativeInputSupported = NativeInputController.hasNativeSupport();
		boolean nativeMouseSupported = NativeMouseController.hasNativeSupport();
		
		// The check only chooses which messages are logged; the mouse controller stays enabled
		// whether or not support is found.
		if (nativeInputSupported && nativeMouseSupported) {
			LOGGER.info("✅ 景好输入系统初始化成功（原生模式）");
		} else {
			LOGGER.warn("⚠️ 景好输入系统原生支持不足，降级为兼容模式");
			LOGGER.warn("  - 原生输入支持: {}", nativeInputSupported ? "✅" : "❌");
			LOGGER.warn("  - 原生鼠标支持: {}", nativeMouseSupported ? "✅" : "❌");
		}
		
		LOGGER.info("===== 输入系统初始化完成 =====");
	}
}
