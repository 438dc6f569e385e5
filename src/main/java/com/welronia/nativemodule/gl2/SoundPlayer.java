package com.welronia.nativemodule.gl2;

/**
 * The sound effect calls that JNIActivity and the native module make.
 */
public interface SoundPlayer {
	/**
	 * SoundTest expects -1 from preloadEffect and playEffect for a file that can't be found.
	 */
	public int preloadEffect(String path);
	public void unloadEffect(String path);
	public int playEffect(String path, boolean loop, float pitch);
	public void stopEffect(int streamID);
	public void pauseEffect(int streamID);
	public void resumeEffect(int streamID);
	public void pauseAllEffects();
	public void resumeAllEffects();
	public void stopAllEffects();
	public float getEffectsVolume();
	public void setEffectsVolume(float volume);
	public void end();
}
