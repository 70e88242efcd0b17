/*
 * Lays out a string as a vertical stack of lines, or in one constructor a horizontal row of
 * fixed-length pieces, with each line or piece its own OneText child. Constructors store the
 * string, colour, wrap width and size, then build the children at once. setText splits on "%n" or
 * newline using a shared font, setTextWithFont splits on "%n" using a supplied font, and
 * setText(int) cuts equal chunks drawn with a font it creates and loads. OneText runs its
 * modifiers one at a time, which showTextWithAnimation relies on to fade lines in turn, and fonts
 * created for pieces are unloaded on detach.
 */
package jp.co.obraria.nazo.android.objects;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

/**
 * 色付き文字や改行、またフォントカラー・フォントサイズを扱うEntity
 * 連続した半角空白を全角空白に変換し、改行処理を行う
 */
public class NZText extends Entity {

    /**
     * Keeps registered modifiers in a queue and hands the next one to the engine only when none is
     * active, checked on each update. Modifiers on one line therefore run one after another
     * instead of together. ownFont marks pieces whose font NZText.onDetached unloads.
     */
    public static class OneText extends Text {
        boolean ownFont = false;
        public OneText(float pX, float pY, IFont pFont, CharSequence pText, TextOptions pTextOptions, VertexBufferObjectManager pVertexBufferObjectManager) {
            super(pX, pY, pFont, pText, pTextOptions, pVertexBufferObjectManager);
        }

        Queue<IEntityModifier> modifiers = new LinkedList<IEntityModifier>();
        @Override
        public void registerEntityModifier(IEntityModifier pEntityModifier) {
            modifiers.add(pEntityModifier);
        }
        @Override
        protected void onManagedUpdate(final float pSecondsElapsed) {
            // Starting the next queued modifier before the superclass update lets it advance in
            // the same frame.
            if(getEntityModifierCount() == 0 && modifiers.size() != 0) {
                super.registerEntityModifier(modifiers.poll());
            }
            super.onManagedUpdate(pSecondsElapsed);
        }
        public void useOwnFont() { ownFont = true; }
        public boolean needUnloadFont() { return ownFont; }
    }

    protected String text = null;
    protected float fontSize = 0.0f;
    protected Color fontColor = null;
    protected float width = 0.0f;
    protected float height = 0.0f;
    /**
     * Running y for the next line, raised by each line's height as it is added; getTextHeight
     * returns it.
     */
    protected float currentheight = 0.0f;
    protected HorizontalAlign horizontalalign = HorizontalAlign.LEFT;
    protected ArrayList<OneText> texts = new ArrayList<OneText>();
    ArrayList<IEntityModifier> modifiers = new ArrayList<IEntityModifier>();

    public static class AnimationListener {
        public void onFinished() { }
    }
    /**
     * The default listener does nothing, so showTextWithAnimation can call it without a null
     * check.
     */
    AnimationListener animationListener = new AnimationListener();

    protected Font font = null;

    /**
     * Each run of four spaces becomes two full-width spaces. The font size drops by one when Utils
     * reports English or Spanish. Layout happens here, so changing the fields later does not
     * relayout.
     */
    public NZText(final String pText, final float pX, final float pY, final float pFontSize, final Color pColor, final float pWidth, final float pHeight, final HorizontalAlign pHorizontalAlign) {
        super(pX, pY);
        this.text = pText.replaceAll("    ", "　　");
        fontSize = pFontSize;
        this.fontColor = pColor;
        this.width = pWidth;
        this.height = pHeight;
        this.horizontalalign = pHorizontalAlign;
        if(Utils.isLanguegeEnglish() || Utils.isLanguageEs()) {
            fontSize -= 1.f;
        }
        setText();
    }

    public NZText(final String pText, final float pX, final float pY, final float pFontSize, final Color pColor, final float pWidth, final float pHeight) {
        this(pText, pX, pY, pFontSize, pColor, pWidth, pHeight, HorizontalAlign.LEFT);
    }
    
    /**
     * Has no language adjustment or alignment. The string is cut into unitCount-character pieces
     * laid out left to right on one row.
     */
    public NZText(final String pText, final float pX, final float pY, final float pFontSize, final Color pColor, final float pWidth, final float pHeight,int unitCount) {
        super(pX, pY);
        this.text = pText.replaceAll("    ", "　　");
        this.fontSize = pFontSize;
        this.fontColor = pColor;
        this.width = pWidth;
        this.height = pHeight;
        setText(unitCount);
    }

    /**
     * Four spaces first become three, then each run of three becomes one full-width space, so
     * eight spaces end as two full-width spaces. fontSize starts at -1, minus one more for English
     * or Spanish, and the colour is transparent.
     */
    public NZText(final String pText, final float pX, final float pY, final float pWidth, final float pHeight, Font font) {
        super(pX, pY);
        this.text = pText.replaceAll("    ", "   ").replaceAll("   ", "　");
        this.fontSize = -1;
        this.fontColor = Color.TRANSPARENT;
        this.width = pWidth;
        this.height = pHeight;
        this.setFont();
        if(Utils.isLanguegeEnglish() || Utils.isLanguageEs()) {
            fontSize -= 1.f;
        }
        setTextWithFont(font);
    }

    /**
     * Builds one line per %n segment with the supplied font, stacking from currentheight downward.
     * An empty segment is drawn as a single space so that it still takes a line's height.
     */
    private void setTextWithFont(Font font) {
        ArrayList<String> strs = convertToStringArray(text);
        for (int i=0; i<strs.size(); i++) {
            OneText oneText = Utils.makeStandardOneTextWithFont(strs.get(i).length() == 0 ? " " : strs.get(i), 0, currentheight, width, fontSize * 6, font, horizontalalign);
            attachChild(oneText);
            currentheight += oneText.getHeight();
            texts.add(oneText);
        }
    }


