package com.raltalix;

import com.raltalix.input.InputManager;
import com.raltalix.input.InputReplayer;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment( EnvType.CLIENT )
public class ReactClient implements ClientModInitializer
{

	// Key bindings
	private static net.minecraft.class_304 printInputKey;
	private static net.minecraft.class_304 toggleDebugOutputKey;
	private static net.minecraft.class_304 toggleKeyPressPromptKey;
	private static net.minecraft.class_304 startRecordingKey;
	private static net.minecraft.class_304 stopRecordingKey;
	private static net.minecraft.class_304 replayLastKey;
	private static net.minecraft.class_304 stopReplayKey;

	// Debug output control
	private static boolean debugOutputEnabled = true;
	private static boolean keyPressPromptEnabled = true;

	// Last recording filename for quick replay
	private static String lastRecordingFile = null;

	@Override
	public void onInitializeClient()
	{
		// Set InputReplayer log level to DEBUG
		System.setProperty( "org.slf4j.simpleLogger.log.com.raltalix.input.InputReplayer", "DEBUG" );

		// Initialize input system
		InputReplayer.initialize();
		InputManager.registerListeners();

		// Register key bindings
		printInputKey = KeyBindingHelper.registerKeyBinding( new net.minecraft.class_304(
				"key.react.print_input",
				class_3675.class_307.field_1668, // keyboard key
				GLFW.GLFW_KEY_R, // R key
				"category.react.input"
		) );

		toggleDebugOutputKey = KeyBindingHelper.registerKeyBinding( new net.minecraft.class_304(
				"key.react.toggle_debug_output",
				class_3675.class_307.field_1668, // keyboard key
				GLFW.GLFW_KEY_D, // D key
				"category.react.input"
		) );

		toggleKeyPressPromptKey = KeyBindingHelper.registerKeyBinding( new net.minecraft.class_304(
				"key.react.toggle_key_prompt",
				class_3675.class_307.field_1668, // keyboard key
				GLFW.GLFW_KEY_P, // P key
				"category.react.input"
		) );

		startRecordingKey = KeyBindingHelper.registerKeyBinding( new net.minecraft.class_304(
				"key.react.start_recording",
				class_3675.class_307.field_1668, // keyboard key
				GLFW.GLFW_KEY_F7, // F7
				"category.react.input"
		) );

		stopRecordingKey = KeyBindingHelper.registerKeyBinding( new net.minecraft.class_304(
				"key.react.stop_recording",
				class_3675.class_307.field_1668, // keyboard key
				GLFW.GLFW_KEY_F8, // F8
				"category.react.input"
		) );

		replayLastKey = KeyBindingHelper.registerKeyBinding( new net.minecraft.class_304(
				"key.react.replay_last",
				class_3675.class_307.field_1668, // keyboard key
				GLFW.GLFW_KEY_F9, // F9
				"category.react.input"
		) );

		stopReplayKey = KeyBindingHelper.registerKeyBinding( new net.minecraft.class_304(
				"key.react.stop_replay",
				class_3675.class_307.field_1668, // keyboard key
				GLFW.GLFW_KEY_F10, // F10
				"category.react.input"
		) );

		// Register tick event
		ClientTickEvents.END_CLIENT_TICK.register( client ->
		{
			// Check for toggle debug output
			while( toggleDebugOutputKey.method_1436() )
			{
				debugOutputEnabled = !debugOutputEnabled;
				sendKeyPressMessage( client, "§6[React] 调试输出: " + (debugOutputEnabled ? "§a开启" : "§c关闭") );
				React.LOGGER.info( "调试输出状态: {}", debugOutputEnabled ? "开启" : "关闭" );
			}

			// Check for toggle key press prompt
			while( toggleKeyPressPromptKey.method_1436() )
			{
				keyPressPromptEnabled = !keyPressPromptEnabled;
				sendKeyPressMessage( client, "§6[React] 按键提示: " + (keyPressPromptEnabled ? "§a开启" : "§c关闭") );
				React.LOGGER.info( "按键提示状态: {}", keyPressPromptEnabled ? "开启" : "关闭" );
			}

			// Check for print input
			while( printInputKey.method_1436() )
			{
				if( debugOutputEnabled )
				{
					InputManager.printInputHistory();
					sendKeyPressMessage( client, "§a[React] 已输出输入记录到日志" );
				}
				else
				{
					sendKeyPressMessage( client, "§c[React] 调试输出已关闭，按F3+D开启" );
				}
			}

			// Check for start recording
			while( startRecordingKey.method_1436() )
			{
				if( InputManager.isRecording() )
				{
					sendKeyPressMessage( client, "§c[React] 已经在录制中，请先停止当前录制" );
					return;
				}
				else if( InputReplayer.isReplaying() )
				{
					sendKeyPressMessage( client, "§c[React] 正在重播中，无法开始录制" );
					continue;
				}
				else
				{
					try
					{
						String timestamp = new SimpleDateFormat( "yyyyMMdd_HHmmss" ).format( new Date() );
						String filename = "recording_" + timestamp;
						InputManager.startRecording( filename );
						lastRecordingFile = filename;
						sendKeyPressMessage( client, "§a[React] 开始录制: " + filename );
					}
					catch( Exception e )
					{
						React.LOGGER.error( "开始录制失败", e );
						sendKeyPressMessage( client, "§c[React] 开始录制失败: " + e.getMessage() );
					}
				}
			}

			// Check for stop recording
			while( stopRecordingKey.method_1436() )
			{
				if( !InputManager.isRecording() )
				{
					sendKeyPressMessage( client, "§c[React] 当前没有在录制" );
					return;
				}
				else
				{
					try
					{
						String resultFile = InputManager.stopRecording();
						sendKeyPressMessage( client, "§a[React] 录制已停止，保存为: " + resultFile );
					}
					catch( Exception e )
					{
						React.LOGGER.error( "停止录制失败", e );
						sendKeyPressMessage( client, "§c[React] 停止录制失败: " + e.getMessage() );
					}
				}
			}

			// Check for replay last
			while( replayLastKey.method_1436() )
			{
				if( InputManager.isRecording() )
				{
					sendKeyPressMessage( client, "§c[React] 正在录制中，无法开始重播" );
					return;
				}
				else if( InputReplayer.isReplaying() )
				{
					sendKeyPressMessage( client, "§c[React] 已经在重播中" );
					return;
				}
				else if( lastRecordingFile == null )
				{
					// Try to find the latest recording file
					lastRecordingFile = findLatestRecording();
					if( lastRecordingFile == null )
					{
						sendKeyPressMessage( client, "§c[React] 没有找到录制文件" );
						return;
					}
				}

				try
				{
					InputReplayer.startReplay( lastRecordingFile );
					sendKeyPressMessage( client, "§a[React] 开始重播: " + lastRecordingFile );
				}
				catch( Exception e )
				{
					React.LOGGER.error( "重播失败", e );
					sendKeyPressMessage( client, "§c[React] 重播失败: " + e.getMessage() );
					// Fall back to the latest recording on disk
					lastRecordingFile = findLatestRecording();
				}
			}

			// Check for stop replay
			while( stopReplayKey.method_1436() )
			{
				if( !InputReplayer.isReplaying() )
				{
					sendKeyPressMessage( client, "§c[React] 当前没有在重播" );
					return;
				}
				else
				{
					try
					{
						InputReplayer.stopReplay();
						sendKeyPressMessage( client, "§a[React] 重播已停止" );
					}
					catch( Exception e )
					{
						React.LOGGER.error( "停止重播失败", e );
						sendKeyPressMessage( client, "§c[React] 停止重播失败: " + e.getMessage() );
					}
				}
			}
		} );
	}

