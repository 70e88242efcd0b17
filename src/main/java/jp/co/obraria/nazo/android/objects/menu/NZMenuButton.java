/*
 * Runs a menu button as a small touch-driven state machine whose behaviour depends on the menu
 * type. onAreaTouched passes a hit to the close button, then onTouched turns down, move and up
 * events into Status changes. setStatus applies each status by showing or hiding the hand sprites
 * and close button and by starting animations. A READER menu slides this whole entity up or down,
 * queuing moves while one is running. A HOME menu bounces the inner button down and back.
 * Listeners hear when the menu opens or closes and when the layer should change z-order.
 */
package jp.co.obraria.nazo.android.objects.menu;

import java.util.LinkedList;

import jp.co.obraria.nazo.android.ScrollView.Point;
import jp.co.obraria.nazo.android.objects.ClickableRectangle;
import jp.co.obraria.nazo.android.objects.NZButtonSprite;
import jp.co.obraria.nazo.android.objects.OnOffButtonSprite;
import jp.co.obraria.nazo.android.objects.menu.NZMenuLayer.MenuType;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;
import org.andengine.util.modifier.ease.IEaseFunction;

public class NZMenuButton extends Entity implements ITouchArea{
  /**
   * ORIGIN and MENUOPEN are resting states, and the PUSHED variants hold while a finger is down on
   * the button. MENUCLOSE lasts only while the HOME closing animation runs, which ends by setting
   * ORIGIN.
   */
  public static enum Status {
    ORIGIN,
    ORIGINPUSHED,
    MENUOPEN,
    MENUOPENPUSHED,
    MENUCLOSE
  }
  //update flag status if it's at the start page
  public void updateFlagStatus() {
    // Only HOME reaches the parent lookup, and it assumes the parent is an NZMenuLayer. A null
    // parent would throw when isTouchEnable is called.
    if (this.type == MenuType.HOME && ((NZMenuLayer)getParent()).isTouchEnable() == false) {
      flaghand.setVisible(false);
    }
  }
  
  static final float duration = 0.1f;
  /**
   * Distance a READER menu slides up when opened: with posy 0 it moves to -120 and back to 0.
   */
  static final float heightdiff = 120; 
  /**
   * These are static, so every instance shares them, and each constructor call overwrites the
   * origin that all slides use.
   */
  static private float posx = 0;
  static private float posy = 0;
  /**
   * Resting position of the inner button relative to this entity; the HOME animations move it 280
   * or 300 below this Y and back.
   */
  static private Point menuButtonPos = new Point(94, 65);
  
  OnOffButtonSprite menuButton = null;
  Sprite fanhand = null;
  Sprite flaghand = null;
  /**
   * Transparent hit area 300 wide, 300 tall for READER and 150 otherwise; contains() delegates to
   * it, so it bounds the touch area.
   */
  ClickableRectangle rec = null; 
  NZButtonSprite closeButton = null;
  Status status = Status.ORIGIN;
  OnMenuButtonClickListenr listener = new OnMenuButtonClickListenr();
  /**
   * Slides waiting to run, started one at a time by MenuMoveModifier's finish listener.
   */
  LinkedList<MenuMoveModifier> modifiers = new LinkedList<MenuMoveModifier>();
  /**
   * Target Y of the most recently created slide, used as the start Y of the next queued slide.
   */
  private float lastMoveToY = 0;
  MenuType type = MenuType.READER;
  MoveMenuLayerZOrderListener moveMenuLayerZorderListener = new MoveMenuLayerZOrderListener();
  
  public void setMenuButtonListener(OnMenuButtonClickListenr l) {
    listener = l;
  }
  
  public NZMenuButton() {
    this(0, 0, MenuType.READER);
  }
  
  /**
   * setmenuButton must run first, because setfan and setCloseButton attach their sprites to
   * menuButton.
   */
  public NZMenuButton(float pX, float pY, MenuType type)  {
    super(pX, pY);
    posx = pX;
    posy = pY;
    this.type = type;
    setmenuButton();
    setfan();
    setCloseButton();
  }
  
