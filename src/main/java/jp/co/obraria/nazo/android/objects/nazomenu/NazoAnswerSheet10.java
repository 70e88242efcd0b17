/*
 * Builds the answer sheet for act 10's MIDDLE puzzle: decide and reset buttons at y 135, a hint
 * button at y 210 that starts disabled, and a 3×3 grid of dimmed item views below. Each view is
 * then switched on or off according to the number of released items in the story status.
 */
package jp.co.obraria.nazo.android.objects.nazomenu;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.objects.menu.NZHigedexView;
import jp.co.obraria.nazo.android.objects.nazomenu.NazoActAnwserView.NazoAnswer.NAZOTYPE;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.objects.status.StoryStatusManager;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.DBAdapter;

public class NazoAnswerSheet10 extends NazoAnswerSheet {

    ArrayList<NZHigedexView.HigedexItem> higes = new ArrayList<NZHigedexView.HigedexItem>();

    public NazoAnswerSheet10(float pX, float pY) {
        super( pX, pY,10,NAZOTYPE.MIDDLE);

        setObjects();
    }

    private void setObjects(){

        this.setNazoButtons(135);

        this.setHintButton(210);
        this.hintButton.setSemitransparentWhenDisable(true);

        // On top of the dimmed state set by setHintButton, the hint button is made unclickable,
        // since isReleased is always false for act 10.
        this.hintButton.setEnable(false);

        setKurokoItems();

        setReleaseKuroko();

    }

    /**
     * Creates views for the first nine item types with one shared open adapter, placed at x = 47 +
     * column·140 and y = 345 + row·150; i = 4 lands at (187, 495) and gets tag 5.
     */
    private void setKurokoItems(){

        DBAdapter adapter = new DBAdapter( Utils.getBaseGameActivity() );
        adapter.open();

        for(int i = 0 ; i < 9 ; i++){

            NZHigedexView.HigedexItem.HigedexType type = NZHigedexView.HigedexItem.HigedexType.values()[i];

            NZHigedexView.HigedexItem item = new NZHigedexView.HigedexItem( 47+(i%3)*140 ,345 + (i/3)*150, type, adapter);
            item.setTag(i+1);
            this.attachChild(item);

            item.setAlpha(0.5f);

            higes.add(item);
        }

        adapter.close();

    }

    /**
     * An item counts as released when its id is below the released count, e.g. a count of 3
     * releases ids 0, 1 and 2.
     */
    private void setReleaseKuroko(){

        StoryStatusManager sm = StatusManager.getInstance().getStoryManager();

        int count = sm.releaseKurokoCount();

        for(int i = 0 ; i < higes.size() ; i++ ){

            NZHigedexView.HigedexItem item = higes.get(i);

            item.switchImage(item.getInfo().getId()<count);

        }


    }

}
