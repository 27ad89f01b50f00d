/*
 * Reads a channel name from the first line of the assets file channel.txt and keeps it in a static
 * field. An IOException yields an empty string, which stays cached, because only a null field
 * triggers another read.
 */
package com.solroto.feidan.tools;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ChannelUtil {
	
	public static String channel;
	
	public static String getChannel(Context context){
		if(channel==null){
			channel = initChannel(context);
		}
		return channel;
	}
	
	private static String initChannel(Context context){
		String channelName = "";
		try {
			AssetManager asm = context.getAssets();
			BufferedReader bf = new BufferedReader(new InputStreamReader(asm.open("channel.txt")));
			channelName = bf.readLine();
			bf.close();
		} catch (IOException e) {
			channelName = "";
		}
		return channelName;
	}
}
