/*
 * Builds the home map scene: a scrollable map with route sprites and numbered spots whose look
 * comes from the player's released act, then slides the map into view before adding the tab bar,
 * mask, menu and first-play shadow. The constructor runs setObjects in a fixed order, but tab,
 * menu and blackMask are only created when the slide finishes, so code that touches tab or menu
 * before then finds null. Tapping a spot or a tab opens an ActionStartView over the map, and
 * closing it restores the tab, map and menu. When the big puzzle is solved, a tenth spot downloads
 * act 10 content if needed and then replaces this scene with a reader scene for the ending.
 */
package jp.co.obraria.nazo.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;

import jp.co.obraria.nazo.android.music.NZMusicController;
import jp.co.obraria.nazo.android.music.NZSoundController;
import jp.co.obraria.nazo.android.objects.NZReader;
import jp.co.obraria.nazo.android.objects.menu.NZMenuButton;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer;
import jp.co.obraria.nazo.android.objects.status.ProgressManager;
import jp.co.obraria.nazo.android.objects.status.StatusManager;
import jp.co.obraria.nazo.android.util.GAUtils;
import jp.co.obraria.nazo.android.util.NZDialogBuilder;
import jp.co.obraria.nazo.android.util.SpriteSheetLoader;
import jp.co.obraria.nazo.android.util.Utils;
import jp.co.obraria.nazo.android.util.db.HintBean;
import jp.co.obraria.nazo.android.util.webapi.DownloadContentsLoadingScene;
import jp.co.obraria.nazo.android.views.home.ActionSpot;
import jp.co.obraria.nazo.android.views.home.ActionStartView;
import jp.co.obraria.nazo.android.views.home.HomeTabView;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class HomeScene extends NZScene {

    /**
     * Sprite sheet names passed to the base constructor and returned again by getUsedSpriteSheets.
     */
    private static final String[] sprites = new String[]{
            "home", "home_map", "home2",
            "home3", "common", "common2",
            "menu", "menu2", "nazo_common" };

    /**
     * Map coordinates of spots 1 to 9, where index i belongs to act i + 1; startAnimation zooms to
     * index releasedAct - 1, so the released act must lie between 1 and 9.
     */
    static final ScrollView.Point[] chapterPoints = new ScrollView.Point[] { new ScrollView.Point(510, 487),
            new ScrollView.Point(790, 646), new ScrollView.Point(632,1151),new ScrollView.Point(622,556), new ScrollView.Point(1100,1090),
            new ScrollView.Point(1289,674), new ScrollView.Point(1123,415), new ScrollView.Point(1407,1158),new ScrollView.Point(943,1380)};

    /**
     * Positions for route sprites 1 to 8, where index i - 1 places "home_map_route" + i + ".png".
     */
    static final ScrollView.Point[] routePositions = new ScrollView.Point[] {
            new ScrollView.Point(531, 567), new ScrollView.Point(562, 726), new ScrollView.Point(640,628),
            new ScrollView.Point(742,626), new ScrollView.Point(1145, 760), new ScrollView.Point(1153, 458),
            new ScrollView.Point(1153, 458), new ScrollView.Point(983, 1258) };

    /**
     * Created first in setObjects; the animation, routes, spots and pointer all attach to or move
     * this view.
     */
    ScrollView mapBackground = null;
    ArrayList<Sprite> routes = new ArrayList<>();
    ArrayList<ActionSpot> spots = new ArrayList<>();
    /**
     * Non-null while a start view is shown; showChapterStartView reads it to ignore map taps
     * during that time.
     */
    ActionStartView actStartView = null;
    HomeTabView tab = null;
    Rectangle blackMask = null;
    NZMenuLayer menu = null;
    /**
     * Read only when the slide-in starts, 2 seconds after construction, so the setter must be
     * called before then to get the reverse-scroll sound.
     */
    boolean fromReaderScene = false;
    /**
     * Bouncing pointer over spot 1, created only on the first story start.
     */
    Sprite yubi = null;

    public HomeScene() {
        super(sprites);
        setObjects();
    }

    /**
     * Order matters: the map background must exist before the animation, routes and spots use it,
     * and the spot listeners can only be set once setChapterSpot has filled spots.
     */
    private void setObjects() {
        setColor(Color.BLACK);
        setMusic();
        setMapBackground();
        startAnimation();
        setActRoutes();
        setChapterSpot();
        setChapterSpotListeners();
        GAUtils.sendGAScreen(Utils.getBaseGameActivity(), GAUtils.GA_VIEW_HOME);
    }

    private void startAnimation() {
        // Read once here and captured for the final zoom one second after the slide.
        final int currentAct = StatusManager.getInstance().getProgressManager().getProgressInfo().getReleasedAct();
        // Scales to half about the top-left corner, centres, locks scrolling and pushes the map
        // 1010 up so the black scene shows during the first delay.
        mapBackground.setScaleCenter(new ScrollView.Point(0, 0));
        mapBackground.setScale(.5f);
        mapBackground.moveToCenter();
        mapBackground.setEnable(false);
        mapBackground.setY(-1010);

        mapBackground.clearEntityModifiers();
        // Timeline: wait 2 s, ease the map from y -1010 to 0 over 0.6 s, wait 1 s, then zoom to
        // the released act's spot and unlock scrolling, so the map ignores drags for about 3.6 s.
        mapBackground.registerEntityModifier( new SequenceEntityModifier(
                new DelayModifier(2f),
                new MoveYModifier(0.6f, mapBackground.getY(), 0f,
                new IEntityModifier.IEntityModifierListener() {
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        if (fromReaderScene) {
                            // マップ逆スクロールの音
                            NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEHome);
                        }
                    }
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        // anime finished
                        setTab();
                        setBlackMask();
                        setMenu();
                        setShadow();
                        setZOrder();
                    }
                }, EaseSineInOut.getInstance())
                , new DelayModifier(1, new IEntityModifier.IEntityModifierListener() {
                    public void onModifierStarted(
                            IModifier<IEntity> pModifier, IEntity pItem) {

                    }
                    public void onModifierFinished(
                            IModifier<IEntity> pModifier, IEntity pItem) {
                        // For example, released act 3 zooms to chapterPoints[2], (632, 1151).
                        mapBackground.zoomInToPosition(.5f, chapterPoints[currentAct-1]);
                        mapBackground.setEnable(true);
                    }
                })));

    }

    private void setMusic() {
        // Sets the theme track, starts it and stores it as the current BGM.
        NZMusicController.setMusicFileName("Nazo_THEME _2_Short.m4a", false);
        NZMusicController.getInstance(Utils.getBaseGameActivity()).play();
        NZMusicController.saveCurrentBGMInfo();
    }

    private void setMenu() {
        menu = new NZMenuLayer(NZMenuLayer.MenuType.HOME);
        // Z 10 keeps the closed menu above the start view (1) but under the tab (20).
        menu.setZIndex(10);
        attachChild(menu);
        sortChildren();
        registerTouchArea(menu);
        menu.setMenuEventListener(new NZMenuLayer.NZMenuListener() {
            public void onMenuOpen() {
                // Opening the menu disables the nine spots and the tab through enableItems;
                // closing enables them again.
                mapBackground.menuOpen(true);
                enableItems(true);
            }
            public void onMenuClose() {
                mapBackground.menuOpen(false);
                enableItems(false);
            }

            @Override
            public void onSkip(HintBean info) {
                // Hands the hint's act and skip values to ReaderScene.skipTo with this scene as
                // the source.
                ReaderScene.skipTo(HomeScene.this, info.getAct(), info.getSkip());
            }
        });

        menu.setMoveMenuLayerZorderListener(new NZMenuButton.MoveMenuLayerZOrderListener() {
            @Override
            public void onShouldMoveForeward() {
                // Raised to 30 so the menu draws over the tab, which is disabled meanwhile;
                // onShouldMoveBack returns both to z 10 and enabled.
                menu.setZIndex(30);
                sortChildren();
                tab.setEnable(false);
            }
            @Override
            public void onShouldMoveBack() {
                menu.setZIndex(10);
                sortChildren();
                tab.setEnable(true);
            }
        });
        menu.moveInMenuButton();
    }

    private void setBlackMask() {
        // A 640 by 960 black rectangle covering y 960 to 1920.
        blackMask = new Rectangle(0, 960, 640, 960, Utils.getBaseGameActivity().getVertexBufferObjectManager());
        blackMask.setColor(Color.BLACK);
        attachChild(blackMask);
    }

    private void setZOrder() {
        tab.setZIndex(20);
        sortChildren();
    }

    private void setTab() {
        // Tab bar placed at y 830; a tab click plays the OK sound and opens the start view for
        // that chapter.
        tab = new HomeTabView(0f, 830f);
        tab.setOnClickListenr(new HomeTabView.OnClickListener() {

            public void onClick(int chapter) {
                // タブをクリック
                NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
                showChapterStartView(chapter, StartType.TAB);
            }
        });

        attachChild(tab);
        registerTouchArea(tab);
    }

    private void setChapterSpotListeners() {
        // One listener is shared by the nine spots in spots; the tenth spot is not in that list
        // and gets its own listener.
        ActionSpot.OnClickListener clickListener = new ActionSpot.OnClickListener() {
            public void onClick(ActionSpot spot, float pTouchAreaLocalX,
                                float pTouchAreaLocalY) {
                // マップをクリック
                NZSoundController.getInstance().playSound(NZSoundController.NZSoundControllerEffect.NZSoundControllerSEOkButton);
                showChapterStartView(spot.getActNumber(), StartType.MAP);
            }
        };
        for (ActionSpot spot : spots) {
            spot.setOnClickListener(clickListener);
        }
    }

    enum StartType {
        MAP, TAB
    };

    /**
     * Map taps are dropped while a start view is open, but a tab tap replaces it: the old one is
     * released with false before a new one is built.
     */
    private void showChapterStartView(int act, StartType from) {
        if (actStartView != null) {
            if (from == StartType.MAP) {
                return;
            }
        }

        if (actStartView != null) {
            actStartView.release(false);
        }

        // The pointer fades out over 0.6 s and is detached once the first start view opens.
        if (yubi != null) {
            yubi.registerEntityModifier(new FadeOutModifier(0.6f, new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                }

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    Utils.removeEntity(yubi);
                }
            }));
        }
        // Runs the tab animation for this act; onClose runs it with 0.
        tab.runAnimation(act);
        menu.moveDownMenuButton();

        actStartView = new ActionStartView(act, this);
        // Z 1 keeps the start view under the menu (10) and tab (20).
        actStartView.setZIndex(1);
        actStartView.setPosition(0, -20);
        actStartView.setOnCloseListener(new ActionStartView.OnCloseListener() {
            @Override
            public void onClose() {
                // Clearing actStartView lets the next map tap open a view again, and the map
                // unlocks and the menu button returns.
                tab.runAnimation(0);
                if (actStartView != null) {
                    actStartView.release();
                }
                Utils.removeEntity(actStartView);
                actStartView = null;
                mapBackground.setEnable(true);
                menu.moveInMenuButton();
            }
        });
        // Before the start view pops, the tab is pulled down and the menu removed.
        ActionStartView.BeforePoppedListener beforePop = new ActionStartView.BeforePoppedListener() {
            @Override
            public void onPop() {
                removeTabs();
            }
        };
        actStartView.setPopListener(beforePop);

        // Scrolling stays locked until onClose runs.
        mapBackground.setEnable(false);
        attachChild(actStartView);
        sortChildren();

    }

    private void removeTabs() {
        Utils.pullDownObj(tab);
        Utils.removeEntity(menu);
    }

    /**
     * action spot生成
     */
    private void setChapterSpot() {
        // With released act 3, spots 1 and 2 are DONE, spot 3 is CURRENT and spots 4 to 9 are
        // NOT_YET.
        StatusManager SM = StatusManager.getInstance();
        ProgressManager PM = SM.getProgressManager();
        int releasedAction = PM.getProgressInfo().getReleasedAct();
        for (int i = 0; i < 9; i++) {
            ActionSpot.PointType ptype;
            if (i + 1 < releasedAction) {
                ptype = ActionSpot.PointType.DONE;
            } else if (i + 1 == releasedAction) {
                ptype = ActionSpot.PointType.CURRENT;
            } else {
                ptype = ActionSpot.PointType.NOT_YET;
            }
            ActionSpot spot = ActionSpot.getInstance(chapterPoints[i].X,
                    chapterPoints[i].Y, ptype, i + 1);
            mapBackground.attachToScrollView(spot);
            this.registerTouchArea(spot);
            this.spots.add(spot);
        }
        // Called after the loop so the pointer is attached to the scroll view after the nine
        // spots.
        addYubi();

        /*
        大謎を解いていたら第10スポットを追加
         */
        if(StatusManager.getInstance().getPropertyManager().isBigNazoSolved()){
            // Fixed position and NOT_YET look; since it is not in spots, enableItems does not
            // disable it while the menu is open.
            ActionSpot spot = ActionSpot.getInstance(975f, 616f, ActionSpot.PointType.NOT_YET, 10);
            mapBackground.attachToScrollView(spot);
            this.registerTouchArea(spot);
            spot.setOnClickListener(new ActionSpot.OnClickListener() {
                @Override
                public void onClick(ActionSpot spot, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    startDownloadView();
                }
            });
        }
    }

    private void loadEnding() {
        // Fades a full-screen black rectangle from alpha 0 to 1 over 0.5 s, then replaces this
        // scene with act 10 from position 0 in RESTART mode.
        Rectangle rec = Utils.makeScreenSizeRec();
        rec.setColor(Color.BLACK);
        rec.setAlpha(0);
        attachChild(rec);
        rec.registerEntityModifier(new AlphaModifier(0.5f, 0f, 1f, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                Utils.debugLog("bignazoshow : enter ending!!");
                ReaderScene readerScene = new ReaderScene(10, 0, NZReader.StartType.RESTART);
                Utils.getBaseGameActivity().popAndPush(readerScene);
            }
        }));
    }

    private void startDownloadView() {
        // If act 10 content is already present the ending starts at once; otherwise a download
        // scene is pushed on top of this one.
        if (DownloadContentsLoadingScene.isDownloadContentsExisted(10)) {
            loadEnding();
        } else {
            DownloadContentsLoadingScene scene = new DownloadContentsLoadingScene(10);
            scene.setDownloadSceneListener(new DownloadContentsLoadingScene.DownloadSceneListener() {
                @Override
                public void onFinished(boolean error) {
                    if (error) {
                        // The dialog is built and shown on the UI thread, as Android requires; its
                        // one button pops the download scene.
                        Utils.getBaseGameActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog dialog = NZDialogBuilder.makeADialog(Utils.getBaseGameActivity(),
                                        Utils.getRString("net_error_dialog_title"),
                                        Utils.getRString("net_error_dialog_msg"),
                                        Utils.getRString("net_error_dialog_confirm"),
                                        "",
                                        "",
                                        new NZDialogBuilder.NZdialogOnClickListener() {
                                            @Override
                                            public void onButton1Click(DialogInterface dialog, int which) {
                                                Utils.getBaseGameActivity().popScene();
                                            }
                                        }
                                );
                                dialog.show();
                            }
                        });
                    } else {
                        // The download scene is taken off first, so popAndPush replaces this scene.
                        Utils.getBaseGameActivity().popScene();
                        loadEnding();
                    }
                }
            });
            // The listener above pops this pushed scene on success and from the error dialog.
            Utils.getBaseGameActivity().pushScene(scene);
        }
    }

    /**
     * Pointer used only on the first story start.
     */
    protected void addYubi() {
        if (StatusManager.getInstance().getPropertyManager().isFirstStoryStart()) {
            // Offset from spot 1, giving (410, 377), then it loops 10 right and 10 down over 0.4 s
            // and back.
            final ScrollView.Point p = new ScrollView.Point(chapterPoints[0].X-100, chapterPoints[0].Y-110);
            yubi = Utils.makeSprite(p.X, p.Y, "home_arrow2.png");
            mapBackground.attachToScrollView(yubi);
            yubi.setScale(0.5f);
            yubi.setRotation(125);
            yubi.registerEntityModifier(new LoopEntityModifier(
                    new SequenceEntityModifier(
                            new MoveModifier(0.4f, p.X, p.X+10, p.Y,  p.Y+10, EaseSineInOut.getInstance()),
                            new MoveModifier(0.4f, p.X+10, p.X, p.Y+10,  p.Y, EaseSineInOut.getInstance())
                    )));
        }
    }

    private void setActRoutes() {
        StatusManager SM = StatusManager.getInstance();
        ProgressManager progressm = SM.getProgressManager();
        int releasedAction = progressm.getProgressInfo().getReleasedAct();
        // Builds eight routes; route i stays visible only when i is below the released act, so
        // released act 3 shows routes 1 and 2.
        for (int i = 1; i < 9; i++) {
            Sprite routeObj = Utils.makeSprite(routePositions[i-1].X, routePositions[i-1].Y,
                    "home_map_route" + i + ".png");
            mapBackground.attachToScrollView(routeObj);
            if (i >= releasedAction) {
                routeObj.setVisible(false);
            }
            routes.add(routeObj);
        }
    }

    /**
     * Passing true disables every spot in spots and the tab; false enables them.
     */
    private void enableItems(boolean menuOpened) {
        // メニューが開いている間はスポットとタブを無効にする
        for (ActionSpot spot : spots) {
            spot.setEnabled(!menuOpened);
        }

        // Safe from null only because menu callbacks start after setMenu, which runs after setTab.
        tab.setEnable(!menuOpened);
    }

    private void setShadow() {
        StatusManager SM = StatusManager.getInstance();
        ProgressManager progressm = SM.getProgressManager();
        int releasedAction = progressm.getProgressInfo().getReleasedAct();
        // Below act 2, a shadow at z 100 covers everything attached to the scene, and the menu and
        // tab are disabled; the spots stay registered.
        if (releasedAction < 2) {
            Sprite shadow = Utils.makeSprite(0f, 0f, "home_not_active@960.png");
            shadow.setZIndex(100);
            attachChild(shadow);
            menu.setEnable(false);
            tab.setEnable(false);
        }
    }

    private void setMapBackground() {
        // The Chinese and Spanish maps load their own sheet before the view is built; the default
        // image needs no extra load here.
        if (Utils.isLanguageZh()) {
            SpriteSheetLoader.loadSpriteSheet("home_map_zh");
            mapBackground = new ScrollView("home_map_zh.png");
        } else if(Utils.isLanguageEs()) {
            SpriteSheetLoader.loadSpriteSheet("home_map_es");
            mapBackground = new ScrollView("home_map_es.png");
        }else{
            mapBackground = new ScrollView("home_map.png");
        }
        attachChild(mapBackground);
        registerTouchArea(mapBackground);
    }

    /**
     * No texture cache is loaded for this scene.
     */
    protected void loadTextureCache() {
    }

    @Override
    public PushType getPopType() {
        // This scene reports the UP push type.
        return PushType.UP;
    }

    @Override
    public boolean isOverlayViewExist() {
        return false;
    }

    @Override
    public View getOverLayView() {
        return null;
    }

    @Override
    public String[] getUsedSpriteSheets() {
        return sprites;
    }

    @Override
    public void updateUI() {
        Utils.debugLog("Status bar 更新");
        menu.refreshStatusBar();
    }

    /**
     * Must be called within the first 2 seconds after construction to take effect on the slide-in
     * sound.
     */
    public void setFromReaderScene(boolean fromReaderScene) {
        this.fromReaderScene = fromReaderScene;
    }
}
