/*
 * A WebAPI of type DummyForLogging whose runnable posts a snapshot of the player's state. The
 * snapshot holds the user id, the released act and its chapter, the ticket and glove counts with
 * their used counts, and bit-rendered hint and nazo flags. It also holds two bracketed arrays of
 * nine per-index values and the language code. Every value is read from StatusManager when
 * parameters are added, and each goes through addEncryptedParameter.
 */
package jp.co.obraria.nazo.android.util.webapi;

import jp.co.obraria.nazo.android.objects.status.ProgressBean;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

public class DummyLoggingAPI extends WebAPI {
	public DummyLoggingAPI() {
		super(API_TYPE.DummyForLogging);
	}

	@Override
	WebAPIRunnable setRunnable() {
		return new UpdateUserInfoRunnable();
	}

	public class UpdateUserInfoRunnable extends WebAPIRunnable{
		@Override
		protected void addParameters(final NZHttpPost post) {
			// 以下、APIを動かすのに必要なパラメータを追加していく
			final String uid = "" + StatusManager.getInstance().getPropertyManager().getU_id();
			post.addEncryptedParameter(U_ID , uid);

			final int act = StatusManager.getInstance().getProgressManager().getProgressInfo().getReleasedAct();
			post.addEncryptedParameter(ACT , "" + act);

			// The chapter is looked up under the released act just read, so both values describe
			// the same act.
			final int chap = StatusManager.getInstance().getProgressManager().getActDetailProgress().get(act).getReleasedChapter();
			post.addEncryptedParameter(CHAP , "" + chap); 

			final int re_ticket = StatusManager.getInstance().getPointManager().getTicket();
			post.addEncryptedParameter(RE_TICKET , "" + re_ticket);

			final int use_ticket = StatusManager.getInstance().getPointManager().getUsedTicket();
			post.addEncryptedParameter(USE_TICKET , "" + use_ticket);

			final int re_glove = StatusManager.getInstance().getPointManager().getGlove();
			post.addEncryptedParameter(RE_GLOVE , "" + re_glove);

			final int use_glove = StatusManager.getInstance().getPointManager().getUsedGlove();
			post.addEncryptedParameter(USE_GLOVE , "" + use_glove);

			final int hige = StatusManager.getInstance().getStoryManager().getAllHintItemGotBitRendered();
			post.addEncryptedParameter(HIGE , "" + hige);

			final int nazo = StatusManager.getInstance().getStoryManager().getMiddleNAZOAnsweredBitRendered();
			post.addEncryptedParameter(NAZO , "" + nazo);

			// g_nazo is always sent as 0.
			final int g_nazo = 0;
			post.addEncryptedParameter(G_NAZO , "" + g_nazo);

			final StringBuffer hintBuffer = new StringBuffer();
			hintBuffer.append("[");

			// Builds a quoted, comma-separated list for indices 1 to 9; for example, values
			// 1,0,…,0 give ["1","0",…,"0"] with nine entries.
			for(int index = 1; index <= 9; index++ ){
				final String hint = "\"" + StatusManager.getInstance().getStoryManager().getHintItemGotInfoBitRendered(index) + "\",";
				hintBuffer.append(hint);
			}
			// Drops the trailing comma the loop left after the ninth entry.
			hintBuffer.deleteCharAt(hintBuffer.toString().length() - 1);
			hintBuffer.append("]");

			post.addEncryptedParameter(HINT_RESPONSE , hintBuffer.toString());

			final StringBuffer quizBuffer = new StringBuffer();
			quizBuffer.append("[");
			for(int index = 1 ; index <= 9 ; index++){		
				final int quizAnswer = StatusManager.getInstance().getStoryManager().getNazoAnsweredBitRendered(index);
				quizBuffer.append("\"" + quizAnswer + "\",");		
			}
			quizBuffer.deleteCharAt(quizBuffer.toString().length() - 1);
			quizBuffer.append("]");

			post.addEncryptedParameter(QUIZ_RESPONSE, quizBuffer.toString());

			final String lang = Utils.getLangString();
			post.addEncryptedParameter(LANG, lang);
		}

		public UpdateUserInfoRunnable() {
			// Passes the enclosing API's type to WebAPIRunnable.
			super(DummyLoggingAPI.this.type);
		}

	}


}
