/*
 * Defines the base for story events that overlay the reader. Each event owns a front scene and an
 * optional back scene, which the subclass builds through getFrontScene and getBackgroundScene
 * during construction. Touches go through onAreaTouched, which, when enabled, feeds an optional
 * swipe detector and then both scenes. Events report back through an NZEventListener and name
 * reader parts with ReaderFuntionalUnit, a bit set indexed by ReaderFuntionalType.
 * getEventInstance maps an event number to its subclass.
 */
package jp.co.obraria.nazo.android.objects.event;

import jp.co.obraria.nazo.android.NZScene;
import jp.co.obraria.nazo.android.TouchEnable;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.objects.concierge.NZConciergeLayer;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.reader.NZReaderConfirmView;
import jp.co.obraria.nazo.android.theater.NZTheaterLayer;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.SurfaceGestureDetector;
import org.andengine.input.touch.detector.SurfaceGestureDetectorAdapter;

/**
 * イベント
 * カットシーンなど各種イベントのクラス
 *
 */
public abstract class NZEvent implements ITouchArea,TouchEnable{
    protected NZScene frontScene = null;
    protected NZScene backScene = null;
    protected NZReader reader = null;
    protected NZMenuLayer menu = null;
    protected NZConciergeLayer concierge = null;
    protected NZTheaterLayer theaterLayer = null;
    /**
     * When false, the start animation is skipped; only the constructor that takes a boolean sets
     * it.
     */
    protected boolean withStartAnimation = true;
    protected boolean forward = true; //遡っても良いか、になっているが要は
                                      //エンドロールの時のみ次以降に進む処理

    protected NZEventListener eventListener = null;
    /**
     * Built on the UI thread by setGestureDetector, so it stays null until that runs;
     * onAreaTouched checks for this.
     */
    SurfaceGestureDetector gestureDetector = null;

    /**
     * When false, onAreaTouched returns false without passing the touch on.
     */
    boolean enable = true;

    /**
     * Listener
     */
    public  abstract static class NZEventListener {
        /**
         * イベント開始直前に呼ばれる
         */
        public abstract void onStart();
        /**
         * イベント終了直後に呼ばれる
         */
        public abstract void onFinished(NZEvent event,boolean forward);

        /**
         * リーダーフッター機能を有効にするかの指定。
         *
         * @param parts ReaderPartsのビット
         */
        public void needReaderFunctionlParts(ReaderFuntionalUnit parts) {}

        /**
         * リーダーフッター機能を止めるかの指定。
         * イベントの途中で無効にしたい場合に使う
         *
         * @param parts ReaderPartsのビット
         */
        public void cancelReaderFunctionParts(ReaderFuntionalUnit parts) {}

        /**
         * イベントに使用されているシーンのZ-Orderを変更
         *
         * @param event Z-Order変更を呼んだイベント
         * @param order イベントのZ-Order
         */
        public void changeFrontSceneZOrder(NZEvent event, int order) {}

        /**
         * コンシェルジュや各種メニューを強制的に開くイベント
         */
        public void requestOpen(NZEvent event, ReaderFuntionalUnit parts) {}
    }

    /**
     * Each value links a class to a bit position in ReaderFuntionalUnit. NONE has no class and
     * index -1, which union and diff ignore.
     */
    public enum ReaderFuntionalType {
        NONE(null, -1),
        THEATER(NZTheaterLayer.class, 0),
        READER(NZReader.class, 1),
        MENU(NZMenuLayer.class, 2),
        CONCIERGE(NZConciergeLayer.class, 3),
        READERCONFIRM(NZReaderConfirmView.class, 4),
        HOMEBUTTON(NZButtonSprite.class,5),;

        Class<?> classType = null;
        int index = -1;

        ReaderFuntionalType(Class<?> cls, int i) {
            classType = cls;
            index = i;
        }

        public int getIndex() {
            return index;
        }

        public Class<?> getClassType() {
            return classType;
        }

