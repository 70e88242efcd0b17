/*
 * Builds an on-screen popup as an entity tree. It holds a frame sprite chosen by setFrame, an
 * optional background image or colour rectangle, wrapped text blocks and a row of buttons, all
 * layered by z-index. The frame sprite defines the popup's size, so getWidth and getHeight return
 * 0 until setFrame has run. Text, button and background layout all read those sizes, so setFrame
 * has to be called first. A repeating timer cycles the frame texture through three images. Touches
 * are passed to the close button and to each button, whose click callbacks call the registered
 * listeners; onDetached stops the timer and drops the children and lists.
 */
package jp.co.obraria.nazo.android.objects;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;

import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.color.Color;

public class NZPopup extends Entity implements ITouchArea {

    /**
     * Frame styles. The index picks the image family in file names of the form
     * maku_popup<index>_<n>.png. Several styles share one family (three use index 3, two use index
     * 2) and differ only in how text, buttons and background are laid out.
     */
    public static enum PUFrameType {
        PU_FRAME_LEFT(1), //左寄りのテキストフレーム
        PU_FRAME_CENTER(2), //中央寄りのフレーム
        PU_FRAME_LARGE(3),  //サイズの大きいフレーム
        PU_FRAME_LARGE_BG_CENTER(3), //サイズの大きいフレーム　背景中央
        PU_FRAME_CENTER_GLOVE(2), //中央寄りのフレーム（手袋マーク付き）
        PU_FRAME_HIGEDEX(3), //背景が真っ黒のフレーム
        ;
        final int index;
        PUFrameType(int index) {
            this.index = index;
        }
        public int getIndex() { return index; }
    }

    public static interface ButtonListener extends EventListener {
        public void onClick();
    }

    /**
     * Pairs a button sprite with the listener that its click callback forwards to.
     */
    public class ButtonWithListener {
        public NZButtonSprite button = null;
        public ButtonListener listener = null;
    }

    protected Sprite backgroundimg;
    PUFrameType frameType;
    /**
     * Set when the popup object is constructed and returned by getCreatedTime.
     */
    Date createdTime = new Date();
    Rectangle backcolorrec;
    ButtonWithListener closeButton = new ButtonWithListener();
    ArrayList<ButtonWithListener> buttons = new ArrayList<ButtonWithListener>();
    TimerHandler frameAnimationHandler = null;
    /**
     * Number of the frame image currently shown, cycled 1, 2, 3 by the frame timer.
     */
    int frameIndex =1;
    protected Sprite frame;
    /**
     * Text blocks added so far; updateYValue reads their bottoms so that new lines stack below
     * them.
     */
    ArrayList<NZText> texts = new ArrayList<NZText>();

    public NZPopup(float pX, float pY) {
        super(pX, pY);
    }

    public NZPopup() {
        this(0, 0);
    }

    /**
     * Detaches any earlier frame sprite and attaches image 1 of the chosen family at the popup
     * origin. At z 3 the frame draws above the background (z 0) and below buttons (z 4) and text
     * (z 5).
     */
    public NZPopup setFrame(PUFrameType type) {
        this.frameType = type;
        if(frame != null) detachChild(frame);
        // For example, PU_FRAME_LARGE gives maku_popup3_1.png here.
        String frameFilename = "maku_popup" + type.getIndex() + "_1.png";
        frame = new Sprite(0, 0, TextureCache.getTextureRegion(frameFilename), Utils.getBaseGameActivity().getVertexBufferObjectManager());
        attachChild(frame);
        frame.setZIndex(3);
        sortChildren();
        // Each call replaces the previously registered frame timer.
        setFrameHandler();
        addBackColorIfNeed(type);
        return this;
    }

