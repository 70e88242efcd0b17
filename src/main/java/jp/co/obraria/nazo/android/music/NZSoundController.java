/*
 * Plays the game's common sound effects from one shared controller. preLoadCommonSoundFiles builds
 * a static map from each name in commonSEFiles to an NZSound. playSound turns an effect constant
 * into an index into that array and plays the mapped sound, but skips it when effects are switched
 * off in the status manager's property settings. release frees the sounds and clears the map, so
 * preload must run again before any further playback. getSoundTimerHandler wraps playSound in an
 * AndEngine timer to play an effect after a delay.
 */
package jp.co.obraria.nazo.android.music;

import android.content.Context;

import java.util.HashMap;

import jp.co.obraria.nazo.android.objects.status.StatusManager;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;

/**
 * オーディオコントローラ.
 *
 */
public class NZSoundController {
	/**
	 * Each constant's position matches the index of its file in commonSEFiles: OkButton plays the
	 * first entry and Kuroko the fourteenth. Adding a constant needs both a new file entry and a
	 * new case in playSound.
	 */
	public enum NZSoundControllerEffect {
		NZSoundControllerSEOkButton,	// 決定
		NZSoundControllerSECancelButton,// キャンセルButton
		NZSoundControllerSEPageFlip,	// ページめくり
		NZSoundControllerSEMovement,
		NZSoundControllerSECover,
		NZSoundControllerSEBook,
		NZSoundControllerSEHome,
		NZSoundControllerSEApplause,
		NZSoundControllerSEBuzzer,
		NZSoundControllerSEItemGet,
		NZSoundControllerSEItemFailed,
		NZSoundControllerSECorrect,
		NZSoundControllerSEWrong,
		NZSoundControllerSEKuroko,
	};

	/**
	 * Created eagerly when the class loads, and the constructor is private, so getInstance is the
	 * only way to reach the controller.
	 */
	private static NZSoundController instance = new NZSoundController();
	private static Context mContext;

	// hashmap of NZSound
	private static HashMap<String, NZSound> mSoundMap = null;

	/**
	 * The preload keys and every lookup in playSound come from this array, so these names are the
	 * only keys that ever enter the map.
	 */
	final String[] commonSEFiles = {
			"Nazo_SE_1.mp3",
			"Nazo_SE_2.mp3",
			"Nazo_SE_3.mp3",
			"Nazo_SE_4.mp3",
			"Nazo_SE_5.mp3",
			"Nazo_SE_6.mp3",
			"Nazo_SE_7.mp3",
			"Nazo_SE_8.mp3",
			"Nazo_SE_9.mp3",
			"Nazo_SE_10.mp3",
			"Nazo_SE_11.mp3",
			"Nazo_SE_12.mp3",
			"Nazo_SE_13.mp3",
			"Nazo_SE_14.mp3"
	};


	/**
	 * コンストラクタ.
	 *
	 */
	private NZSoundController()
	{

	}

	/**
	 * instance取得.
	 *
	 * @return NZSoundController
	 */
	public static NZSoundController getInstance()
	{
		return instance;
	}

	/**
	 * サウンドファイルプリロード.
	 *
	 */
	public void preLoadCommonSoundFiles(Context context)
	{
		// A second call returns at once, even when given another context. Only release resets the
		// map to null, which lets the files load again.
		if( mSoundMap != null ){
			return;
		}

		mSoundMap = new HashMap<String, NZSound>();

		mContext = context;

		for( int i = 0; i < commonSEFiles.length; i++ ){
			NZSound sound = new NZSound(context, commonSEFiles[i], false);
			mSoundMap.put(commonSEFiles[i], sound);
		}
	}

	/**
	 * SE再生
	 *
	 * @param effect as NZSoundControllerEffect
	 */
	public void playSound(NZSoundControllerEffect effect)
	{
    	// The setting is read on every call, so switching effects off applies at once and no
    	// lookup happens while it is off.
    	if( !StatusManager.getInstance().getPropertyManager().isEffectOn() ) return;

		String fileName = "";
		switch( effect) {
		case NZSoundControllerSEOkButton:
			fileName = commonSEFiles[0];
			break;
    case NZSoundControllerSECancelButton:
      fileName = commonSEFiles[1];
      break;
  case NZSoundControllerSEPageFlip:
      fileName = commonSEFiles[2];
      break;
        case NZSoundControllerSEMovement:
            fileName = commonSEFiles[3];
            break;
        case NZSoundControllerSECover:
            fileName = commonSEFiles[4];
            break;
        case NZSoundControllerSEBook:
            fileName = commonSEFiles[5];
            break;
        case NZSoundControllerSEHome:
            fileName = commonSEFiles[6];
            break;
        case NZSoundControllerSEApplause:
            fileName = commonSEFiles[7];
            break;
        case NZSoundControllerSEBuzzer:
            fileName = commonSEFiles[8];
            break;
        case NZSoundControllerSEItemGet:
            fileName = commonSEFiles[9];
            break;
        case NZSoundControllerSEItemFailed:
            fileName = commonSEFiles[10];
            break;
        case NZSoundControllerSECorrect:
            fileName = commonSEFiles[11];
            break;
        case NZSoundControllerSEWrong:
            fileName = commonSEFiles[12];
            break;
        case NZSoundControllerSEKuroko:
            fileName = commonSEFiles[13];
            break;
		}

		// Needs preLoadCommonSoundFiles to have run since the last release, because the map is
		// null otherwise.
		mSoundMap.get(fileName).play();
	}

	/**
	 * ファイル名を指定して再生
	 *
	 * @param fileName as String
	 */
	public void playFromFileName(String fileName)
	{
		for( int i = 0; i < commonSEFiles.length; i++ ){

		}
		// fileName must be one of the commonSEFiles names. Unlike playSound, this path plays
		// without checking the effect setting.
		mSoundMap.get(fileName).play();
	}


	/**
	 * 解放.
	 *
	 */
	public void release()
	{
		// NZSound.release is static, so it is not limited to this map's entries. The map is then
		// dropped, so the next preload builds it again.
		NZSound.release();
		mSoundMap = null;
	}

	/**
	 * TimerHandlerを返す
	 *
	 * @param sec
	 * @param effect as NZSoundControllerEffect
	 * @return TimerHandler
	 */
	public TimerHandler getSoundTimerHandler(float sec, final NZSoundControllerEffect effect)
	{
		// The handler acts only once it is registered as an update handler. After sec seconds it
		// calls playSound, so the effect setting is checked when the timer fires, not when the
		// handler is built.
		return new TimerHandler(sec, new ITimerCallback()   // 一定時間後にSEを鳴らす
        {
                public void onTimePassed(final TimerHandler pTimerHandler)
                {
                	NZSoundController.this.playSound(effect);
                }
        });
	}
}
