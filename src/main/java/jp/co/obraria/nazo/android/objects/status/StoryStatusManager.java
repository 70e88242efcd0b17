/*
 * Keeps the story progress: one ActNazoStatus per act (acts 1 to 10) and one BigNazo for each big
 * puzzle type, all placed in act 10. A single lazily loaded instance is read from a file through
 * StatusManager. Solved flags and hint-item flags are packed into integer bitmasks and exchanged
 * as comma-separated API strings such as "[3,0,5]". Most setters change the flags and then call
 * saveInstance, which writes unless avoidSave is set.
 */
package jp.co.obraria.nazo.android.objects.status;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoAnswerSheet10_1;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoAnswerSheet10_2;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoAnswerSheet10_3;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoAnswerSheet10_4;
import jp.co.obraria.nazo.android.objects.status.ActNazoStatus.NZHint;
import jp.co.obraria.nazo.android.objects.status.ActNazoStatus.NZHint.HintRewardType;
import jp.co.obraria.nazo.android.objects.status.ChapterNazoStatus.BigNazo;
import jp.co.obraria.nazo.android.objects.status.ChapterNazoStatus.NZNazo;
import jp.co.obraria.nazo.android.objects.status.StatusManager.ManagerType;
import jp.co.obraria.nazo.android.util.Utils;

/**
 * Story(NAZO)の進行状況を保持する
 *
 */
public class StoryStatusManager extends SavableUnit {
	private static final long serialVersionUID = -3353816748855244277L;
	/**
	 * Number of acts; getAct hard-codes the matching valid range 1..10, so both must change
	 * together.
	 */
	public static final int ACTIONCOUNT = 10;	private static StoryStatusManager instance = null;
	
	ArrayList<ActNazoStatus> actions = new ArrayList<ActNazoStatus>();
	ArrayList<ChapterNazoStatus.BigNazo> bignazos = new ArrayList<ChapterNazoStatus.BigNazo>();

	public StoryStatusManager() {
		actions.clear();
		makeActInfos();
		makeBigNazos();
	}
	
	/**
	 * Loads the saved state from file on the first call only; later calls return the same object.
	 */
	public static synchronized StoryStatusManager getInstance() {
		if (instance == null)
			instance = (StoryStatusManager) StatusManager.getInstanceFromFile(ManagerType.STORY);
		return instance;
	}
	
	/**
	 * Dereferences instance, so getInstance must have run first. The fresh replacement is not
	 * saved here.
	 */
	public static synchronized void reset() {
		instance.clearInfo();
		instance = new StoryStatusManager();
	}

	/**
	 * Empties only the act list; bignazos keeps its entries.
	 */
	public void clearInfo() {
		actions.clear();
	}
	
	public void setAvoidSave(boolean sw) {
		avoidSave = sw;
	}

	@Override
	public void saveInstance() {
		if (!avoidSave)
			StatusManager.saveStates(this, ManagerType.STORY);		
	}

	/**
	 * Act numbers start at 1, so act n is stored at list index n-1.
	 */
	private void makeActInfos() {
		for(int i=0; i<ACTIONCOUNT; i++) {
			ActNazoStatus act = new ActNazoStatus(i+1);
			actions.add(act);
		}
	}
	
	/**
	 * Creates one BigNazo for every NAZOTYPE except MIDDLE and UNKNOWN, each placed in act 10.
	 */
	private void makeBigNazos() 
	{
		for(NAZOTYPE type : NAZOTYPE.values()) {
			if(type != NAZOTYPE.MIDDLE && type != NAZOTYPE.UNKNOWN) {
				BigNazo nazo = new BigNazo();
				nazo.setLocatedActNumber(10);
				nazo.setType(type);
				bignazos.add(nazo);
			}
		}
	}

	/**
	 * Accepts act numbers 1..10 only; anything else, including 0, yields null.
	 */
	public ActNazoStatus getAct(int act) {
		if(act-1<0 ||act-1>9) return null;
		
		return actions.get(act-1);
	}
	