        /**
         * Compares classes by identity, so a subclass of a listed class finds nothing. NONE is
         * skipped because its class is null, and no match returns null.
         */
        public static ReaderFuntionalType getType(Class<?> classType) {
            for(ReaderFuntionalType t: values()) {
                if (t.getClassType() != null && t.getClassType() == classType) {
                    return t;
                }
            }
            return null;
        }
    }

    public static class ReaderFuntionalUnit {
        /**
         * Bit mask with one bit per index; for example, MENU (2) gives 4, and adding CONCIERGE (3)
         * gives 12.
         */
        int unit = 0;

        public ReaderFuntionalUnit union(ReaderFuntionalType type) {
            if (type.getIndex() != -1) {
                unit = unit | (1 << type.getIndex());
            }
            return this;
        }

        public ReaderFuntionalUnit diff(ReaderFuntionalType type) {
            // Flips the bit only when it is set, so diff always clears and never adds a type.
            if (type.getIndex() != -1 && (unit & (1 << type.getIndex())) != 0) {
                unit = unit ^ (1 << type.getIndex());
            }
            return this;
        }

        public boolean containsType(ReaderFuntionalType type) {
            // A null type gives false. For NONE, Java shifts by -1 & 31, which is 31, a bit union
            // never sets, so it also gives false.
            return type != null && (unit & (1 << type.getIndex())) != 0;
        }
    }

    int eventNo;

    /**
     * constructor
     */
    public NZEvent(int eventNo, NZEventListener eventListener) {
        // Every constructor stores its references before initialize. initialize calls the
        // subclass's getFrontScene and getBackgroundScene, which run before the subclass's own
        // constructor body and field initializers. This constructor leaves reader null.
        setEventListener(eventListener);
        this.eventNo = eventNo;
        initialize();
    }

    public NZEvent(int eventNo, NZEventListener eventListener, NZReader reader) {
        this.reader = reader;
        this.eventNo = eventNo;
        setEventListener(eventListener);
        initialize();
    }

    public NZEvent(int eventNo, NZEventListener eventListener, NZReader reader, NZConciergeLayer concierge, NZTheaterLayer theaterLayer) {
        this.reader = reader;
        this.eventNo = eventNo;
        this.concierge = concierge;
        this.theaterLayer = theaterLayer;
        setEventListener(eventListener);
        initialize();
    }

    /**
     *
     * @param eventNo
     * @param eventListener
     * @param reader
     * @param concierge
     * @param withStartAnimation false : skip animation
     */
    public NZEvent(int eventNo, NZEventListener eventListener, NZReader reader, NZConciergeLayer concierge, boolean withStartAnimation) {
        this.reader = reader;
        this.eventNo = eventNo;
        this.concierge = concierge;
        this.withStartAnimation = withStartAnimation;
        setEventListener(eventListener);
        initialize();
    }

    public NZEvent(int eventNo, NZEventListener eventListener, NZReader reader, NZMenuLayer menu) {
        this.menu = menu;
        this.reader = reader;
        this.eventNo = eventNo;
        setEventListener(eventListener);
        initialize();
    }

    public NZEvent(int eventNo, NZEventListener eventListener, NZReader reader, NZMenuLayer menu, NZTheaterLayer theaterLayer) {
        this.menu = menu;
        this.reader = reader;
        this.eventNo = eventNo;
        this.theaterLayer = theaterLayer;
        setEventListener(eventListener);
        initialize();
    }

    public NZEvent(int eventNo, NZEventListener eventListener, NZReader reader, NZConciergeLayer concierge) {
        // Same as the boolean constructor with the start animation on.
        this(eventNo, eventListener, reader, concierge, true);
    }

    public void setEventListener(NZEventListener eventListener){
        this.eventListener = eventListener;
    }

    /**
     * イベントの方向を指定。エンドロール時のみ
     * @param forward 過去の読み込み順にセットする場合はfalse
     */
    public NZEvent setDirection(boolean forward) {
        // Returns this so the call can be chained right after construction.
        this.forward = forward;
        return this;
    }
    /**
     * 初期化
     */
    private void initialize(){
        // Stores whatever the subclass returns; a subclass that builds its scene lazily still sees
        // frontScene as null when getFrontScene is called here.
        frontScene = getFrontScene();
        backScene  = getBackgroundScene();
    }