    /**
     * Splits on the two-character marker %n. A marker at the front of the remaining buffer yields
     * a full-width space line, and inside a segment four spaces become one full-width space.
     * Example: "A%n%nB" yields "A", leaving "%nB", which yields a full-width space, leaving "B",
     * which is added last. Trailing text is kept even when empty, so "A%n" gives "A" and "".
     */
    private static ArrayList<String> convertToStringArray(String str) {
        StringBuffer buf = new StringBuffer(str);
        ArrayList<String> ret = new ArrayList<String>();

        int index;
        String deli = "%n";
        do {
            index = buf.indexOf(deli);
            if (index == 0) {
                buf.delete(0, index + 2);
                ret.add("　");
            } else if (index == -1) {
                ret.add(buf.toString());
            } else {
                String tmp = buf.substring(0, index).replaceAll("    ", "　");
                buf.delete(0, index + 2);
                ret.add(tmp);
            }
        } while (index >= 0);

        return ret;
    }

    /**
     * Total of all line heights.
     */
    public float getHeight() {
        float h = 0;
        for (OneText t: texts) {
            h += t.getHeight();
        }
        return h;
    }

    public int getLines() {
        return texts.size();
    }

    /**
     * Widest line rather than the sum, since lines are stacked.
     */
    public float getWidth() {
        float w = 0;
        for(OneText t : texts) {
            if(w < t.getWidth()) w = t.getWidth();
        }
        return w;
    }

    /**
     * Creates and loads a 256 by 256 font in fontColor, then steps through the string unitCount
     * characters at a time. A chunk equal to a single space only moves x on by 5. Any other chunk
     * becomes a piece at the running x, which then grows by the piece width plus 2. Example with
     * unitCount 1 and "A B": A at 0, then B at width(A) + 2 + 5.
     */
    private void setText(int unitCount) {
        final Font font = FontFactory.create(Utils.getBaseGameActivity().getEngine().getFontManager(), Utils.getBaseGameActivity().getEngine().getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), fontSize, true, fontColor.getARGBPackedInt());
        font.load();
        float fontOffset = 0;
        for (int i=0;i<text.length();i+=unitCount){
            if(text.substring(i, i+unitCount).equalsIgnoreCase(" ")){
                fontOffset +=5;
            }else{
                OneText tt = Utils.makeStandardOneTextWithFontWithoutWrap(text.substring(i, i+unitCount), fontOffset, currentheight, font);
                tt.setHorizontalAlign(HorizontalAlign.CENTER);
                fontOffset += tt.getWidth()+2;
                attachChild(tt);
                tt.useOwnFont();
                texts.add(tt);
            }
        }
    }

    public void setOneTextAlpha(float alpha){
        for (int i=0;i<texts.size();i++){
            texts.get(i).setAlpha(alpha);
        }
    }

    public void setAnimationListener(AnimationListener listener) {
        this.animationListener = listener;
    }

    /**
     * Line i waits i times duration, then fades from alpha 0 to 1 over duration. With duration
     * 0.5, the third line starts at 1.0 s and is fully shown at 1.5 s. The listener fires when the
     * last line's fade ends, judged by comparing its index with the current list size.
     */
    public void showTextWithAnimation(final float duration) {
        for (int i=0; i<texts.size(); i++) {
            OneText t = texts.get(i);
            final int textIndex = i; 
            t.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(i * duration),
                                                                new AlphaModifier(duration, 0, 1, new IEntityModifier.IEntityModifierListener() {
                                                                        @Override
                                                                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                                                        }
                                                                        @Override
                                                                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                                                            if (textIndex == texts.size()-1) {
                                                                                animationListener.onFinished();
                                                                            }
                                                                        }
                                                                    })                                                             
                                                                )
                                     );
        }
    }

    /**
     * Uses %n as the separator if the text contains it, and real newlines otherwise. Empty lines
     * become a full-width space so they keep their height. String.split drops trailing empty
     * strings, so a trailing separator adds no line.
     */
    protected void setText() {
        setFont();
        String[] strs = null;
        if(text.contains("%n")) strs = text.split("%n");
        else strs = text.split("\n");
        for(int i=0; i<strs.length; i++) {
            OneText tt = Utils.makeStandardOneTextWithFont(strs[i].length() == 0 ? "　" : strs[i], 0, currentheight, width, fontSize * 6, font, horizontalalign);
            attachChild(tt);
            currentheight += tt.getHeight();
            texts.add(tt);
        }
    }

    /**
     * Fetches the font from Utils by size and colour. Lines made with it are not marked as owning
     * it, so onDetached leaves it loaded.
     */
    protected void setFont() {
        font = Utils.getSharedFont(fontSize, fontColor);
    }

    @Override
    public void onDetached() {
        for(OneText t : texts) {
            if(t.needUnloadFont()) {
                t.getFont().unload();
            }
        }
        texts.clear();
        text = null;
        super.onDetached();
    }

    /**
     * Rebuilds the text from the lines, with a newline after each one, so the result ends in a
     * newline. After detach the result is empty.
     */
    public String getText() {
        StringBuffer buff = new StringBuffer();
        for(OneText t : texts) {
            buff.append(t.getText()).append("\n");
        }
        return buff.toString();
    }

    @Override
    public void setAlpha(float pAlpha) {
        for(OneText t : texts) {
            t.setAlpha(pAlpha);
        }
    }

    /**
     * Unlike getHeight, this is the running y used while stacking, which stays 0 for the one-row
     * layout.
     */
    public float getTextHeight(){
        return currentheight;
    }

    @Override
    public String toString() {
        return text;
    }

}
