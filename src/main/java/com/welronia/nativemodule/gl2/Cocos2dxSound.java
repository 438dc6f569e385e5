package com.welronia.nativemodule.gl2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * SoundPool-backed effect player; sounds are keyed by the translated path, so every public method
 * runs TranslatePath first to hit the same map entries.
 */
public class Cocos2dxSound implements SoundPlayer {
	private static final String TAG = "Cocos2dxSound";
	private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 32;
	private static final int SOUND_PRIORITY = 1;
	private static final int SOUND_QUALITY = 5;
	private final static int INVALID_STREAM_ID = -1;
	/**
	 * Shares -1 with the stream id, so one check against -1 covers both a failed load and a failed
	 * play.
	 */
	private final static int INVALID_SOUND_ID = INVALID_STREAM_ID;
	private static final float SOUND_RATE = 1.0f;
    private Vector<Integer> mKillSoundQueue;
    private Handler mHandler;

	private Context mContext;
	private SoundPool mSoundPool;
	private HashMap<String, Integer> mPathSoundIdMap; // Map of sounds(key is path) already loaded in native memory
	private HashMap<String, ArrayList<Integer>> mPathStreamIDsMap; // Map of the sound effects playing currently(key is path)
	private float mLeftVolume;
	private float mRightVolume;
	

    /**
     * Translates .wav paths to .ogg paths.
     * 
     * @param path Requested sound path, may be null.
     * @return Path for sound files.
     */
    private static String TranslatePath(String path) {
    	String  vNewPath    = path;
    	int     vIndex      = 0;   	   	
    	
        if (path == null) {
        	vNewPath = null;
        } else {
        	// Only the first ".wav" counts and everything after it is dropped, e.g. "a.wav.bak"
        	// becomes "a.ogg".
        	vIndex = path.indexOf(".wav");
        	if (vIndex != -1) {
        		vNewPath  = path.substring(0, vIndex);
        		vNewPath += ".ogg";
        	} 
        } 
        
    	return vNewPath;
    } 
	/**
	 * Set default config
	 */
	private void initData() {
		mPathStreamIDsMap    = new HashMap<String, ArrayList<Integer>>();
		mPathSoundIdMap      = new HashMap<String, Integer>();
		// Called again from end() after release(), so the pool and both maps are rebuilt rather
		// than left released.
		mSoundPool           = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
		mLeftVolume          = 0.5f;
		mRightVolume         = 0.5f;
		
	}

	public Cocos2dxSound(Context context) {
		mContext = context;
	    mKillSoundQueue = new Vector<Integer>();
	    mHandler = new Handler();
		initData();
	}

	public int preloadEffect(String path) {
		String vNewPath = null;
		Integer vSoundID = 0;
    	
		// Path translation in case of wave files
		vNewPath  = TranslatePath(path);
		
		// A failed load is cached too, so a path that failed once returns -1 on later calls
		// without trying again.
		vSoundID = mPathSoundIdMap.get(vNewPath);
		if (vSoundID == null) {
			vSoundID = createSoundIdFromAsset(vNewPath);			
			mPathSoundIdMap.put(vNewPath, vSoundID);
		}

	    return vSoundID;
	}

	public void unloadEffect(String path) {
		// Path translation in case of wav files
		path  = TranslatePath(path);
		
		// STOP PLAYBACK
		ArrayList < Integer > vStreamIDs = mPathStreamIDsMap.get(path);
		if (vStreamIDs != null) {
			for (Integer vStreamID : vStreamIDs) {
			    mSoundPool.stop(vStreamID);
			}		    	
		}
		mPathStreamIDsMap.remove(path);
		
		// UNLOAD FROM NATIVE MEMORY
		Integer vSoundID = mPathSoundIdMap.get(path);
		// A path that was never preloaded has no sound id and nothing to unload.
		if (vSoundID != null) {
			mSoundPool.unload(vSoundID);
		}
		mPathSoundIdMap.remove(path);	    	
	}