    public NZScene getFrontNZScene(){
        return frontScene;
    }
    public NZScene getBackNZScene(){
        return backScene;
    }

    @Override
    public boolean contains(float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // Reports every point as inside the area.
        return true;
    }
    @Override
    public float[] convertSceneToLocalCoordinates(float pX, float pY) {
        return null;
    }
    @Override
    public float[] convertLocalToSceneCoordinates(float pX, float pY) {
        return null;
    }

    protected void setGestureDetector(final Runnable action) {
        // The detector is created on the Android UI thread, so it may not exist yet when this
        // method returns. Only a left swipe runs the action.
        Utils.getBaseGameActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                gestureDetector = new SurfaceGestureDetectorAdapter(Utils.getBaseGameActivity()) {
                    protected boolean onSwipeLeft() {
                        action.run();
                        return true;
                    }
                };
            }
        });
    }

    public void setEnable(boolean enable){
        this.enable = enable;
    }

    public boolean getEnable(){
        return enable;
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
        // A disabled event does not consume the touch.
        if(!enable){
            return false;
        }
        // The detector sees the event first, then the front and back scenes, each only if present.
        // The result is true whenever the event is enabled, so the touch counts as handled even if
        // no scene used it.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(pSceneTouchEvent);
        }
        if(frontScene != null){
            frontScene.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
        }
        if(backScene != null){
            backScene.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
        }
        return true;
    }


    public static NZEvent getEventInstance(int eventNo, NZEventListener eventListener,
            NZReader reader, NZMenuLayer menu, NZConciergeLayer concierge, NZTheaterLayer theaterLayer) {
        // Same lookup with the start animation on.
        return getEventInstance(eventNo, eventListener, reader, menu, concierge, theaterLayer, true);
    }

    /**
     * イベント番号からイベントのインスタンスを取得します。
     */
    public static NZEvent getEventInstance(
            int eventNo, NZEventListener eventListener,
            NZReader reader, NZMenuLayer menu, NZConciergeLayer concierge, NZTheaterLayer theaterLayer, boolean withStartAnimation) {
        NZEvent retEvent = null;

        // Unlisted numbers return null. withStartAnimation reaches only event 13.
        switch (eventNo) {
        case 20:
            retEvent = new ExplainConciergeBoard(eventListener, reader, concierge, theaterLayer);
            break;
        case 1://コンシェルジュ 1ページ
            retEvent = new ConciergeOnePageEvent(eventListener, reader, concierge, menu);
            break;
        case 21://コンシェルジュ表示促す
            retEvent = new ConciergeIndicatorEvent(eventListener, reader, menu, concierge);
            break;
        case 10://中間答シート表示促す
            retEvent = new MiddleNazoIndicatorEvent(eventListener, reader, menu, concierge);
            break;
        case 22://なぞ鍵ショップ表示促す
            retEvent = new NazoShopIndicatorEvent(eventListener, reader, menu);
            break;
        case 23://ヒゲボウズ表示促す
            retEvent = new HigeIndicatorEvent(eventListener, reader, menu);
            break;

        case 3:
            retEvent = new ExplainKonazoEvent(eventListener, reader);
            break;
        case 13:
            retEvent = new ConfirmCheckEvent(reader, menu, concierge, eventListener, withStartAnimation);
            break;
        case 12://子役降りる
            retEvent = new RoleDownEvent(eventListener, reader);
            break;
        case 11://なぞ鍵イメージアップ
            retEvent = new NazoImageUpEvent(eventListener, reader);
            break;
        default:
            retEvent = null;
            break;
        }

        return retEvent;
    }

    public int getEventNo() {
        return eventNo;
    }



    /**
     * シーン生成処理
     */
    protected abstract NZScene getBackgroundScene();
    /**
     * Called from initialize during construction, before subclass fields are set.
     */
    protected abstract NZScene getFrontScene();

    public abstract void eventFinish();
    public abstract void eventStart();
    public abstract boolean isFuntional();
    public abstract boolean keepReaderFunctional();

}
