/*
 * Hooks the command-registration event so the react command tree is added to each dispatcher the
 * event supplies, then logs that setup has finished.
 */
package com.raltalix;

import com.raltalix.command.ReactCommands;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment( EnvType.CLIENT )
public class React implements ModInitializer
{
	public static final String MOD_ID = "react";
	public static final Logger LOGGER = LoggerFactory.getLogger( MOD_ID );

	@Override
	public void onInitialize()
	{
		// Register commands
		CommandRegistrationCallback.EVENT.register( ( dispatcher, registryAccess, environment ) ->
		{
			// Runs only when the event fires, after onInitialize has returned.
			ReactCommands.register( dispatcher );
			LOGGER.info( "React指令已注册" );
		} );

		LOGGER.info( "React mod 初始化完成!" );
	}
}
