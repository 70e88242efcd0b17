/*
 * Uploads the player's progress under the UpdateUserInfo API type. addParameters reads these
 * values from StatusManager: the user id, the released act and chapter, ticket and glove counts,
 * hint and puzzle bit values, the cleared flag and the language. It adds each one as an encrypted
 * string parameter.
 */
package jp.co.obraria.nazo.android.util.webapi;

import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.Utils;

public class NZUpdateUserInfoAPI extends WebAPI {

	public NZUpdateUserInfoAPI() {
		super(API_TYPE.UpdateUserInfo);
	}

	@Override
	WebAPIRunnable setRunnable() {
		return new UpdateUserInfoRunnable();
	}

	public class UpdateUserInfoRunnable extends WebAPIRunnable {

		public UpdateUserInfoRunnable(){
			super(NZUpdateUserInfoAPI.this.type);
		}

		@Override
		protected void addParameters(NZHttpPost request) {
			// ユーザID
			String u_id = StatusManager.getInstance().getPropertyManager().getU_id() + "";
			request.addEncryptedParameter("u_id", u_id);

			// 開放済み幕情報
			int act = StatusManager.getInstance().getProgressManager().getProgressInfo().getReleasedAct();
			request.addEncryptedParameter("act", act + "");

			//開放済み章
			int chap = StatusManager.getInstance().getProgressManager().getActDetailProgress().get(act).getReleasedChapter();
			// The chapter comes from the detail progress of the latest released act, looked up by
			// that act number.
			request.addEncryptedParameter("chap", chap + "");

			//所持チケット
			int re_ticket = StatusManager.getInstance().getPointManager().getTicket();
			request.addEncryptedParameter("re_ticket", re_ticket + "");

			//使用済みチケット
			int use_ticket = StatusManager.getInstance().getPointManager().getUsedTicket();
			request.addEncryptedParameter("use_ticket", use_ticket + "");

			//所持グローブ
			int re_glove = StatusManager.getInstance().getPointManager().getGlove();
			request.addEncryptedParameter("re_glove", re_glove + "");

			//使用済みグローブ
			int use_glove = StatusManager.getInstance().getPointManager().getUsedGlove();
			request.addEncryptedParameter("use_glove", use_glove + "");

			//獲得済みヒント
			int hige = StatusManager.getInstance().getStoryManager().getAllHintItemGotBitRendered();
			// Hint and puzzle states are each sent as a single int holding the bit values returned
			// by StoryManager.
			request.addEncryptedParameter("hige", hige + "");

			//答え済み小謎
			int nazo = StatusManager.getInstance().getStoryManager().getMiddleNAZOAnsweredBitRendered();
			request.addEncryptedParameter("nazo", nazo + "");

			//クリア済みかどうか
			int g_nazo = StatusManager.getInstance().getPropertyManager().isBigNazoSolved() ? 1 : 0;
			// Sent as 1 when the big puzzle is solved and 0 otherwise.
			request.addEncryptedParameter("g_nazo", g_nazo + "");

			//幕ごとのヒント取得情報
			StringBuffer sb = new StringBuffer("[");
			// Builds a bracketed list of nine quoted values for acts 1 to 9, such as
			// ["3","0",...,"7"]. Each entry is written with a trailing comma.
			for(int i = 1; i <= 9; i ++) {
				String v_info = "\"" + StatusManager.getInstance().getStoryManager().getHintItemGotInfoBitRendered(i) + "\",";
				sb.append(v_info);
			}
			// Drops the comma after the ninth entry. The loop always runs nine times, so there is
			// always a comma to remove.
			sb.deleteCharAt(sb.toString().length() - 1);
			sb.append("]");
			request.addEncryptedParameter("hint", sb.toString());

			// 問題パラメータ
			StringBuffer sb2 = new StringBuffer("[");
			// Uses the same list format as hint, holding each act's answered-puzzle bit value.
			for(int i = 1; i <= 9; i ++) {
				int quiz = StatusManager.getInstance().getStoryManager().getNazoAnsweredBitRendered(i);
				sb2.append("\"" + quiz + "\",");
			}
			sb2.deleteCharAt(sb2.toString().length() - 1);
			sb2.append("]");
			request.addEncryptedParameter("quiz", sb2.toString());
			//言語
			String lang = Utils.getLangString();
			request.addEncryptedParameter("lang", lang);
		}

	}

}
