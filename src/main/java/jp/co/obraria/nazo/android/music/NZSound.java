package jp.co.obraria.nazo.android.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import jp.co.obraria.nazo.android.util.Utils;

/**
 * Sound effect backed by one SoundPool shared by all instances, holding up to 5 streams.
 */
public class NZSound implements SoundPool.OnLoadCompleteListener {
	
	private Context context = null;
	private boolean fromSDCard = false;
	private int soundID = 0;
	private int streamID = 0;
	
	private boolean isLoaded = false;

	static private SoundPool mSoundPool = null;

	public NZSound(Context context, String filePath, boolean fromSDCard) {
		this.context = context;
		this.filePath = filePath;
		this.fromSDCard = fromSDCard;

		if ( mSoundPool == null ) {
			mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			// Only the first instance is registered as listener, so only it ever sees isLoaded
			// set.
			mSoundPool.setOnLoadCompleteListener(this);
		}

		load();
	}
	
	public int load() {
		try {
			if (fromSDCard) {
				// Load errors are logged and soundID keeps its previous value, 0 on first load.
				soundID = mSoundPool.load(filePath, 1);
			} else {
				AssetFileDescriptor afd = context.getAssets().openFd("mfx/" + filePath);
				try {
					soundID = mSoundPool.load(afd, 1);
				} finally {
					afd.close();
				}
			}
		} catch(Exception e) {
			Utils.debugLog("NZSound error:" + e.toString());
		}
		
		Utils.debugLog("soundID:" + soundID);
		
		return(soundID);
	}
	
	public void play() {
		try {
			// Stops the stream this sound last started.
			mSoundPool.stop(streamID);
			Utils.debugLog("soundID:" + soundID);
			// Sample ID 1, the first one loaded into the pool, plays at full volume; all others at
			// 0.7.
			if (soundID == 1) {
				streamID = mSoundPool.play(soundID, 1.0f, 1.0f, 0, 0, 1f);
			} else {
				streamID = mSoundPool.play(soundID, 0.7f, 0.7f, 0, 0, 1f);
			}
			
		} catch (Exception e) {
			Utils.debugLog(e.toString());
		}
		
	}

	private String filePath;
	/**
	 * @return the filePath
	 */
	public String getFilePath() {
		return filePath;
	}
	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	/**
	 * @return the fromSDCard
	 */
	public boolean isFromSDCard() {
		return fromSDCard;
	}
	/**
	 * @param fromSDCard the fromSDCard to set
	 */
	public void setFromSDCard(boolean fromSDCard) {
		this.fromSDCard = fromSDCard;
	}
	/**
	 * @return the soundID
	 */
	public int getSoundID() {
		return soundID;
	}
	/**
	 * @param soundID the soundID to set
	 */
	public void setSoundID(int soundID) {
		this.soundID = soundID;
	}

	/**
	 * @return the isLoaded
	 */
	public boolean isLoaded() {
		return isLoaded;
	}

	/**
	 * @param isLoaded the isLoaded to set
	 */
	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		this.setLoaded(true);
	}


	static public void release() {
		// Releases the shared pool and drops the reference, so the next instance creates a new
		// pool.
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
	}
}