    /**
     * Only the HIGEDEX style gets a black 640 by 960 rectangle. Placing it at (-getX(), -getY())
     * cancels the popup's position at the moment setFrame runs, so it starts at the parent's
     * origin. Its z-index of -10 draws it under every other child.
     */
    private void addBackColorIfNeed(PUFrameType type) {
        if (type == PUFrameType.PU_FRAME_HIGEDEX) {
            float width = 640;
            float height = 960;
            Rectangle rec = new Rectangle(-getX(), -getY(), width, height, Utils.getBaseGameActivity().getVertexBufferObjectManager());
            rec.setColor(Color.BLACK);
            rec.setZIndex(-10);
            attachChild(rec);
            sortChildren();
        }
    }

    /**
     * The timer fires every 0.1 s and swaps in the next image of the current frameType. That gives
     * ten image changes and about 3.3 full loops per second. It reads frameType and frame at each
     * tick, so it follows later setFrame calls.
     */
    private void setFrameHandler() {
        if(frameAnimationHandler != null) unregisterUpdateHandler(frameAnimationHandler);
        frameAnimationHandler = new TimerHandler(0.1f, true, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                // Wraps around: from 3 the increment gives 4, which resets the value to 1.
                if(++frameIndex > 3) frameIndex = 1;
                String frameFilename = "maku_popup" + frameType.getIndex() + "_" + frameIndex + ".png";
                frame.setTextureRegion(TextureCache.getTextureRegion(frameFilename));
            }
        });
        registerUpdateHandler(frameAnimationHandler);
    }

    public NZPopup addText(String pText, float fontsize, Color color) {
        return addText(pText, fontsize, color, false);
    }

    /**
     * Lines start at a quarter of the width and an eighth of the height, or at a seventh and a
     * third for HIGEDEX. The text is split on newlines, and each line's y is pushed below every
     * block already added, so successive calls stack instead of overlapping. Example: with a 400
     * by 320 frame the first line goes at (100, 40); if an earlier block ends at y 70, the line
     * goes at 70 instead.
     */
    public NZPopup addText(String pText, float fontsize, Color color, boolean invisible) {
        float x = getWidth() / 4;
        float y = getHeight() / 8;
        if (frameType == PUFrameType.PU_FRAME_HIGEDEX) {
            x = getWidth() / 7;
            y = getHeight() / 3;
        }

        String[] strs = pText.split("\n");
        for (int i=0; i<strs.length; i++) {
            y = updateYValue(y);
            addText(strs[i], x, y, fontsize, color, invisible);
        }
        return this;
    }

    /**
     * Returns the larger of pY and the lowest bottom edge (y plus height) among the existing
     * blocks. With no texts it returns pY unchanged.
     */
    private float updateYValue(float pY) {
        for (int i=0; i<texts.size(); i++) {
            NZText text = texts.get(i);
            if (pY < text.getY() + text.getHeight()) {
                pY = text.getY() + text.getHeight();
            }
        }
        return pY;
    }

    /**
     * Takes every block off the display and empties the list, so the next addText starts again
     * from its default y.
     */
    public void removeTexts() {
        for (int i=0; i<texts.size(); i++) {
            Utils.removeEntity(texts.get(i));
        }
        texts.clear();
    }

    public NZPopup addText(String pText, float pX, float pY, float fontsize, Color color) {
        return addText(pText, pX, pY, fontsize, color, false);
    }

    /**
     * Wraps at 70% of the frame width (3.5 / 5) and passes fontsize + 2 as the height. When
     * invisible is set, the block starts fully transparent. Text uses z 5, the top layer.
     */
    public NZPopup addText(String pText, float pX, float pY, float fontsize, Color color, boolean invisible) {
        float w = getWidth() * 3.5f / 5.0f ;
        NZText text = new NZText(pText, pX, pY, fontsize, color, w, fontsize + 2);
        if (invisible) text.setAlpha(0);
        attachChild(text);
        texts.add(text);
        text.setZIndex(5);
        sortChildren();
        return this;
    }

    /**
     * Builds a texture atlas of width by frame height that the text does not use and releases it
     * again; the text is wrapped at width.
     */
    public NZPopup addText(String pText, float pX, float pY, float fontsize, Color color, float width) {
        float w = width;
        float h = getHeight();
        final Texture texture =
                new BitmapTextureAtlas(Utils.getBaseGameActivity().getTextureManager(), (int) w, (int) h, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        Utils.getBaseGameActivity().getTextureManager().loadTexture(texture);
        Utils.getBaseGameActivity().getTextureManager().unloadTexture(texture);
        NZText text = new NZText(pText, pX, pY, fontsize, color, w, fontsize + 2);
        attachChild(text);
        texts.add(text);
        text.setZIndex(5);
        sortChildren();
        return this;
    }

    /**
     * An unknown key only logs and leaves the popup unchanged. Otherwise the sprite sits at z 0,
     * and adjustBackgroundRec moves it inside the frame without resizing it.
     */
    public NZPopup setBackgroundImage(String pFilename) {
        ITextureRegion tr = TextureCache.getTextureRegion(pFilename);
        if(tr == null) Utils.debugLog("Popup Backgound Key is not found");
        else { 
            backgroundimg = new Sprite(0, 0, tr, Utils.getBaseGameActivity().getVertexBufferObjectManager());
            backgroundimg.setZIndex(0);
            attachChild(backgroundimg);
            sortChildren();
            adjustBackgroundRec(backgroundimg);
        }
        return this;
    }

    /**
     * Starts as a frame-sized rectangle at z 0, which adjustBackgroundRec then moves and shrinks
     * to the frame's inner area. Before setFrame the size is 0 by 0 and adjustBackgroundRec leaves
     * it as is.
     */
    public NZPopup setBackgroundColor(Color color) {
        backcolorrec = new Rectangle(0.0f, 0.0f, getWidth(), getHeight(), Utils.getBaseGameActivity().getVertexBufferObjectManager());
        backcolorrec.setColor(color);
        backcolorrec.setZIndex(0);
        attachChild(backcolorrec);
        adjustBackgroundRec(backcolorrec);
        sortChildren();
        return this;
    }

    /**
     * Adds the button through addButton(key, listener). Only if the list grew, meaning the key was
     * found, it attaches a green 25-point label as a child of the button sprite, so the label
     * moves with the button.
     */
    public NZPopup addButton(String pKey, String pText, ButtonListener pButtonListener) {
        int count = buttons.size();
        addButton(pKey, pButtonListener);
        if (buttons.size() == count) return this;
        ButtonSprite bs = buttons.get(buttons.size() - 1).button;
        // The offset assumes 24 px per character around the button centre. A 200-wide button
        // labelled "OK" puts the label at x 100 - 24 = 76, y 20.
        float x = bs.getWidth() / 2 - pText.length() * 12;
        float y = 20;
        NZText tx = new NZText(pText, x, y, 25, Color.GREEN, bs.getWidth(), bs.getWidth());
        // For English or Spanish locales the x is recomputed with 6 px per character, so "OK" on a
        // 200-wide button sits at 88. Two Spanish resource strings are the exception: they instead
        // get fixed shifts from the earlier x and y.
        if (Utils.localeIs("en") || Utils.localeIs("es")) {
            if (Utils.isLanguageEs() && pText.equals(Utils.getRString("event1_answer_konazo"))) {
                tx.setX(170 + x);
                tx.setY(y - 10);
            } else if (Utils.isLanguageEs() && pText.equals(Utils.getRString("event1_read_next_chapter"))) {
                tx.setX(220 + x);
                tx.setY(y - 15);
            } else {
                tx.setX(bs.getWidth() / 2 - pText.length() * 6);
            }
        }
        bs.attachChild(tx);
        return this;
    }

    public NZPopup addButton(String pKey, ButtonListener pButtonListener) {
        return addButton(pKey, pButtonListener, -1);
    }

    /**
     * Creates the button at (100, 100) and then re-runs the whole row layout, which moves it. The
     * tag lets removeButton find it later; -1 is the default from the two-argument overload. The
     * click callback reads bl.listener at click time.
     */
    public NZPopup addButton(String pKey, ButtonListener pButtonListener, int tag) {
        ITextureRegion tr = TextureCache.getTextureRegion(pKey);
        if(tr == null) Utils.debugLog("Popup Button Key is not found");
        else { 
            final ButtonWithListener bl = new ButtonWithListener();
            NZButtonSprite button = Utils.makeNZButtonSprite(100, 100, tr);
            button.setTag(tag);
            bl.button = button;
            bl.listener = pButtonListener;
            button.setOnClickListener(new ButtonSprite.OnClickListener() {
                @Override
                public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    bl.listener.onClick();
                }
            });
            buttons.add(bl);
            attachChild(button);
            adjustButtonsPosition();
            button.setZIndex(4);
            sortChildren();
        }
        return this;
    }
    
    /**
     * Overrides only the y set by adjustButtonsPosition; any later add or remove re-runs the
     * layout and resets it.
     */
    public void setButtonYPosition(float y) {
    	for (ButtonWithListener b: buttons) {
    		b.button.setY(y);
    	}
    }

    /**
     * Removes every button carrying the tag, not only the first, then lays out the remaining ones
     * again.
     */
    public void removeButton(int tag) {
        for (int i=0; i<buttons.size(); i++) {
            ButtonWithListener bl = buttons.get(i);
            if (bl.button.getTag() == tag) {
                Utils.removeEntity(bl.button);
                buttons.remove(bl);
                // the following element has shifted into index i
                i--;
            }
        }
        adjustButtonsPosition();
    }

    /**
     * Nothing remains afterwards, so no layout pass follows.
     */
    public void removeButtons() {
        for (ButtonWithListener bl: buttons) {
            Utils.removeEntity(bl.button);
        }
        buttons.clear();
    }

    /**
     * Lays out a row centred on the first button's width, with a step of 1.05 times that width.
     * Example: a 600-wide frame with three 100-wide buttons starts at 300 - 50 - 110 = 140, giving
     * 140, 245 and 350, at y 0.56 times the height. The large styles move the row to 0.84 times
     * the height and start the first button at the centre.
     */
    protected void adjustButtonsPosition() {
        int buttonCount = buttons.size();
        if(buttons.size() == 0) return; 
        float x = getWidth() / 2 - buttons.get(0).button.getWidth() / 2 - buttons.get(0).button.getWidth() * 11 / 20 * (buttonCount - 1);
        float y = getHeight() * 28 / 50;
        if (frameType == PUFrameType.PU_FRAME_LARGE || frameType == PUFrameType.PU_FRAME_LARGE_BG_CENTER) {
            y = getHeight()* 42 / 50;
            x = getWidth() / 2 - buttons.get(0).button.getWidth() / 2;
        }
        // Two buttons also move 50 px right. With a 600-wide frame and 100-wide buttons they land
        // at 245 and 350.
        if (buttons.size() == 2) x += 50;
        for(int i=0; i<buttons.size(); i++) {
            ButtonSprite btn = buttons.get(i).button;
            btn.setPosition(x, y);
            x += btn.getWidth() * 21 / 20;
        }
    }

    /**
     * Places a background inside the frame using per-style fractions of the frame size, covering
     * all six styles. LARGE_BG_CENTER instead centres the background using its own size. Sprites
     * are only moved and keep their texture size, while rectangles are also resized. Example:
     * CENTER with a 500 by 400 frame gives a rectangle at (5, 8) sized 470 by 304. Without a frame
     * nothing changes.
     */
    private void adjustBackgroundRec(RectangularShape bgRec) {
        if(frame == null) return;
        float x = 0.0f, y = 0.0f, width = 0.0f, height = 0.0f;
        if(frameType == PUFrameType.PU_FRAME_LEFT
           || frameType == PUFrameType.PU_FRAME_CENTER
           || frameType == PUFrameType.PU_FRAME_CENTER_GLOVE) {
            x = getWidth() * 0.5f / 50.0f;
            y = getHeight() * 1.0f / 50.0f;
            width = getWidth() * 47.0f / 50.0f;
            height = getHeight() * 38.0f / 50.0f;
        } else if (frameType == PUFrameType.PU_FRAME_LARGE) {
            x = getWidth() * 1.3f / 50.0f;
            y = getHeight() * 1.0f / 50.0f;
            width = getWidth() * 47.0f / 50.0f;
            height = getHeight() * 47.5f / 50.0f;
        }  else if(frameType == PUFrameType.PU_FRAME_LARGE_BG_CENTER) {
            x = (getWidth() - bgRec.getWidth()) / 2;
            y = (getHeight() - bgRec.getHeight()) / 2;
            width = getWidth() * 47.0f / 50.0f;
            height = getHeight() * 47.5f / 50.0f;
        } else if (frameType == PUFrameType.PU_FRAME_HIGEDEX) {
            x = getWidth() * 1.3f / 50.0f;
            y = getHeight() * 0.5f / 50.0f;
            width = getWidth() * 47.0f / 50.0f;
            height = getHeight() * 47.5f / 50.0f;
        }        
        bgRec.setPosition(x, y);
        if(!(bgRec instanceof Sprite)){
            bgRec.setWidth(width);
            bgRec.setHeight(height);
        }
    }

    /**
     * The popup is as large as its frame sprite, and 0 before setFrame.
     */
    public float getWidth() { return frame != null ? frame.getWidth() : 0.f; }

    /**
     * Puts the close button near the top-left, offset by a thirtieth of the frame width, so its
     * position depends on setFrame having run. The callback skips a null listener.
     */
    public void setCloseButton(ButtonListener listener) {
        closeButton.button = Utils.makeNZButtonSprite(getWidth() / 30, 0, "com_close_btn.png");
        closeButton.listener = listener;
        closeButton.button.setOnClickListener(new ButtonSprite.OnClickListener() {
                @Override
                public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                    if(closeButton.listener != null) {
                        closeButton.listener.onClick();
                    }
                }
            });
        attachChild(closeButton.button);
        closeButton.button.setZIndex(4);
        sortChildren();
    }

    public float getHeight() { return frame != null ? frame.getHeight() : 0.f; }

    @Override
    public void setAlpha(float pAlpha) {
        for(int i=0; i<getChildCount(); i++) {
            IEntity e = getChildByIndex(i);
            e.setAlpha(pAlpha);
        }
    }

    @Override
    public boolean contains(float pX, float pY) {
        boolean result=false;
        if(closeButton != null && closeButton.button != null
           && (result || closeButton.button.contains(pX, pY))) {
            result = true;
        }
        if(buttons == null) return result;

        for(int i=0; i<buttons.size(); i++) {
            ButtonWithListener bl = buttons.get(i);
            if(result || bl.button.contains(pX, pY)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onDetached() {
        unregisterUpdateHandler(frameAnimationHandler);
        super.onDetached();
        frameAnimationHandler = null;
        detachChild(frame);
        frame = null;
        detachChild(backgroundimg);
        backgroundimg = null;
        closeButton = null;
        buttons.clear();
        for(NZText t : texts) {
            Utils.removeEntity(t);
        }
        texts.clear();
        texts = null;
        buttons = null;
    }

    public Date getCreatedTime() { return createdTime; }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        if(closeButton != null && closeButton.button != null) {
            closeButton.button.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
        }
        for(int i=0; i<buttons.size(); i++) {
            ButtonWithListener bl = buttons.get(i);
            bl.button.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
        }
        return true;
    }

}