	/**
	 * Send key press message to player only if key press prompts are enabled
	 */
	private static void sendKeyPressMessage( net.minecraft.class_310 client, String message )
	{
		if( keyPressPromptEnabled && client.field_1724 != null )
		{
			client.field_1724.method_7353( net.minecraft.class_2561.method_43470( message ), false );
		}
	}

	/**
	 * Find the most recent recording file in the recordings directory
	 */
	private static String findLatestRecording()
	{
		try
		{
			java.io.File recordingsDir = new java.io.File( "recordings" );
			if( !recordingsDir.exists() )
			{
				return null;
			}

			java.io.File[] files = recordingsDir.listFiles( ( dir, name ) -> name.endsWith( ".txt" ) );
			if( files == null || files.length == 0 )
			{
				return null;
			}

			// Sort by last modified time, newest first
			java.util.Arrays.sort( files, ( f1, f2 ) -> Long.compare( f2.lastModified(), f1.lastModified() ) );

			// Return filename without extension and path
			String latestFile = files[0].getName().replace( ".txt", "" );
			React.LOGGER.info( "找到最新录制文件: {}", latestFile );
			return latestFile;
		}
		catch( Exception e )
		{
			React.LOGGER.error( "查找最新录制文件失败", e );
			return null;
		}
	}

	/**
	 * Get the current debug output state
	 */
	public static boolean isDebugOutputEnabled()
	{
		return debugOutputEnabled;
	}

	/**
	 * Set the debug output state
	 */
	public static void setDebugOutputEnabled( boolean enabled )
	{
		debugOutputEnabled = enabled;
	}

	/**
	 * Get the current key press prompt state
	 */
	public static boolean isKeyPressPromptEnabled()
	{
		return keyPressPromptEnabled;
	}

	/**
	 * Set the key press prompt state
	 */
	public static void setKeyPressPromptEnabled( boolean enabled )
	{
		keyPressPromptEnabled = enabled;
	}

	/**
	 * Set the last recording file
	 */
	public static void setLastRecordingFile( String filename )
	{
		lastRecordingFile = filename;
	}

	/**
	 * Get the last recording file
	 */
	public static String getLastRecordingFile()
	{
		return lastRecordingFile;
	}
}
