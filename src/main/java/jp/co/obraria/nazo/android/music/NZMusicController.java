/*
 * Plays one background track at a time through a single static MediaPlayer behind a singleton,
 * with the track state held in static fields. Callers set a name and source with setMusicFileName
 * or playBGMForAct, then play() rebuilds the player when the track differs, points it at a file
 * path or an "mfx/" asset and prepares it. The prepared listener marks the player ready and starts
 * loopMusic, which restarts the track through a Handler callback posted shortly before it ends.
 * stop and clearMemory release the player, and getInstance must rebuild it before seekTo,
 * getCurrentPosition, isPlaying or clearMemory, which use it without a null check.
 */
package jp.co.obraria.nazo.android.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;

public class NZMusicController {
	private static NZMusicController instance = new NZMusicController();
	private static MediaPlayer mp = null;
	private static String mMusicFileName = "";
	private static boolean mFromSDCard = false;
	
	/**
	 * The track last handed to prepareMusic; play compares the requested track against it to avoid
	 * restarting the same one.
	 */
	private static String oldName = "";
	private static boolean oldFlag = false;
	private static Context context = null;
	
	private static boolean isPrepared = false;
	private static boolean needlooping = false;
	
	/**
	 * Created while the class loads, this Handler binds to that thread's Looper, so loop callbacks
	 * run on that thread.
	 */
	Handler handler = new Handler();
	Runnable musicloopCallback = null;
	
	private NZMusicController() {
		
	}
	
