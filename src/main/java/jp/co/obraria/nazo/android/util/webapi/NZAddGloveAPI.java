/*
 * A WebAPI of type AddGlove that reports a glove change. The caller supplies the glove amount, the
 * used amount, the points and the add type. At send time, the runnable adds the user id and the
 * current glove count from StatusManager. campaign_id is always "0". The act is sent only for
 * ACTFIRST, so the five-argument constructor matters only for that type.
 */
package jp.co.obraria.nazo.android.util.webapi;

import jp.co.obraria.nazo.android.objects.status.StatusManager;

public class NZAddGloveAPI extends WebAPI {
	int glove = 0;
	int use_glove = 0;
	int point = 0;
	int act = 0;
	/**
	 * Defaults to None until the constructor sets it.
	 */
	ITEMADD_TYPE addType  = WebAPI.ITEMADD_TYPE.None;

	public NZAddGloveAPI(int glove, int useGlove, int point, ITEMADD_TYPE addType) {
		super(API_TYPE.AddGlove);
		this.glove = glove;
		this.use_glove = useGlove;
		this.point = point;
		this.addType = addType;
	}

	public NZAddGloveAPI(int glove, int useGlove, int point, ITEMADD_TYPE addType, int act) {
		this(glove, useGlove, point, addType);
		this.act = act;
	}

	@Override
	WebAPIRunnable setRunnable() {
		return new AddGloveRunnable();
	}

	public class AddGloveRunnable extends WebAPIRunnable{
		public AddGloveRunnable(){
			super(NZAddGloveAPI.this.type);
		}

		@Override
		protected void addParameters(NZHttpPost post) {
			// 以下、APIを動かすのに必要なパラメータを追加していく
			String uid = "" + StatusManager.getInstance().getPropertyManager().getU_id();
			post.addEncryptedParameter(U_ID , uid);

			post.addEncryptedParameter(GLOVE , "" + glove);			

			post.addEncryptedParameter(USE_GLOVE , "" + use_glove);			

			// The held glove count is read when parameters are built, not when the API object is
			// constructed.
			int re_glove = StatusManager.getInstance().getPointManager().getGlove();
			post.addEncryptedParameter(RE_GLOVE , "" + re_glove);

			post.addEncryptedParameter(POINT , "" + point);

			post.addEncryptedParameter(ADD_TYPE , "" + addType.getValue());			
			post.addEncryptedParameter(CAMPAIGN_ID , "0");

			// Only ACTFIRST additions carry the act; any other type leaves it out.
			if(addType == ITEMADD_TYPE.ACTFIRST){
				post.addEncryptedParameter(ACT , "" + act);
			}
		}
	}

}