	public int playEffect(String path, boolean loop, float pitch) {
		Integer   vSoundID  = INVALID_SOUND_ID;
		int		  vStreamID = INVALID_STREAM_ID;
		String 	  vNewPath	= null;
	

	    // get SOUND ID 
	    vNewPath = TranslatePath(path);
    	vSoundID = mPathSoundIdMap.get(vNewPath);	    		
	    
		// PLAY THE SOUND IF IT IS A VALID ID
    	if ((vSoundID != null) && (vSoundID != INVALID_SOUND_ID)) {
    		
		    // we need to keep the number of playing sounds only at a reasonable level, ex. max 10
		    while (mKillSoundQueue.size() > 10) {
		        stopEffect(mKillSoundQueue.firstElement());
		        mKillSoundQueue.remove(0);
		    }

			// The pitch argument scales volume here; the playback rate stays at SOUND_RATE.
			float leftVolume   = (this.mLeftVolume * pitch);
			float rightVolume  = (this.mRightVolume * pitch);
			// -1 loops forever, 0 plays once
			int   loopCount    = (loop == true) ? -1 : 0;

		    vStreamID = mSoundPool.play(vSoundID, leftVolume, rightVolume, SOUND_PRIORITY, loopCount, SOUND_RATE);
		    
		    // Add the stream id to the list of the sounds currently playing for this path
		    ArrayList < Integer > vStreamIDs = mPathStreamIDsMap.get(vNewPath);
		    if (vStreamIDs == null) {
		    	vStreamIDs = new ArrayList<Integer>();
		    	mPathStreamIDsMap.put(vNewPath, vStreamIDs);
		    }
		    // A stream id of 0 from a failed play is still recorded in both lists.
		    vStreamIDs.add(vStreamID);
		    
		    // if the sound is not a loop, add to the tracked sound queue
		    if (!loop) {
			    // Looping streams stay off the kill queue, so they play until stopped by id,
			    // unloadEffect or stopAllEffects.
			    mKillSoundQueue.add(vStreamID);		    	
		    }		    
    	}
    	
		return vStreamID;
	}

	public void stopEffect(int streamID) {
		mSoundPool.stop(streamID);
		
		// Only the first list holding the id is changed; the id is removed by index so it is not
		// taken as an Integer object.
		for (String vPath : mPathStreamIDsMap.keySet()) {
			if (mPathStreamIDsMap.get(vPath).contains(streamID)) {
				mPathStreamIDsMap.get(vPath).remove(mPathStreamIDsMap.get(vPath).indexOf(streamID));
				break;
			}
		}		
	}

	public void pauseEffect(int streamID) {
		mSoundPool.pause(streamID);
	}

	public void resumeEffect(int streamID) {
		mSoundPool.resume(streamID);
	}
	
	public void pauseAllEffects() {		
		mSoundPool.autoPause();
	}
	
	public void resumeAllEffects() {
		mSoundPool.autoResume();
	}
	
	public void stopAllEffects() {
		if (!mPathStreamIDsMap.isEmpty()) {
		    Iterator<Map.Entry<String, ArrayList<Integer>>> vPathStreamIDsMapEntry = mPathStreamIDsMap.entrySet().iterator();
		    while(vPathStreamIDsMapEntry.hasNext()) {
		        Map.Entry<String, ArrayList<Integer>> vStreamIDs = vPathStreamIDsMapEntry.next();
		    	for (int streamID : vStreamIDs.getValue()) {
					mSoundPool.stop(streamID);		    		
		    	}
		    }
		}
	    // we can clear the queue
	    mKillSoundQueue.clear();        
        mPathStreamIDsMap.clear();
	}
	
	public float getEffectsVolume() {
		// get volume
		return (mLeftVolume + mRightVolume) / 2.0f;
	}
	public void setEffectsVolume(float volume) 
	{
		// set volume		
		if (volume < 0.0f) volume = 0.0f;
		if (volume > 1.0f) volume = 1.0f;

		mRightVolume = volume;
		mLeftVolume = volume;
		if (!mPathStreamIDsMap.isEmpty()) {
		    Iterator<Map.Entry<String, ArrayList<Integer>>> vPathStreamIDsMapEntry = mPathStreamIDsMap.entrySet().iterator();
		    while(vPathStreamIDsMapEntry.hasNext()) {
		        Map.Entry<String, ArrayList<Integer>> vStreamIDs = vPathStreamIDsMapEntry.next();
		    	for (int streamID : vStreamIDs.getValue()) {
		    		// Sets the base volume without the pitch factor that playEffect applied.
		    		mSoundPool.setVolume(streamID, mLeftVolume, mRightVolume);
		    	}		        
		    }
		}
	    
	}
	
	public void end() {
		mSoundPool.release();
		mPathStreamIDsMap.clear();
		mPathSoundIdMap.clear();
		initData();
	}
		
	/**
	 * Paths starting with "/" are loaded from the file system, all others from assets; any
	 * exception becomes -1.
	 */
	public int createSoundIdFromAsset(String path) {
		int vOutResult = INVALID_SOUND_ID;
		
		try {
			if (path.startsWith("/")) {
				vOutResult = mSoundPool.load(path, 0);
			} else {
				AssetFileDescriptor assetFileDescriptor = JNIActivity.GetAssetFile(path);
				if (assetFileDescriptor == null) {
					vOutResult = INVALID_SOUND_ID;
				} else {
					vOutResult = mSoundPool.load(assetFileDescriptor, 0);
				}
			}
		} catch (Exception e) {
			vOutResult = INVALID_SOUND_ID;
		}

		return vOutResult;
	}
}