	/**
	 * Counts a big puzzle as solved once any answer is stored, right or wrong; correctness is
	 * checked separately by isAllBigNazoRightAnswered.
	 */
	public boolean isBigNazoAllSolved()
	{
		for(NAZOTYPE type : NAZOTYPE.values()) 
		{
			if(type != NAZOTYPE.MIDDLE && type != NAZOTYPE.UNKNOWN) 
			{
				if(getBigNazo(type).getAnswer() == null)
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Logs the four answer-sheet results, then requires all four to be right; the sheets are
	 * queried statically, not through bignazos.
	 */
	public boolean isAllBigNazoRightAnswered()
	{
		Utils.debugLog("bignazo 1 : " + NazoAnswerSheet10_1.isRightAnswer()
				+ " 2 : " + NazoAnswerSheet10_2.isRightAnswer()
				+ " 3 : " + NazoAnswerSheet10_3.isRightAnswer()
				+ " 4 :" + NazoAnswerSheet10_4.isRightAnswer());
						
		return NazoAnswerSheet10_1.isRightAnswer()&&
			NazoAnswerSheet10_2.isRightAnswer()&&
			NazoAnswerSheet10_3.isRightAnswer()&&
			NazoAnswerSheet10_4.isRightAnswer();
	
	}
	
	/**
	 * Nulls every stored big-puzzle answer, which makes isBigNazoAllSolved return false again.
	 */
	public void clearBigNazoAnswer() 
	{
		for(NAZOTYPE type : NAZOTYPE.values()) {
			if(type != NAZOTYPE.MIDDLE && type != NAZOTYPE.UNKNOWN) {
				getBigNazo(type).setAnswer(null);
			}
		}	
	}
	
	/**
	 * Linear search returning the first entry of that type; MIDDLE and UNKNOWN have no entry, so
	 * they give null.
	 */
	public BigNazo getBigNazo(NAZOTYPE type)
	{		
		for(int i=0; i<bignazos.size() ; i++) 
		{
			final BigNazo nazo = bignazos.get(i);
			if(nazo.getType() == type) {
				return nazo;
			}
		}
	
		return null;
	}
	
	/**
	 * Act i sets bit i-1. i=0 adds nothing because getAct(0) is null. Example: acts 1 and 3 fully
	 * collected gives 0b101 = 5.
	 */
	public int getAllHintItemGotBitRendered() 
	{
		int rendered = 0x00;
		for (int i = 0; i <= 10; i++) {
			if (isAllHintItemGet(i)) {
				rendered = rendered | (1 << (i-1));
			}
		}
		return rendered;
	}
	
	public String getNazoAnsweredInfoAPIString() {
		return Utils.listToString(getNazoAnsweredInfo());
	}
		
	/**
	 * Covers acts 1..9 only; act 10 is not reported.
	 */
	public ArrayList<Integer> getNazoAnsweredInfo() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for(int i=1; i<=9; i++) {
			Integer value = getNazoAnsweredBitRendered(i);
			list.add(value);
		}
		return list;
	}
	/**
	 * Bit i of the parsed number sets the middle puzzle of act i+1. Example: "5" marks acts 1 and
	 * 3 solved and all others unsolved. Only the text before the first comma is used, and
	 * unparsable text becomes 0, which clears every act.
	 */
	public void setMiddleNazoAnsweredInfo(String nazoinfo) {
		int convertedNum = converStringToInteger(nazoinfo);
		for (int i = 0 ; i < getActCount() ; i++) {
			getAct(i+1).getNazo(NAZOTYPE.MIDDLE).setSolved(((convertedNum >> i) & 1) == 1);
		}

		saveInstance();
	}
	/**
	 * List position i is applied to act i+1, so the first entry belongs to act 1.
	 */
	public void setNazoAnsweredInfo(String nazoinfo) {
		ArrayList<Integer> array = convertApiResponseToArray(nazoinfo);
		for (int i = 0; i < array.size(); i++) {
			int actNumber = i+1;
			int nazoAnsweredInfo = array.get(i);
			setNazoAnswerInfoBitRendered(actNumber, nazoAnsweredInfo);
		}
		saveInstance();
	}
	/**
	 * A small puzzle uses bit (type index - 1). Example: index 3 reads bit 2, so the value 4 marks
	 * it solved.
	 */
	public void setNazoAnswerInfoBitRendered(int actNumber, int nazoAnsweredInfo) {
		ActNazoStatus status = getAct(actNumber);
		ArrayList<NZNazo> nazos = status.getSmallNazos();
		for (NZNazo nazo : nazos) {
			nazo.setSolved(((nazoAnsweredInfo >> (nazo.getType().getIndex()-1)) & 1) == 1);
		}
	}
	/**
	 * Skips MIDDLE, UNKNOWN and KONAZO4, so those never set a bit. An act outside 1..10 gives 0.
	 */
	public int getNazoAnsweredBitRendered(int actNumber) {

		int rendered = 0;
		ActNazoStatus status = getAct(actNumber);
		if (status != null) {
			for (NAZOTYPE type: NAZOTYPE.values()) {
				if (type == NAZOTYPE.MIDDLE || type == NAZOTYPE.UNKNOWN || type == NAZOTYPE.KONAZO4)
					continue;

				if (status.getNazo(type).isSolved())
					rendered |= 1 << (type.getIndex() -1);

			}
		}
		return rendered;
	}
	
	/**
	 * Act i maps to bit i-1. The i=0 pass is skipped by the null check.
	 */
	public int getMiddleNAZOAnsweredBitRendered() {
		int rendered = 0x00;
		for (int i = 0; i <= 10; i++) {
			ActNazoStatus a = getAct(i);
			if (a != null && a.getNazo(NAZOTYPE.MIDDLE).isSolved())
				rendered |= 1 << (i - 1);
		}
		return rendered;
	}
	
	/**
	 * Checks acts 1..9 only; act 10's middle puzzle does not count.
	 */
	public boolean isAllMiddleNazoSolved() {
		for (int i = 1; i < 10; i++) {
			if(getAct(i).getNazo(NAZOTYPE.MIDDLE).isSolved() == false)
				return false;
		}
		return true;
	}
		
	/**
	 * An act with no hints is treated as not complete.
	 */
	public boolean isAllHintItemGet(int actNumber) {
		
		ActNazoStatus act = getAct(actNumber);
		if(act==null) return false;
		
		ArrayList<NZHint> hints = act.getAllHints();
		if(hints.size()==0) return false;
		
		for(NZHint hint : hints) {
			if(hint.isGotten()==false) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Uses the first hint with a matching item number; an unknown item gives false.
	 */
	public boolean isHintItemGetForItemNumber(int actNumber, int itemNumber) 
	{		
		ActNazoStatus act = getAct(actNumber);
		if(act==null) return false;
		
		ArrayList<NZHint> hints = act.getAllHints();
		if(hints.size()==0) return false;
		
		for(NZHint hint : hints) {
			if(hint.getItemNumber()== itemNumber) {
				return hint.isGotten();
			}
		}
			
		return false;
	}

	public NZHint getHintItemNumber(int actNumber, int itemNumber) 
	{	
		ActNazoStatus act = getAct(actNumber);
		if(act==null) return null;
		
		ArrayList<NZHint> hints = act.getAllHints();
		if(hints.size()==0) return null;
		
		for(NZHint hint : hints) {
			if(hint.getItemNumber()== itemNumber) {
				return hint;
			}
		}
			
		return null;
	}
	
	/**
	 * Sums over acts 1..10.
	 */
	public int getGotHintItemCount() {
		int count = 0;
		for (int i = 1; i <= 10; i++) {
			count += getGotHintItemCount(i);
		}
		return count;
	}
	public int getGotHintItemCount(int actNumber) 
	{
		ActNazoStatus act = getAct(actNumber);
		if(act==null) return 0;
		
		int count = 0;
		ArrayList<NZHint> hints = act.getAllHints();
		for(NZHint hint : hints) {
			if(hint.isGotten())
				count ++;
		}
		return count;
	}
	public int getGotHintItemCount(int actNumber,HintRewardType type) 
	{
		ActNazoStatus act = getAct(actNumber);
		if(act==null) return 0;
		
		int count = 0;
		ArrayList<NZHint> hints = act.getAllHints();
		for(NZHint hint : hints) {
			if(hint.isGotten() && hint.getRewardType() == type)
				count ++;
		}
		return count;
	}
	/**
	 * Counts only the hints that the act returns for the given chapter.
	 */
	public int getGotHintItemCount(int actNumber,int chapter) 
	{
		ActNazoStatus act = getAct(actNumber);
		if(act==null) return 0;
		
		int count = 0;
		ArrayList<NZHint> hints = act.getHints(chapter);
		for(NZHint hint : hints) {
			if(hint.isGotten())
				count++;
		}
		return count;
	}
	
	/**
	 * Saves and returns true only when a hint with that item number exists; otherwise nothing
	 * changes.
	 */
	public boolean setHintItemNumber(int actNumber, int itemNumber,boolean isgot) 
	{		
		ActNazoStatus act = getAct(actNumber);
		if(act==null) return false;
		
		ArrayList<NZHint> hints = act.getAllHints();
		if(hints.size()==0) return false;
		
		for(NZHint hint : hints) {
			if(hint.getItemNumber() == itemNumber) {
				hint.setGotten(isgot);				
				saveInstance();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns null rather than an empty list when the act is out of range or has no hints.
	 */
	public ArrayList<NZHint> getHintListForAct(int actNumber) 
	{		
		ActNazoStatus act = getAct(actNumber);
		if(act==null) 
			return null;
		
		ArrayList<NZHint> hints = act.getAllHints();
		if(hints.size()== 0) 
			return null;
		
		return hints;
	}

	public String getHintItemGotInfoAPIString() {
		return Utils.listToString(getHintItemGotInfo());
	}

	/**
	 * Covers acts 1..9 only, as in getNazoAnsweredInfo.
	 */
	public ArrayList<Integer> getHintItemGotInfo() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for(int i=1; i<=9; i++) {
			Integer value = getHintItemGotInfoBitRendered(i);
			list.add(value);
		}
		return list;
	}

	/**
	 * Each entry i is applied to act i+1. If any entry is positive, both event-20 flags are set on
	 * the shared event manager. Returns true in every case.
	 */
	public boolean setHintItemGotInfo(String hintiteminfo) {

		boolean isSetEvent20 = false;

		ArrayList<Integer> array = convertApiResponseToArray(hintiteminfo);
		for (int i = 0 ; i < array.size() ; i++) {
			if (array.get(i) > 0) {
				isSetEvent20 = true;
			}
			int actNumber = i+1;
			int rendered = array.get(i);
			reflectHintItemsToManager(actNumber, rendered);
		}

		if (isSetEvent20) {
			StatusManager.getInstance().getEventManager().setEvent20Entered(true);
			StatusManager.getInstance().getEventManager().setEvent20(true);
		}

		saveInstance();
		return true;
	}

	/**
	 * Writes through the StatusManager's story manager, not necessarily the object this was called
	 * on.
	 */
	public static void reflectHintItemsToManager(int actNumber, int rendered) {
		StatusManager.getInstance().getStoryManager().setHintItemInfoBitRendered(actNumber, rendered);
	}

	/**
	 * Brackets become spaces and the ends are trimmed. Then one field is read before the first
	 * comma and removed with that comma, repeating until the buffer is empty. Example: "[3,0,5]"
	 * becomes "3,0,5", which gives 3, then 0, then 5. Fields are not trimmed one by one, so " 5"
	 * parses as 0.
	 */
	public static ArrayList<Integer> convertApiResponseToArray(String responseString) {
		String output = responseString.replace('[',' ');
		output = output.replace(']',' ');
		output = output.trim();
		ArrayList<Integer> array = new ArrayList<Integer>();
		StringBuffer strbuffer = new StringBuffer(output);
		while (strbuffer.length() > 0) {
			int convertedNum = converStringToInteger(strbuffer.toString());
			strbuffer.delete(0, getNextDelimiterPosition(strbuffer.toString()) + 1);
			array.add(convertedNum);
		}
		return array;
	}

	/**
	 * Parses the text before the first comma. Any exception, such as an empty or non-numeric
	 * field, leaves the result at 0.
	 */
	public static int converStringToInteger(String str) {
		int convertedNum = 0;
		try {
			convertedNum = Integer.parseInt(str.substring(0, getNextDelimiterPosition(str)));
		} catch (Exception ex) {

		}
		return convertedNum;
	}

	/**
	 * Returns the index of the first comma, or the length when there is none, so the whole string
	 * is one field.
	 */
	private static int getNextDelimiterPosition(String buffer) {
		int count = buffer.indexOf(",");
		if (count == -1) count = buffer.length();
		return count;
	}
	
	/**
	 * Bit position equals the item number itself, with no minus-one offset. Example: items 1 and 3
	 * gotten gives 0b1010 = 10.
	 */
	public int getHintItemGotInfoBitRendered(int actNumber) 
	{
		int rendered = 0;		
		ActNazoStatus act = getAct(actNumber);
		if(act==null) return 0x00;
		
		ArrayList<NZHint> hints = act.getAllHints();
		for(NZHint hint : hints) {
			boolean isgot = hint.isGotten();
			if(isgot) {
				int index = hint.getItemNumber();
				rendered |= (1 << index);
			}
		}
		return rendered;
	}
	
	/**
	 * Every hint of the act is overwritten, so items whose bit is clear become not gotten.
	 * Example: got=10 marks items 1 and 3 gotten and every other item not gotten.
	 */
	public void setHintItemInfoBitRendered(int actNumber, int got) 
	{		
		StoryStatusManager manager =  StatusManager.getInstance().getStoryManager();
		
		ArrayList<NZHint> hints = manager.getAct(actNumber).getAllHints();
		
		for(NZHint hint : hints) {
			boolean isGot = ((got >> hint.getItemNumber()) &1) == 1;
			hint.setGotten(isGot);
		}
		
		saveInstance();
	}
		
	public int getActCount() {
		return actions.size();
	}
	
	/**
	 * Counts acts whose hint list is non-empty and fully gotten, the same test as
	 * isAllHintItemGet.
	 */
	public int releaseKurokoCount() {
		int releaseCount = 0;
		for (int i = 0 ; i < getActCount() ; i++) {
			ActNazoStatus actNazoStatus = getAct(i + 1);
			if (actNazoStatus != null && isAllHintsGot(actNazoStatus.getAllHints())) {
				releaseCount++;
			}
		}
		return releaseCount;
	}
	/**
	 * An empty list counts as not all gotten.
	 */
	public static boolean isAllHintsGot(ArrayList<NZHint> list) {
		if(list.size() == 0) {
			return false;
		} else {
			for (int i = 0 ; i < list.size() ; i++) {
				NZHint hint = list.get(i);
				if (hint.isGotten()) {
					continue;
				} else {
					return false;
				}
			}
			return true;
		}
	}
}
