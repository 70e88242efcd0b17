/*
 * Runs an ordering puzzle with four transparent tappable columns. Each tap on a still-enabled
 * column stamps it with the next number from 1 to 4, shows a numbered image and disables the
 * column. responseToAnswerAreas counts a tap only when the down and up points are within 10 units,
 * and only while the sheet is released and unsolved. currentIndex counts the numbered columns; at
 * 4 the decide button is enabled, and it checks the tags against a fixed order. Reset removes
 * every column's image, re-enables the columns and restarts the count.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.ScrollView;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

public class NazoAnswerSheet2_2 extends NazoAnswerSheet {

	/**
	 * Transparent clickable rectangle whose tag holds its assigned order number, -1 when
	 * unassigned, with an optional child sprite showing that number.
	 */
	public static class TouchableNumberRectangle extends ClickableRectangle {

		Sprite item = null;
		/**
		 * When empty, setIndex builds the image name from the index; otherwise this name is used
		 * instead.
		 */
		String itemRef = "";
		int refType = -1;

		public TouchableNumberRectangle(float pX, float pY, float pWidth,
				float pHeight) {
			super(pX, pY, pWidth, pHeight, Utils.getBaseGameActivity()
					.getVertexBufferObjectManager());
			this.setColor(Color.TRANSPARENT);
			this.setTag(-1);
		}

		/**
		 * The tag is set first, so it holds the index even when no sprite is drawn, e.g. for an
		 * index outside 1..9.
		 */
		public void setIndex(int index) {
			this.setTag(index);

			if (this.item == null) {
				if (item != null)
					this.removeItem();

				// Index 3 with no itemRef loads "nazo2_btn3.png".
				if (index >= 1 && index <= 9) {
					if (this.itemRef.equals(""))
						this.item = Utils.makeSprite(0, 0, "nazo2_btn" + index
								+ ".png");
					else
						this.item = Utils.makeSprite(0, 0, this.itemRef);
					// Centres the sprite, e.g. a 60×60 image in a 90×220 column lands at (15, 80).
					this.item.setPosition(this.getWidth() / 2
							- this.item.getWidth() / 2, this.getHeight() / 2
							- this.item.getHeight() / 2);

					float rotation = this.getRotation();
					// Counter-rotates the image so it stays upright when the rectangle is rotated.
					this.item.setRotation(-rotation);

					this.attachChild(this.item);
				}
			}
		}

		public void setItemReference(String ref) {
			this.itemRef = ref;
		}

		public void removeItem() {
			if (this.item != null) {
				// The tag goes back to -1 immediately so determineTheAnswer sees the column as
				// unassigned; the detach is deferred to the update thread.
				Sprite beremoved = this.item;
				this.item = null;
				this.setTag(-1);
				Utils.getBaseGameActivity().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						beremoved.detachSelf();
					}
				});
			}
		}

		public void setReferenceType(int type) {
			this.refType = type;
		}

		public int getRefType() {
			return this.refType;
		}

	}

	ArrayList<TouchableNumberRectangle> answerList = new ArrayList<TouchableNumberRectangle>();

	/**
	 * Columns numbered so far, from 0 to 4; the next tap assigns currentIndex + 1.
	 */
	int currentIndex = 0;

	ScrollView.Point downP = null;

	/**
	 * Set while a release is matched against the columns and cleared on every exit from that loop.
	 */
	boolean isTouchProcessing;

	public NazoAnswerSheet2_2(float pX, float pY, NZMenuLayer menuLayer) {
		super(pX, pY, 2, NazoActAnwserView.NazoAnswer.NAZOTYPE.KONAZO2,
				menuLayer);

		setObjects();

		isTouchProcessing = false;
	}

	private void setObjects() {
		setTouchableItem();

		setNazoButtons(410);
		setHintButton(495);
		setHintItems(670);

		if (!isReleased()) {
			setCannotAnswerPopup(250);
		}
	}

	// 答えのアイテム選択が終了したかのチェック - 4つの番号が選択される
	private boolean isAnswerReady() {
		if (this.currentIndex == 4)
			return true;

		return false;
	}

	@Override
	protected boolean determineTheAnswer() {
		if (!this.isAnswerReady())
			return false;

		// Tags are tap order, so column 0 must be tapped first, column 3 second, column 1 third
		// and column 2 fourth.
		return (this.answerList.get(0).getTag() == 1
				&& this.answerList.get(1).getTag() == 3
				&& this.answerList.get(2).getTag() == 4 && this.answerList
					.get(3).getTag() == 2);
	}

	@Override
	protected void onDecideButtonClick() {
		super.onDecideButtonClick();
		// No response until all four columns are numbered.
		if (!isAnswerReady()) {
			return;
		} else {
			if (determineTheAnswer()) {
				this.responseToAnswer(true);
				this.onResetButtonClick();
			} else {
				this.responseToAnswer(false);
			}
		}
	}

	@Override
	protected void onResetButtonClick() {
		super.onResetButtonClick();
		this.currentIndex = 0;

		// removeItem resets each tag; setEnabled(true) makes the column tappable again.
		for (TouchableNumberRectangle item : this.answerList) {
			item.removeItem();
			item.setEnabled(true);
		}
	}

	private void setTouchableItem() {
		// Columns start at x 20, 130, 230 and 330 with widths 100, 90, 90 and 110, leaving 10-unit
		// gaps, all at y 100 and 220 tall.
		ScrollView.Point[] areaPointList = new ScrollView.Point[] { new ScrollView.Point(20, 100),
				new ScrollView.Point(130, 100), new ScrollView.Point(230, 100), new ScrollView.Point(330, 100) };
		ScrollView.Point[] areaSizeList = new ScrollView.Point[] { new ScrollView.Point(100, 220),
				new ScrollView.Point(90, 220), new ScrollView.Point(90, 220), new ScrollView.Point(110, 220) };

		// The add order fixes the indices that determineTheAnswer checks.
		for (int i = 0; i < 4; i++) {

			TouchableNumberRectangle item = new TouchableNumberRectangle(
					areaPointList[i].X, areaPointList[i].Y, areaSizeList[i].X,
					areaSizeList[i].Y);

			this.attachChild(item);
			this.answerList.add(item);
		}
	}

	private synchronized boolean responseToAnswerAreas(
			TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {

		// A locked or solved sheet ignores taps entirely.
		if (isReleased() && !isSolved()) {
			if (pSceneTouchEvent.isActionDown()) {
				this.downP = new ScrollView.Point(pSceneTouchEvent.getX(),
						pSceneTouchEvent.getY());
			}

			ScrollView.Point currentP = new ScrollView.Point(pSceneTouchEvent.getX(),
					pSceneTouchEvent.getY());

			if (this.downP != null) {
				double dist = this.downP.getDistance(currentP);
				// A move of more than 10 units from the down point is treated as a drag and
				// rejected.
				if (dist > 10) {
					return false;
				}
			}

			if (this.downP != null && pSceneTouchEvent.isActionUp()) {
				if (this.isTouchProcessing)
					return false;

				this.isTouchProcessing = true;

				for (TouchableNumberRectangle item : answerList) {
					// Numbered columns are skipped, so each column gets only one number.
					if (!item.isEnabled())
						continue;

					if (item.contains(pSceneTouchEvent.getX(),
							pSceneTouchEvent.getY())) {
						NZSoundController
								.getInstance()
								.playSound(
										NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
						// The pre-increment gives 1 on the first tap; Math.min caps the value at
						// 4.
						item.setIndex(Math.min(++this.currentIndex, 4));
						item.setEnabled(false);
						this.enableButton(this.resetButton, true);
						// The fourth assignment enables the decide button.
						if (this.currentIndex >= 4)
							this.enableButton(this.decideButton, true);
						this.isTouchProcessing = false;
						return true;
					}
				}
				this.isTouchProcessing = false;
			}

		}

		return false;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {

		this.responseToAnswerAreas(pSceneTouchEvent, pTouchAreaLocalX,
				pTouchAreaLocalY);
		// The base handler always runs, so the shared buttons work whatever the columns did.
		return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
				pTouchAreaLocalY);
	}

}