  private void setCloseButton() {
    closeButton = Utils.makeNZButtonSprite(10, 15, "com_close_btn.png");
    closeButton.setVisible(false);
    menuButton.attachChild(closeButton);
  }
  
  private void setfan() {
    fanhand = Utils.makeSprite(-95, -70, "com_menu_hand2_btn.png");
    fanhand.setVisible(false);
    menuButton.attachChildUnderImage(fanhand);
    flaghand = Utils.makeSprite(-15
        , -75, "com_menu_hand1_btn.png");
    flaghand.setVisible(false);
    // The flag hand starts visible only for HOME.
    if (type == MenuType.HOME) {
      flaghand.setVisible(true);
    }
    menuButton.attachChildUnderImage(flaghand);
  }
  
  private void setmenuButton() {
   menuButton = new OnOffButtonSprite("com_menu3_btn.png");
   menuButton.setPosition(menuButtonPos.X, menuButtonPos.Y);
   menuButton.setOffImage("com_menu2_btn.png");
   menuButton.switchImage(false);
   attachChild(menuButton);
   rec = new ClickableRectangle(0, 0, 300, type == MenuType.READER? 300:150, 
       Utils.getBaseGameActivity().getVertexBufferObjectManager());
   rec.setColor(Color.TRANSPARENT);
   attachChild(rec);
  }
  @Override
  public boolean contains(float pX, float pY) {
    return rec.contains(pX, pY);
  }
  
