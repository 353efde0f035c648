/*
 * Drives a single static MediaPlayer: startPlayback replaces any current player, pausePlayback and
 * resumePlayback act on it, and stopPlayback releases it. The package-visible isPlaying flag is
 * also cleared by the completion and error listeners, and currentSource keeps the last source
 * passed to startPlayback.
 */
package com.welvador.abookalib.util;

import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;

public final class MediaPlayerUtil  {
	
	static boolean isPlaying = false;
	private static MediaPlayer player = null;
	private static String currentSource = "";
	
	public static boolean isActive() {
		
		// Pausing does not clear this flag, so the method keeps returning true while playback is
		// paused.
		return isPlaying;
		
	}
	
	public static boolean isPlayingSource(String source) {
		
		// Returns true only when the source matches the last one started and a live player is
		// actually playing, so a paused source gives false.
		if (currentSource.equals(source)) {
			
			if (player != null && player.isPlaying()) return true;
			
		}
		
		return false;
		
	}
	
	/**
	 * Returns false only if stop, reset or release throws. In that case the player reference and the flag
	 * are left as they were.
	 */
	public static boolean stopPlayback() {
		
		boolean result = false;
		
		try {
			
			if (player != null) {
				
				player.stop();
				player.reset();
				player.release();
				player = null;
				
			}
			
			isPlaying = false;
			result = true;
		
		}
		catch (Exception ex) {
			
			ex.printStackTrace();
			
		}
		
		return result;
		
	}
	
	public static boolean startPlayback(String source) {
		
		boolean result = false;
		
		try {
			
			stopPlayback();
			// The flag is set after stopPlayback, which clears it, and is reset to false at the
			// end if any later step fails.
			isPlaying = true;
				
			player = new MediaPlayer();
			player.setOnCompletionListener(new MediaCompletionListener());
			player.setOnErrorListener(new MediaErrorListener());
				
			currentSource = source;
				
			player.reset();
				
			player.setDataSource(source);
			
			try {
			
				player.prepare();
				
			} catch (IOException e) {
				// fall back to a local path opened through a file descriptor
				source = source.replace("file:///mnt", "");
				source = source.replace("file:///", "/");
				
				FileInputStream is = null;
				try {
						
					is = new FileInputStream(source);
					// Resetting takes the player out of the state left by the failed prepare so
					// that a new data source can be set.
					player.reset();
					player.setDataSource(is.getFD());
					player.prepare();
				    
				} finally {
						
					// The stream is closed whether or not prepare succeeded; an exception from
					// this block propagates to the outer catches.
					if (is != null) is.close();
					
				}
				
			}
				
			player.start();
			result = true;
		
		}
		catch (IllegalArgumentException ex) {
			
			ex.printStackTrace();
			
		}
		catch (IllegalStateException ex) {

			ex.printStackTrace();
			
		}
		catch (IOException ex) {

			ex.printStackTrace();
			
		}
		catch (Exception ex) {
			
			ex.printStackTrace();
			
		}
		
		if (!result) isPlaying = false;
		
		return result;
		
	}
	
	public static boolean pausePlayback() {

		boolean result = false;
		
		try {
			
			if (player != null) {
				
				// With no player this does nothing and still returns true; only an exception from
				// the player gives false.
				if (player.isPlaying()) player.pause();
				
			}

			result = true;
		
		}
		catch (Exception ex) {

			ex.printStackTrace();
			
		}
		
		return result;
		
	}
	
	public static boolean resumePlayback() {

		boolean result = false;
		
		try {
			
			if (player != null) {
				
				// Like pausePlayback, this returns true when there is no player and calls start
				// only if the player is not already playing.
				if (!player.isPlaying()) player.start();
				
			}

			result = true;
		
		}
		catch (Exception ex) {

			ex.printStackTrace();
			
		}
		
		return result;
		
	}
	
}
