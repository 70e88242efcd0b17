/*
 * Chooses and builds the answer sheet for an act and puzzle type by switching first on the act
 * number and then on type.getIndex(). Acts 1 to 9 map indices 0 to 3 to their own sheet classes.
 * Act 10 maps indices 1 to 4 to sheets built without the menu layer. Acts outside 1 to 10 get the
 * generic NazoAnswerSheet. The caller receives a newly constructed sheet, or null where no case
 * matches.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;

public class NazoSheetType {
	
	
	public static NazoAnswerSheet getNazoSheet(int act, NazoActAnwserView.NazoAnswer.NAZOTYPE type, float pX, float pY, NZMenuLayer menuLayer)
	{
		// Stays null for any act 2 to 10 whose index has no case, for example act 2 with index 4
		// or act 10 with index 0, so callers must handle a null result.
		NazoAnswerSheet res = null; 
		switch (act){
		case 1:
			// Each case constructs a fresh sheet, and a constructor such as NazoAnswerSheet9_3's
			// builds and attaches its whole button grid, so every call creates new scene entities.
			switch (type.getIndex()) {
				case 0:
					res =(new NazoAnswerSheet1_0(pX, pY, menuLayer));
					break;
				case 1:
					res =(new NazoAnswerSheet1_1(pX, pY, menuLayer));
					break;
				case 2:
					res =(new NazoAnswerSheet1_2(pX, pY, menuLayer));
					break;
				case 3:
					res =(new NazoAnswerSheet1_3(pX, pY, menuLayer));
					break;
				// Act 1 alone falls back to the generic sheet for unmatched indices instead of
				// leaving the result null.
				default:
					res =(new NazoAnswerSheet(pX, pY, act, type, menuLayer));
				}
			
			break;
		case 2:
			switch (type.getIndex()) {
			case 0:
				res =(new NazoAnswerSheet2_0(pX, pY, menuLayer));
				break;
			case 1:
				res =(new NazoAnswerSheet2_1(pX, pY, menuLayer));
				break;
			case 2:
				res =(new NazoAnswerSheet2_2(pX, pY, menuLayer));
				break;
			case 3:
				res =(new NazoAnswerSheet2_3(pX, pY, menuLayer));
				break;
			default:
				break;
			}
			break;

			case 3:
				switch (type.getIndex()) {
				case 0:
					res =(new NazoAnswerSheet3_0(pX, pY, menuLayer));
					break;
				case 1:
					res =(new NazoAnswerSheet3_1(pX, pY, menuLayer));
					break;
				case 2:
					res =(new NazoAnswerSheet3_2(pX, pY, menuLayer));
					break;
				case 3:
					res =(new NazoAnswerSheet3_3(pX, pY, menuLayer));
					break;
				default:
					break;
				}
				break;
			case 4:
				switch (type.getIndex()) {
				case 0:
					res =(new NazoAnswerSheet4_0(pX, pY, menuLayer));
					break;
				case 1:
					res =(new NazoAnswerSheet4_1(pX, pY, menuLayer));
					break;
				case 2:
					res =(new NazoAnswerSheet4_2(pX, pY, menuLayer));
					break;
				case 3:
					res =(new NazoAnswerSheet4_3(pX, pY, menuLayer));
					break;
				default:
					break;
				}
				break;
				
			case 5:
				switch (type.getIndex()) {
				case 0:
					res =(new NazoAnswerSheet5_0(pX, pY, menuLayer));
					break;
				case 1:
					res =(new NazoAnswerSheet5_1(pX, pY, menuLayer));
					break;
				case 2:
					res =(new NazoAnswerSheet5_2(pX, pY, menuLayer));
					break;
				case 3:
					res =(new NazoAnswerSheet5_3(pX, pY, menuLayer));
					break;
				default:
					break;
				}
				break;
			case 6:
				switch (type.getIndex()) {
				case 0:
					res =(new NazoAnswerSheet6_0(pX, pY, menuLayer));
					break;
				case 1:
					res =(new NazoAnswerSheet6_1(pX, pY, menuLayer));
					break;
				case 2:
					res =(new NazoAnswerSheet6_2(pX, pY, menuLayer));
					break;
				case 3:
					res =(new NazoAnswerSheet6_3(pX, pY, menuLayer));
					break;
				default:
					break;
				}
				break;
			
			case 7:
				switch (type.getIndex()) {
				case 0:
					res =(new NazoAnswerSheet7_0(pX, pY, menuLayer));
					break;
				case 1:
					res =(new NazoAnswerSheet7_1(pX, pY, menuLayer));
					break;
				case 2:
					res =(new NazoAnswerSheet7_2(pX, pY, menuLayer));
					break;
				case 3:
					res =(new NazoAnswerSheet7_3(pX, pY, menuLayer));
					break;
				default:
					break;
				}
				break;
			case 8:
				switch (type.getIndex()) {
				case 0:
					res =(new NazoAnswerSheet8_0(pX, pY, menuLayer));
					break;
				case 1:
					res =(new NazoAnswerSheet8_1(pX, pY, menuLayer));
					break;
				case 2:
					res =(new NazoAnswerSheet8_2(pX, pY, menuLayer));
					break;
				case 3:
					res =(new NazoAnswerSheet8_3(pX, pY, menuLayer));
					break;
				default:
					break;
				}
				break;
			case 9:
				switch (type.getIndex()) {
				case 0:
					res =(new NazoAnswerSheet9_0(pX, pY, menuLayer));
					break;
				case 1:
					res =(new NazoAnswerSheet9_1(pX, pY, menuLayer));
					break;
				case 2:
					res =(new NazoAnswerSheet9_2(pX, pY, menuLayer));
					break;
				case 3:
					res =(new NazoAnswerSheet9_3(pX, pY, menuLayer));
					break;
				default:
					break;
				}
				break;
				
			// Act 10 numbers its sheets from 1 rather than 0, and these constructors take only the
			// position, so menuLayer is not passed on.
			case 10:
				switch (type.getIndex()) {
				case 1:
					res =(new NazoAnswerSheet10_1(pX, pY));
					break;
				case 2:
					res =(new NazoAnswerSheet10_2(pX, pY));
					break;
				case 3:
					res =(new NazoAnswerSheet10_3(pX, pY));
					break;
				case 4:
					res =(new NazoAnswerSheet10_4(pX, pY));
					break;
				default:
					break;
				}
				break;
			// Any act not listed, such as 0 or 11, gets the generic sheet built with the given act
			// and type.
			default:
				res =(new NazoAnswerSheet(pX, pY, act, type,menuLayer));
		}

		return res;
	}

}