  /**
   * A point counts only if it is on the inner button and also inside the hit rectangle.
   */
  public boolean isInside(float pX, float pY) {
    return menuButton.isInside(pX, pY) && rec.contains(pX, pY);
  }
  @Override
  public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
      float pTouchAreaLocalX, float pTouchAreaLocalY) {
    // The close button is given scene coordinates in place of local ones, and onTouched still runs
    // afterwards for the same event.
    if (closeButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
      closeButton.onAreaTouched(pSceneTouchEvent, pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
    }
    return onTouched(pSceneTouchEvent, pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
  }
  // Move modifier that starts the next queued modifier when it finishes
  private class MenuMoveModifier extends MoveModifier {
    public MenuMoveModifier(float pDuration, float pFromX, float pToX,
        float pFromY, float pToY, IEaseFunction pEaseFunction) {
      super(pDuration, pFromX, pToX, pFromY, pToY, new IEntityModifier.IEntityModifierListener() {
        @Override
        public void onModifierStarted(IModifier<IEntity> pModifier,
            IEntity pItem) {
        }

        @Override
        public void onModifierFinished(IModifier<IEntity> pModifier,
            IEntity pItem) {
          // One queued slide starts per finished slide, so queued moves play in the order they
          // were offered.
          if (!modifiers.isEmpty()) {
            MenuMoveModifier m = modifiers.poll();
            registerEntityModifier(m);
          }
        }
      }, pEaseFunction);
    }
  }
  
  private void actionForTouchUpDown(boolean up) {
    // Starts from the current Y, or from the end Y of the previous move when queued, so a queued
    // move continues from wherever the previous one ended.
    float fromY = getEntityModifierCount() != 0 ? lastMoveToY : this.getY();
    // With posy 0, up gives a target of -120 and down gives 0; X stays at posx.
    lastMoveToY = up? posy - heightdiff : posy;
    MenuMoveModifier m = 
        new MenuMoveModifier(duration, posx, posx, fromY, 
            lastMoveToY, EaseSineInOut.getInstance());
    // Any modifier already registered on this entity causes the new slide to wait in the queue
    // instead of starting now.
    if (getEntityModifierCount() != 0) {
      modifiers.offer(m);
    } else {
      registerEntityModifier(m);
    }
  }
  
  private void consumeModifiers() {  
    // Drops queued slides four at a time while at least four remain, so six queued leave two.
    while(modifiers.size() >= 4) {
      for (int i = 4; i > 0; --i) {
        modifiers.remove(0);
      }
    }
  }
  
  private void setHands(boolean up) {
    fanhand.setVisible(up);
  }
  
  public void setStatus(Status s) {
    status = s;
    if (status == Status.ORIGIN) {
      fanhand.setVisible(false);
      if (type == MenuType.HOME) {
        flaghand.setVisible(true);
      } else if (type == MenuType.READER) {
        // For READER, returning to ORIGIN slides back to posy and hides the close button and flag
        // hand.
        actionForTouchUpDown(false);
        closeButton.setVisible(false);
        flaghand.setVisible(false);
      }
  }
    else if (status == Status.ORIGINPUSHED) {
      setHands(true);
    if (type == MenuType.READER) {
        actionForTouchUpDown(true);
      } else if (type == MenuType.HOME) {
        // For HOME, pressing hides the flag hand while the fan hand shows.
        flaghand.setVisible(false);
      }
      }
    else if (status == Status.MENUOPEN) {
        status = s;
        if (type == MenuType.READER) {
          // The recursive call sets status to ORIGIN, so it is reassigned afterwards. The net
          // effect is a slide down to posy, queued ahead of a slide up to posy - heightdiff, with
          // the close button shown.
          setStatus(Status.ORIGIN);
          status = s;
          closeButton.setVisible(true);
          actionForTouchUpDown(true);
        } else if (type == MenuType.HOME) {
          flaghand.setVisible(false);
          fanhand.setVisible(false);
          toMenuAnimation();
        }
        
      } else if (status == Status.MENUOPENPUSHED) {
          
      } else if (status == Status.MENUCLOSE) {
        // Status stays MENUCLOSE until this animation's last leg finishes and sets ORIGIN.
        homeButtonAnimation();
    }
  }
  
  /**
   * Default methods do nothing; a subclass passed to the setter receives the calls made when a
   * HOME animation starts its return leg.
   */
  public static class MoveMenuLayerZOrderListener {
    public void onShouldMoveForeward() {
      
    }
    public void onShouldMoveBack() {
      
    }
  }
  
  public void setMoveMenuLayerZorderListener(MoveMenuLayerZOrderListener moveMenuLayerZorderListener) {
    this.moveMenuLayerZorderListener = moveMenuLayerZorderListener;
  }
  
  private void toMenuAnimation() {
    // Clearing first makes a new animation replace one in progress instead of running alongside
    // it.
    menuButton.clearEntityModifiers();
    // Moves 280 down from the current Y in 0.15s, pauses 0.07s, then returns to rest in 0.15s. The
    // close button appears and the layer is asked forward when the return leg starts.
    menuButton.registerEntityModifier(new SequenceEntityModifier(
            new MoveYModifier(0.15f, menuButton.getY(), menuButtonPos.Y 
                + 280, EaseSineInOut.getInstance())
            , new DelayModifier(0.07f)
            , new MoveYModifier(0.15f, menuButtonPos.Y + 280,  menuButtonPos.Y, 
                 new IEntityModifier.IEntityModifierListener() {
                   public void onModifierFinished(
                       IModifier<IEntity> pModifier, IEntity pItem) {
                     closeButton.setVisible(true);
                   }
                   public void onModifierStarted(
                       IModifier<IEntity> pModifier, IEntity pItem) {
                     closeButton.setVisible(true);
                     moveMenuLayerZorderListener.onShouldMoveForeward();
                   }
            }, EaseSineInOut.getInstance())
            ));
  }
  
  private void homeButtonAnimation() {
       menuButton.clearEntityModifiers();
       menuButton.registerEntityModifier(new SequenceEntityModifier(
               new MoveYModifier(0.15f, menuButton.getY(), menuButtonPos.Y 
                   + 300, EaseSineInOut.getInstance())
               , new DelayModifier(0.05f)
               , new MoveYModifier(0.15f, menuButtonPos.Y + 300,  menuButtonPos.Y, 
                    new IEntityModifier.IEntityModifierListener() {
                      public void onModifierFinished(
                          IModifier<IEntity> pModifier, IEntity pItem) {
                        // For HOME, ORIGIN hides the fan hand and shows the flag hand again.
                        setStatus(Status.ORIGIN);
                      }
                      public void onModifierStarted(
                          IModifier<IEntity> pModifier, IEntity pItem) {
                        closeButton.setVisible(false);
                        flaghand.setVisible(true);
                        moveMenuLayerZorderListener.onShouldMoveBack();
                      }
               }, EaseSineInOut.getInstance())
                
               ));
  }
  
  public void pullDownMenuButton() {
    menuButton.clearEntityModifiers();
    // Starts from the current Y, so a drop that is already partway continues from there to 300
    // below rest.
    menuButton.registerEntityModifier(
    new MoveYModifier(0.15f, menuButton.getY(), menuButtonPos.Y + 300, EaseSineInOut.getInstance()));
  }
  public void pushUpMenuButton() {
    menuButton.clearEntityModifiers();
    // Always starts from 300 below rest, so the button jumps there first if it was not pulled
    // down.
    menuButton.registerEntityModifier(
    new MoveYModifier(0.15f, menuButtonPos.Y + 300, menuButtonPos.Y, EaseSineInOut.getInstance()));
  }
  
  private boolean onTouched(TouchEvent pSceneTouchEvent,
      float pTouchAreaLocalX, float pTouchAreaLocalY) {
    // Events outside the hit rectangle change nothing.
    if (rec.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
      if (pSceneTouchEvent.isActionDown() && 
          menuButton.isInside(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
        // The checks run in sequence, but each transition sets a status the following check does
        // not match, so a down event causes at most one change.
        if (status == Status.MENUOPEN) {
          setStatus(Status.MENUOPENPUSHED);
        }
        if (status == Status.ORIGIN) {
          setStatus(Status.ORIGINPUSHED);
        }
      } 
      if (pSceneTouchEvent.isActionCancel()) {
      }
      // Dragging off the button drops the press back to its resting state.
      if (pSceneTouchEvent.isActionMove() && 
          !menuButton.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
        if (status == Status.ORIGINPUSHED) {
          setStatus(Status.ORIGIN);
        }
        if (status == Status.MENUOPENPUSHED) {
          setStatus(Status.MENUOPEN);
        }
        closeButton.onAreaTouched(pSceneTouchEvent, pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
      } 
      if (pSceneTouchEvent.isActionOutside()) {
      }
      if (pSceneTouchEvent.isActionUp()) {
        closeButton.onAreaTouched(pSceneTouchEvent, pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
        // This sets MENUOPEN, not MENUOPENPUSHED, so the next check does not also fire on the same
        // up event.
        if (status == Status.ORIGINPUSHED) {
          setStatus(Status.MENUOPEN);
          listener.onMenuOpen(status);
        }
        if (status == Status.MENUOPENPUSHED) {
          if (type == MenuType.READER) {
            setStatus(Status.ORIGIN);
          } else if (type == MenuType.HOME) {
            setStatus(Status.MENUCLOSE);
          }
          // The listener sees the new status: ORIGIN for READER, and MENUCLOSE for HOME while its
          // animation runs.
          listener.onMenuClose(status);
        }
      }
    } 
    // The method always returns false, which in AndEngine marks the touch as not handled.
    return false;
  }
  
  /**
   * All methods are empty defaults; setMenuButtonListener installs a subclass that overrides the
   * ones it needs.
   */
  public static class OnMenuButtonClickListenr {
    public void onMenuOpen(Status status) {
      
    }
    public void onCloseButtonClicke() {
      
    }
    public void onMenuClose(Status status) {
      
    }
  }
  
}
