/*
 * Robolectric tests of the sound player that JNIActivity hands out, with SoundPool's native calls
 * recorded by a shadow. Each test launches the activity with an expansion file holding one
 * five-byte entry. It then checks which SoundPool calls follow from preloading, playing, volume,
 * stopping, unloading, and the activity's pause and resume.
 */
package com.welronia.outpost;

import static org.junit.Assert.assertEquals;

import android.media.SoundPool;

import com.welronia.nativemodule.gl2.JNIActivity;
import com.welronia.nativemodule.gl2.SoundPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The shadow takes the place of Robolectric's own ShadowSoundPool for every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundTest.RecordingSoundPool.class)
public class SoundTest {
	/** Robolectric's SoundPool, also recording the calls that it leaves to native code. */
	@Implements(SoundPool.class)
	public static class RecordingSoundPool extends ShadowSoundPool {
		static final List<String> events = new ArrayList<String>();
		/**
		 * Sound ids count from 1 and stream ids from 101, so the two kinds are told apart in the
		 * log.
		 */
		private int sounds = 0, streams = 100;

		@Implementation
		protected int _load(FileDescriptor fd, long offset, long length, int priority) {
			events.add("load " + length);
			return ++sounds;
		}

		@Implementation
		protected int _play(int soundID, float left, float right, int priority, int loop, float rate, int playerIId) {
			events.add("play " + soundID + " " + left + " " + loop);
			return ++streams;
		}

		@Implementation
		protected void setVolume(int streamID, float left, float right) {
			events.add("volume " + streamID + " " + left);
		}

		@Implementation
		protected void stop(int streamID) {
			events.add("stop " + streamID);
		}

		@Implementation
		protected boolean unload(int soundID) {
			return events.add("unload " + soundID);
		}

		@Implementation
		protected void autoPause() {
			events.add("autoPause");
		}

		@Implementation
		protected void autoResume() {
			events.add("autoResume");
		}

		@Implementation
		protected void release() {
			events.add("release");
		}
	}

	private final List<String> events = RecordingSoundPool.events;
	private ActivityController<MainActivity> controller;
	private SoundPlayer player;

	@Before
	public void launchWithExpansionFile() throws Exception {
		ShadowEnvironment.addExternalDir("sdcard");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Matches GetAssetFile's default name when the revision is 100.
		File obb = new File(controller.get().getObbDir(), "main.100.com.welronia.outpost.obb");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
		zip.putNextEntry(new ZipEntry("sfx/hit.ogg"));
		zip.write(new byte[] { 1, 2, 3, 4, 5 });
		zip.close();
		player = JNIActivity.GetSoundPlayer();
		// Clears the events from launch so that only the calls below are logged.
		events.clear();
	}

	@Test
	public void preloadsAndPlaysFromTheExpansionFile() {
		// The test expects hit.wav to load from the sfx/hit.ogg entry, logging its 5 bytes;
		// miss.wav is absent, gives -1 and logs nothing.
		int sound = player.preloadEffect("sfx/hit.wav");
		assertEquals(-1, player.preloadEffect("sfx/miss.wav"));
		// A looping play is expected to log loop -1 and a left volume of 0.5, the starting effects
		// volume.
		player.playEffect("sfx/hit.wav", true, 1f);
		assertEquals(-1, player.playEffect("sfx/miss.wav", false, 1f));
		assertEquals(Arrays.asList("load 5", "play " + sound + " 0.5 -1"), events);
	}

	@Test
	public void volumeAndStopsReachTheStreams() {
		int sound = player.preloadEffect("sfx/hit.wav");
		int once = player.playEffect("sfx/hit.wav", false, 1f);
		int loop = player.playEffect("sfx/hit.wav", true, 1f);
		events.clear();

		// 2 is expected to be clamped to 1 and -1 to 0, each applied to every live stream.
		player.setEffectsVolume(2f);
		assertEquals(1f, player.getEffectsVolume(), 0f);
		player.setEffectsVolume(-1f);
		player.stopEffect(once);
		// once is already stopped, so only loop is expected to stop here.
		player.stopAllEffects();
		int again = player.playEffect("sfx/hit.wav", false, 1f);
		// Unloading is expected to stop the sound's live stream, again, before unloading it; an
		// unknown path logs nothing.
		player.unloadEffect("sfx/hit.wav");
		player.unloadEffect("sfx/never.wav");
		player.end();

		assertEquals(Arrays.asList("volume " + once + " 1.0", "volume " + loop + " 1.0", "volume " + once + " 0.0",
				"volume " + loop + " 0.0", "stop " + once, "stop " + loop, "play " + sound + " 0.0 0", "stop " + again,
				"unload " + sound, "release"), events);
	}

	@Test
	public void activityPauseAndResumeReachTheEffects() {
		controller.pause().resume();
		// Activity pause and resume are expected to reach autoPause and autoResume through
		// JNIActivity's onPause and onResume.
		assertEquals(Arrays.asList("autoPause", "autoResume"), events);
	}
}