	/**
	 * Rebuilds the player when it has been released, and replaces the stored Context on every
	 * call; play uses that Context to open assets.
	 */
	public static NZMusicController getInstance(Context con) {
		if (mp == null) {
			initialize();
		}
		
		context = con;
		return(instance);
	}
	private static void initialize() {
		isPrepared = false;
		mp = new MediaPlayer();
		
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override public void onPrepared(MediaPlayer mp) {
				try {
					isPrepared = true;
					getInstance(Utils.getBaseGameActivity()).play();
					getInstance(Utils.getBaseGameActivity()).loopMusic();
				} catch (Exception e) {
					
				}
			}
		});
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}
	
	public static void setMusicFileName(String musicFile, boolean fromSDCard) {
		mMusicFileName = musicFile;
		mFromSDCard = fromSDCard;
	}
	
	public static void saveCurrentBGMInfo() {
		StatusManager.getInstance().getPropertyManager().setBGMFilename(mMusicFileName);
		StatusManager.getInstance().getPropertyManager().setBGMFileSource(mFromSDCard);
	}
	
	public static void resumeBGM() {
		String musicFilename = StatusManager.getInstance().getPropertyManager().getBGMFilename();
		boolean isfromSDCard = StatusManager.getInstance().getPropertyManager().isBGMSourceFromSDCard();
		setMusicFileName(musicFilename, isfromSDCard);
		getInstance(Utils.getBaseGameActivity()).play();
	}
	
	public void seekTo(int position) {
		mp.seekTo(position);
	} 
	
	public int getCurrentPosition() {
		return(mp.getCurrentPosition());
	}
	
	public void play() {
		if (StatusManager.getInstance().getPropertyManager().isBgmOn() == false) {
			return;
		}
		
		if (mMusicFileName.length() == 0) {
			return;
		}
		
		
		
		
		// A playing player asked for the same name and source returns here; asked for a different
		// one, it is released and rebuilt before loading.
		if (((isPrepared && mp.isPlaying() == true)) ){
			if ((mMusicFileName.equals(oldName) && mFromSDCard == oldFlag)) {
				return;
			}
			clearMemory();
			initialize();			
		} else if (isPrepared && !(mMusicFileName.equals(oldName) && mFromSDCard == oldFlag)) {
			clearMemory();
			initialize();
		}
		
			// From the SD card the name is a full file path; otherwise it is relative to the
			// assets' "mfx/" folder.
			if (mFromSDCard) {
				FileInputStream is = null;
				try {
					is = new FileInputStream(mMusicFileName);
					mp.setDataSource(is.getFD());
					prepareMusic();	
				} catch(Exception e) {
					
				}
				finally {
					// If opening failed, is is still null, and the NullPointerException from close
					// is caught and logged.
					try {is.close();} catch(Exception e) {Utils.debugLog(e.toString());}
				}
			} else {
				AssetFileDescriptor assetFileDescritor = null;
				try {
					assetFileDescritor = context.getAssets().openFd("mfx/" + mMusicFileName);
					Utils.debugLog("endroll : musicfile : " + mMusicFileName);
					mp.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(),
						assetFileDescritor.getLength());
					prepareMusic();
					
				} catch (Exception e) {
					
				}
				finally {
					try {assetFileDescritor.close();} catch(Exception e) {Utils.debugLog(e.toString());}
				}
			}
		
		
		// Cancels a loop callback left over from the earlier track, so it cannot restart the new
		// one.
		if (musicloopCallback != null) {
			handler.removeCallbacks(musicloopCallback);
			musicloopCallback = null;
		}
	}
	
	public void setLooping(boolean loop) {
		 needlooping = loop;
	}
	// Synchronized with clearMemory: stop() may come from the engine thread while this runs on
	// the main one.
	private synchronized void loopMusic() {
		if (mp == null) {
			initialize();
		}
		if (isPrepared) {
				mp.start();
				mp.seekTo(0);
				int duration = mp.getDuration(); 		
				Utils.debugLog("kawai \u518d\u30b9\u30bf\u30fc\u30c8 \u6642\u9593 : " + duration);
				
				// restart the track shortly before it ends
				musicloopCallback = new Runnable() {
					 public void run() {
						 
						loopMusic();
					 }
				};
				
				if (musicloopCallback != null) {
					// Example: a 60000 ms track schedules the next pass at 59900 ms; each pass
					// posts the next one, so looping continues until stop or play removes the
					// callback.
					handler.postDelayed(musicloopCallback, duration - 100);
				}
		}
	}

	
	private  void prepareMusic() {
		try {
			mp.prepare();
			
		} catch(Exception e) {
			
		}
		
		// Recorded even when prepare throws, because that exception is swallowed above.
		oldName = mMusicFileName;
		oldFlag = mFromSDCard;
	}
	
	public void stop() {
		handler.removeCallbacks(musicloopCallback);
		clearMemory();
	}
	
	/**
	 * Example: act 2, chapter 5 reads index 4 of act 2's list, "4", which gives "Nazo_BGM_2-4.m4a"
	 * loaded from the act's contents folder on the SD card; act 1 tracks come from the "act1/"
	 * assets instead. Except for act 12, chapters outside 0 to 11 make the list lookup throw
	 * IndexOutOfBoundsException, and act 10 plays nothing.
	 */
	public void playBGMForAct(int act, int chapter) {

		if (act != 10) {
			String bgmFileName;

			if (chapter == 0 || chapter == 11) {
				bgmFileName = "Nazo_THEME _3_Long.m4a";

			} else if (act == 12) {
				bgmFileName = "Nazo_THEME _4_Long.m4a";

			} else {
				List<String> bgmArray = getBGMArrayForAct(act);
				bgmFileName = String.format("Nazo_BGM_%d-%s.m4a", act, bgmArray.get(chapter - 1));
			}

			if (bgmFileName.startsWith("Nazo_THEME")) {
				setMusicFileName(bgmFileName, false);

			} else if (bgmFileName.startsWith("Nazo_BGM_1-")) {
				setMusicFileName("act1/" + bgmFileName, false);

			} else {
				setMusicFileName(Utils.getContentsFolder(act) + "/" + bgmFileName, true);
			}

			play();
		}
	}
	
	/**
	 * Each list has ten entries, one for each chapter from 1 to 10; acts outside 1 to 9 use the
	 * plain 1 to 10 sequence.
	 */
	private List<String> getBGMArrayForAct(int act) {
		List<String> bgmArray = new ArrayList<String>();

		switch (act) {
		case 1:
			bgmArray = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
			break;
		case 2:
			bgmArray = Arrays.asList("1", "1", "3", "4", "4", "6", "6", "8", "9", "10");
			break;
		case 3:
			bgmArray = Arrays.asList("1", "2", "3", "3", "5", "5", "7", "8", "9", "10");
			break;
		case 4:
			bgmArray = Arrays.asList("1", "2", "3", "4", "1", "2", "3", "2", "4", "5");
			break;
		case 5:
			bgmArray = Arrays.asList("1", "2", "1", "3", "4", "1", "4", "5", "3", "2");
			break;
		case 6:
			bgmArray = Arrays.asList("1", "2", "3", "4", "2", "1", "3", "4", "3", "1");
			break;
		case 7:
			bgmArray = Arrays.asList("1", "2", "3", "4", "5", "1", "6", "3", "7", "6");
			break;
		case 8:
			bgmArray = Arrays.asList("1", "2", "1", "3", "4", "5", "6", "7", "8", "3");
			break;
		case 9:
			bgmArray = Arrays.asList("1", "2", "3", "2", "3", "2", "3", "2", "4", "5");
			break;
		default:
			bgmArray = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
			break;
		}

		return bgmArray;
	}
	
	/**
	 * Calling this when no player exists, for example twice in a row, throws NullPointerException;
	 * isPrepared keeps its value until initialize runs.
	 */
	public synchronized void clearMemory() {
		mp.stop();
		mp.release();
		mp = null;
	}
	
	public boolean isPlaying() {
		return(mp.isPlaying());
	}
	
	/* use for resuming app */
	public TimerHandler getResumeMusicTimerHandler(float duration) {
		return new TimerHandler(duration, new ITimerCallback() {
			@Override 
			public void onTimePassed(TimerHandler pTimerHandler) {
				play();
			}
		});
	}
}
