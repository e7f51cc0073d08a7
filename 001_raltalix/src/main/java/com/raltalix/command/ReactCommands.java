/*
 * Builds the react command tree and maps each subcommand to a handler that reads its brigadier
 * arguments, makes one call into InputManager or InputReplayer, and reports the outcome to the
 * command source. Handlers with a try block turn any exception into an error message and a 0
 * result, and return 1 on success; listRecordings scans the recordings folder itself.
 */
package com.raltalix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.raltalix.input.InputManager;
import com.raltalix.input.InputReplayer;

import java.io.File;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

@Environment( EnvType.CLIENT )
public class ReactCommands
{

	public static void register( CommandDispatcher<class_2168> dispatcher )
	{
		// In the replay branch a bare filename replays with both flags true. A single trailing
		// boolean sets only resetPosition, and resetView stays true. The advanced literal is the
		// only way to pass resetView; for example, replay run1 advanced true false gives
		// startReplay(ctx, true, false).
		LiteralArgumentBuilder<class_2168> reactCommand = class_2170.method_9247( "react" )
				// 录制相关指令
				.then( class_2170.method_9247( "record" )
						.then( class_2170.method_9244( "filename", StringArgumentType.string() )
								.executes( ReactCommands::startRecording ) ) )

				.then( class_2170.method_9247( "stop" )
						.executes( ReactCommands::stopRecording ) )

				// 重播相关指令 - 支持配置参数
				.then( class_2170.method_9247( "replay" )
						.then( class_2170.method_9244( "filename", StringArgumentType.string() )
								.executes( context -> ReactCommands.startReplay( context, true, true ) )
								.then( class_2170.method_9244( "resetPosition", BoolArgumentType.bool() )
										.executes( context -> ReactCommands.startReplay( context,
												BoolArgumentType.getBool( context, "resetPosition" ),
												true ) ) )
								.then( class_2170.method_9247( "advanced" )
										.then( class_2170.method_9244( "resetPosition", BoolArgumentType.bool() )
												.then( class_2170.method_9244( "resetView", BoolArgumentType.bool() )
														.executes( context -> ReactCommands.startReplay( context,
																BoolArgumentType.getBool( context, "resetPosition" ),
																BoolArgumentType.getBool( context, "resetView" ) ) ) ) ) ) ) )

				// 列表相关指令
				.then( class_2170.method_9247( "list" )
						.executes( ReactCommands::listRecordings ) )

				// 清除历史
				.then( class_2170.method_9247( "clear" )
						.executes( ReactCommands::clearHistory ) )

				// 配置相关指令
				.then( class_2170.method_9247( "config" )
						.then( class_2170.method_9247( "resetPosition" )
								.then( class_2170.method_9244( "enabled", BoolArgumentType.bool() )
										.executes( ReactCommands::setResetPositionConfig ) ) )
						.then( class_2170.method_9247( "resetView" )
								.then( class_2170.method_9244( "enabled", BoolArgumentType.bool() )
										.executes( ReactCommands::setResetViewConfig ) ) ) );

		// Both filename arguments use StringArgumentType.string(), so a name containing spaces
		// must be quoted.
		dispatcher.register( reactCommand );
	}

	/**
	 * Passes the name exactly as typed, then returns 1 on success, or 0 after sending the
	 * exception message as an error.
	 */
	private static int startRecording( CommandContext<class_2168> context )
	{
		String filename = StringArgumentType.getString( context, "filename" );
		try
		{
			InputManager.startRecording( filename );
			context.getSource().method_9226( () -> class_2561.method_43470( "开始录制输入动作: " + filename ), false );
			return 1;
		}
		catch( Exception e )
		{
			context.getSource().method_9213( class_2561.method_43470( "录制失败: " + e.getMessage() ) );
			return 0;
		}
	}

	/**
	 * No isRecording check happens here, so whatever InputManager.stopRecording throws becomes the
	 * error text and a 0 result.
	 */
	private static int stopRecording( CommandContext<class_2168> context )
	{
		try
		{
			String filename = InputManager.stopRecording();
			context.getSource().method_9226( () -> class_2561.method_43470( "停止录制，保存为: " + filename ), false );
			return 1;
		}
		catch( Exception e )
		{
			context.getSource().method_9213( class_2561.method_43470( "停止录制失败: " + e.getMessage() ) );
			return 0;
		}
	}

	/**
	 * The status suffix mirrors the two flags; for example, resetPosition false and resetView true
	 * report position kept and view reset.
	 */
	private static int startReplay( CommandContext<class_2168> context, boolean resetPosition, boolean resetView )
	{
		String filename = StringArgumentType.getString( context, "filename" );
		try
		{
			InputReplayer.startReplay( filename, resetPosition, resetView );
			String positionMsg = resetPosition ? "位置重置" : "位置保持";
			String viewMsg = resetView ? "视角重置" : "视角保持";
			context.getSource().method_9226( () -> class_2561.method_43470( "开始重播: " + filename + " (" + positionMsg + ", " + viewMsg + ")" ), false );
			return 1;
		}
		catch( Exception e )
		{
			context.getSource().method_9213( class_2561.method_43470( "重播失败: " + e.getMessage() ) );
			return 0;
		}
	}

	/**
	 * Looks for a recordings folder relative to the working directory and lists only names ending
	 * in .txt, extension included.
	 */
	private static int listRecordings( CommandContext<class_2168> context )
	{
		File recordingsDir = new File( "recordings" );
		if( !recordingsDir.exists() )
		{
			context.getSource().method_9226( () -> class_2561.method_43470( "没有找到录制文件" ), false );
			return 0;
		}

		// listFiles returns null for a non-directory or a read failure, and its order is
		// unspecified, so the list is unsorted.
		File[] files = recordingsDir.listFiles( ( dir, name ) -> name.endsWith( ".txt" ) );
		if( files == null || files.length == 0 )
		{
			context.getSource().method_9226( () -> class_2561.method_43470( "没有录制文件" ), false );
			return 0;
		}

		context.getSource().method_9226( () -> class_2561.method_43470( "可用的录制文件:" ), false );
		for( File file : files )
		{
			context.getSource().method_9226( () -> class_2561.method_43470( "- " + file.getName() ), false );
		}

		// The command result is the file count, so three recordings give 3; the empty cases above
		// return 0.
		return files.length;
	}

	/**
	 * Unlike the handlers above, no exception is caught here, so a failure in clearHistory reaches
	 * the dispatcher.
	 */
	private static int clearHistory( CommandContext<class_2168> context )
	{
		InputManager.clearHistory();
		context.getSource().method_9226( () -> class_2561.method_43470( "输入记录已清除" ), false );
		return 1;
	}

	/**
	 * Forwards the enabled argument to InputReplayer and always returns 1; setResetViewConfig
	 * below does the same for the view flag.
	 */
	private static int setResetPositionConfig( CommandContext<class_2168> context )
	{
		boolean enabled = BoolArgumentType.getBool( context, "enabled" );
		InputReplayer.setResetPositionOnReplay( enabled );
		context.getSource().method_9226( () -> class_2561.method_43470( "重播时重置位置: " + (enabled ? "开启" : "关闭") ), false );
		return 1;
	}

	private static int setResetViewConfig( CommandContext<class_2168> context )
	{
		boolean enabled = BoolArgumentType.getBool( context, "enabled" );
		InputReplayer.setResetViewOnReplay( enabled );
		context.getSource().method_9226( () -> class_2561.method_43470( "重播时重置视角: " + (enabled ? "开启" : "关闭") ), false );
		return 1;
	}
}
