/*
 * Reads one XML asset into a DOM tree and turns its elements into engine objects: scene page
 * ranges, sprite sheet file names, sprites, particle systems, an optional spotlight and pages. The
 * constructor parses the file once into the document field, and each parse method then queries
 * that tree on its own, so they can be called in any order and more than once, each call building
 * new objects. Sprites, particles and the spotlight all map a source point (x, y) to (2x, (480 −
 * y) × 2), so both axes are doubled and y runs the opposite way. A missing attribute comes back
 * from getAttribute as the empty string, which makes parseInt and parseFloat throw
 * NumberFormatException.
 */
package jp.co.obraria.nazo.android.engine;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.obraria.nazo.android.AndengineViewBaseActivity;
import jp.co.obraria.nazo.android.engine.objects.NZActionSprite;
import jp.co.obraria.nazo.android.engine.objects.NZSpotLight;
import jp.co.obraria.nazo.android.engine.objects.NZSpriteParticleSystem;
import jp.co.obraria.nazo.android.theater.NZTheaterScene;
import jp.co.obraria.nazo.android.util.TextureCache;
import jp.co.obraria.nazo.android.util.Utils;

import org.andengine.entity.Entity;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackerTextureRegion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NZXmlParser {
    /**
     * Set once in the constructor; no method here reassigns it, and every parse method reads from
     * it.
     */
    private Document document;

    /**
     * The name is looked up in the activity's assets, not the file system; a failure to open or
     * parse reaches the caller as the declared Exception.
     */
    public NZXmlParser(AndengineViewBaseActivity baseActivity, String filename) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder  = factory.newDocumentBuilder();
        InputStream in = baseActivity.getResources().getAssets().open(filename);
        try {
            this.document= builder.parse(in);
        } finally {
            // Runs whether parse succeeds or throws, so the asset stream is closed on both paths.
            in.close();
        }
    }

    /**
     * Each scene element anywhere in the document, in document order, becomes one NZTheaterScene
     * with its file name and from/to pages; with no scene elements the list is empty.
     */
    public ArrayList<NZTheaterScene> parseScenes() {
        ArrayList<NZTheaterScene> sceneArray = new ArrayList<NZTheaterScene>();

        NodeList sceneList = this.document.getElementsByTagName(XmlDefine.ELEM_SCENE);
        for (int i = 0; i < sceneList.getLength(); i++) {
            Element sceneElement = (Element) sceneList.item(i);
            NZTheaterScene scene = new NZTheaterScene();
            scene.setXmlFileName(sceneElement.getAttribute(XmlDefine.SCENE_ATTR_FILENAME));
            // from and to must hold integer text; a missing attribute gives the empty string,
            // parseInt throws, and the whole call ends with no list.
            scene.setFromPage(Integer.parseInt(sceneElement.getAttribute(XmlDefine.SCENE_ATTR_FROM)));
            scene.setToPage(Integer.parseInt(sceneElement.getAttribute(XmlDefine.SCENE_ATTR_TO)));
            sceneArray.add(scene);
        }
        return sceneArray;
    }
    
    
    /**
     * Returns sprite sheet file names with everything up to and including the last slash removed.
     * The method assumes at least one components element. Without one, item(0) is null and the
     * next call throws NullPointerException.
     */
    public ArrayList<String> parseSpriteSheets() {
        ArrayList<String> spriteSheets = new ArrayList<String>();
        
        NodeList componentsNodeList = this.document.getElementsByTagName(XmlDefine.ELEM_COMPONENTS);
        Element componentsElem= (Element) componentsNodeList.item(0);
        // Only the first components element is searched; spritesheet elements under any later one
        // are ignored.
        NodeList spriteSheetList = componentsElem.getElementsByTagName(XmlDefine.ELEM_SPRITESHEET);
        for (int i = 0; i < spriteSheetList.getLength(); i++) {
            Element spriteSheetElem = (Element) spriteSheetList.item(i);
            String fileName = spriteSheetElem.getAttribute(XmlDefine.SPRITESHEET_FILENAME);
            // "a/b/c.png" becomes "c.png". A name without a slash gives -1, and substring(0)
            // keeps the whole name.
            int lastSlash = fileName.lastIndexOf('/') ;
            fileName = fileName.substring(lastSlash+1);
            spriteSheets.add(fileName);
        }
        
        return spriteSheets;
    }    
    

    /**
     * Builds one NZActionSprite per image element in the first components element, keyed by its
     * key attribute; a repeated key replaces the earlier map entry, though a sprite already
     * attached to a parent stays attached.
     */
    public Map<String,Entity> parseSprites() {
        Map<String,Entity> spriteMap = new HashMap<String,Entity>();

        // 画像アセット情報の取得
        NodeList componentsNodeList = this.document.getElementsByTagName(XmlDefine.ELEM_COMPONENTS);
        Element componentsElem= (Element) componentsNodeList.item(0);
        NodeList imageList = componentsElem.getElementsByTagName(XmlDefine.ELEM_IMAGE);
        for (int i = 0; i < imageList.getLength(); i++) {
            Element imageElem = (Element) imageList.item(i);
            String key = imageElem.getAttribute(XmlDefine.IMAGE_ATTR_KEY);
            String fileName = imageElem.getAttribute(XmlDefine.IMAGE_ATTR_FILENAME);
            // The adjusted name is used both for the texture lookup and for setFileName below.
            fileName = Utils.getLangRefFilename(fileName);
            float x = Float.parseFloat(imageElem.getAttribute(XmlDefine.IMAGE_ATTR_X));
            float y = Float.parseFloat(imageElem.getAttribute(XmlDefine.IMAGE_ATTR_Y));
            int z = Integer.parseInt(imageElem.getAttribute(XmlDefine.IMAGE_ATTR_Z));
            // Boolean.parseBoolean is true only for "true" in any letter case, so a missing item,
            // visible, ignoreAlpha or enabled attribute reads as false and such an image starts
            // hidden and disabled.
            boolean isItem = Boolean.parseBoolean(imageElem.getAttribute(XmlDefine.IMAGE_ATTR_ITEM));
            String itemType = imageElem.getAttribute(XmlDefine.IMAGE_ATTR_TYPE);
            boolean isVisible = Boolean.parseBoolean(imageElem.getAttribute(XmlDefine.IMAGE_ATTR_VISIBLE));
            boolean ignoreAlpha = Boolean.parseBoolean(imageElem.getAttribute(XmlDefine.IMAGE_ATTR_IGNORE_ALPHA));
            String mask = imageElem.getAttribute(XmlDefine.IMAGE_ATTR_MASK);
            boolean enabled = Boolean.parseBoolean(imageElem.getAttribute(XmlDefine.IMAGE_ATTR_ENABLE));
            
            // The cast needs the cache to hold a TexturePacker region under this name, since its
            // trim data feeds the offsets below.
            TexturePackerTextureRegion texture = (TexturePackerTextureRegion) TextureCache.getTextureRegion(fileName);
            
            float trimOffsetX = 0.0f;
            float trimOffsetY = 0.0f;
            if( texture.isTrimmed() )
            {
                    // Offset of the trimmed region's centre from the centre of the untrimmed
                    // source frame. Example: width 100, height 60, sourceX 20, sourceY 10,
                    // sourceWidth 160, sourceHeight 100 give 50 + 20 − 80 = −10 and 30 + 10 − 50 =
                    // −10.
                    trimOffsetX = texture.getWidth() / 2 + texture.getSourceX() - texture.getSourceWidth() / 2 ;
                    trimOffsetY = texture.getHeight() / 2 + texture.getSourceY() - texture.getSourceHeight() / 2;
                    
            }
            
            // Example without trim: x = 100, y = 80 gives the position (200, 800).
            NZActionSprite actionSprite  = new NZActionSprite(
                (x * 2.0f) + trimOffsetX, (480.0f - y) * 2.0f + trimOffsetY, texture, Utils.getBaseGameActivity()
                .getVertexBufferObjectManager());
            // Standard alpha blending; when ignoreAlpha is true, blending is switched off a few
            // lines below.
            actionSprite.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            actionSprite.setTrimmed(texture.isTrimmed());
            actionSprite.setTrimOffsetX(trimOffsetX);
            actionSprite.setTrimOffsetY(trimOffsetY);
            actionSprite.setCullingEnabled(true);
            actionSprite.setZIndex(z);
            actionSprite.setVisible(isVisible);
            actionSprite.setBlendingEnabled(!ignoreAlpha);
            actionSprite.setEnabled(enabled);
            actionSprite.setFileName(fileName);
            
            // Scale
            String scaleStr = imageElem.getAttribute(XmlDefine.IMAGE_ATTR_SCALE);
            // Each optional attribute below is applied only when present; an empty value skips the
            // setter, but non-numeric text throws NumberFormatException.
            if(!scaleStr.isEmpty()){
                float scale = Float.parseFloat(scaleStr);
                actionSprite.setScale(scale);
            }
            
            // Scale X
            String scaleXStr = imageElem.getAttribute(XmlDefine.IMAGE_ATTR_SCALEX);
            if(!scaleXStr.isEmpty()){
                float scaleX = Float.parseFloat(scaleXStr);
                actionSprite.setScaleX(scaleX);
                // Reapplies the same position computed at construction, from x, y and the stored
                // trim offsets.
                actionSprite.setPosition((x * 2.0f) + actionSprite.getTrimOffsetX() , (480.0f - y) * 2.0f + actionSprite.getTrimOffsetY() );
            }
            
            // Scale Y
            String scaleYStr = imageElem.getAttribute(XmlDefine.IMAGE_ATTR_SCALEY);
            if(!scaleYStr.isEmpty()){
                float scaleY = Float.parseFloat(scaleYStr);
                actionSprite.setScaleY(scaleY);
                actionSprite.setPosition((x * 2.0f) + actionSprite.getTrimOffsetX() , (480.0f - y) * 2.0f + actionSprite.getTrimOffsetY() );
            }
            
            
            // Alpha
            String alphaStr = imageElem.getAttribute(XmlDefine.IMAGE_ATTR_A);
            if(!alphaStr.isEmpty()){
                // Source alpha is on a 0–255 scale: 255 becomes 1.0 and 51 becomes 0.2.
                float alpha = Float.parseFloat(alphaStr) / 255.0f;
                actionSprite.setAlpha(alpha);
            }
            
            // Rotation
            String rotationStr = imageElem.getAttribute(XmlDefine.IMAGE_ATTR_ROTATE);
            if(!rotationStr.isEmpty()){
                float rotation = Float.parseFloat(rotationStr);
                actionSprite.setRotation(rotation);
            }
            
            // AnchorPoint x
            String anchorXStr = imageElem.getAttribute(XmlDefine.IMAGE_ATTR_ANCHORX);
            if(!anchorXStr.isEmpty()){
                float anchorX = Float.parseFloat(anchorXStr);
                actionSprite.setAnchorPointX(anchorX);
            }
            
            // AnchorPoint Y
            String anchorYStr = imageElem.getAttribute(XmlDefine.IMAGE_ATTR_ANCHORY);
            if(!anchorYStr.isEmpty()){
                float anchorY = Float.parseFloat(anchorYStr);
                actionSprite.setAnchorPointY(anchorY);
            }
            
            // Flip X
            String flipxStr = imageElem.getAttribute(XmlDefine.IMAGE_ATTR_FLIPX);
            if(!flipxStr.isEmpty()){
                boolean flipx = Boolean.parseBoolean(flipxStr);
                actionSprite.setFlippedHorizontal(flipx);
                actionSprite.setPosition((x * 2.0f) + actionSprite.getTrimOffsetX() , (480.0f - y) * 2.0f + actionSprite.getTrimOffsetY() );
            }
            
            // Flip Y
            String flipyStr = imageElem.getAttribute(XmlDefine.IMAGE_ATTR_FLIPY);
            if(!flipyStr.isEmpty()){
                boolean flipy = Boolean.parseBoolean(flipyStr);
                actionSprite.setFlippedVertical(flipy);
                actionSprite.setPosition((x * 2.0f) + actionSprite.getTrimOffsetX() , (480.0f - y) * 2.0f + actionSprite.getTrimOffsetY() );
            }
            
            
            // itemKey is read only for items; for other images neither setItemKey nor setItem is
            // called.
            if( isItem ){
                String itemKey = imageElem.getAttribute(XmlDefine.IMAGE_ATTR_ITEM_KEY);
                actionSprite.setItemKey(itemKey);
                actionSprite.setItem(isItem);
            }
            
            
            // type is matched ignoring case; any other value, including a missing one, sets no
            // item type here.
            if( itemType.equalsIgnoreCase("character") ){
            	actionSprite.setItemType(NZActionSprite.NZActionSpriteType.CHARACTER);
            }else if( itemType.equalsIgnoreCase("prop") ){
            	actionSprite.setItemType(NZActionSprite.NZActionSpriteType.PROP);
            }else if( itemType.equalsIgnoreCase("screen") ){
            	actionSprite.setItemType(NZActionSprite.NZActionSpriteType.SCREEN);
            }
            
            
            // Only mono and sepia choose a shader key; every other mask value is ignored.
            if( mask.equalsIgnoreCase("mono") ){
                actionSprite.setExpectedShaderKey("mono");
            }else if( mask.equalsIgnoreCase("sepia") ){
                actionSprite.setExpectedShaderKey("sepia");           
            }            
            
            
            // addTo holds the key of another image, which must come earlier in document order
            // because spriteMap holds only sprites already parsed; an unknown key gives null and
            // getHeight then throws NullPointerException.
            String addToStr = imageElem.getAttribute(XmlDefine.IMAGE_ATTR_ADDTO);
            if(!addToStr.isEmpty()){
                NZActionSprite parentForAddTo  = (NZActionSprite) spriteMap.get(addToStr);
                // A child's y is measured from its parent's height instead of 480. Example: parent
                // height 400, both trim offsets 0, y = 50 gives 400 − 176 − 100 = 124; x is
                // doubled as for top-level sprites.
                actionSprite.setPosition((x * 2.0f) + actionSprite.getTrimOffsetX() , (parentForAddTo.getHeight() + parentForAddTo.getTrimOffsetY() - 176.0f  - y * 2.0f) + actionSprite.getTrimOffsetY() );
                parentForAddTo.attachChild(actionSprite);
                actionSprite.setTag(999);
                // Reorders the parent's children by z index so the new child draws in its z order
                // among them.
                parentForAddTo.sortChildren();

            }
            
            
            // Attached children are stored in the map as well, so callers can still reach them by
            // key.
            spriteMap.put(key, actionSprite);
        }
        
        return spriteMap;
    }

    
    /**
     * Builds one particle system per particle element in the first components element, loading its
     * settings from the asset named by fileName plus .pex; a repeated key replaces the earlier
     * entry.
     */
    public Map<String,Entity> parseParticles()
    {
        Map<String,Entity> particleMap = new HashMap<String,Entity>();

        // アセット情報の取得
        NodeList componentsNodeList = this.document.getElementsByTagName(XmlDefine.ELEM_COMPONENTS);
        Element componentsElem= (Element) componentsNodeList.item(0);
        NodeList particleList = componentsElem.getElementsByTagName(XmlDefine.ELEM_PARTICLE);
        for (int i = 0; i < particleList.getLength(); i++) {
            Element particleElem= (Element) particleList.item(i);        
            String key = particleElem.getAttribute(XmlDefine.PARTICLE_ATTR_KEY);
            String fileName = particleElem.getAttribute(XmlDefine.PARTICLE_ATTR_FILENAME);
            // These parse outside the try, so a bad x, y or z ends the whole call instead of
            // skipping one particle.
            float x = Float.parseFloat(particleElem.getAttribute(XmlDefine.PARTICLE_ATTR_X));
            float y = Float.parseFloat(particleElem.getAttribute(XmlDefine.PARTICLE_ATTR_Y));
            int z = Integer.parseInt(particleElem.getAttribute(XmlDefine.PARTICLE_ATTR_Z));
            
            try {
                NZParticleParser parser = new NZParticleParser(Utils.getBaseGameActivity(),fileName + ".pex");
                NZSpriteParticleSystem particleSystem = parser.parseParticle();
                // Same mapping as sprites but with no trim offset: x = 10, y = 240 gives (20,
                // 480).
                particleSystem.setPosition(2.0f * x ,(480.0f - y) * 2.0f);
                particleSystem.setZIndex(z);
                
                // Scale
                String scaleStr = particleElem.getAttribute(XmlDefine.IMAGE_ATTR_SCALE);
                if(!scaleStr.isEmpty()){
                    float scale = Float.parseFloat(scaleStr);
                    particleSystem.setScale(scale);
                }                
                
                // The system goes into the map with spawning switched off, then reset.
                particleSystem.setParticlesSpawnEnabled(false);
                particleSystem.reset();
                particleMap.put(key, particleSystem);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            
        }


        return particleMap;
    }
    
    
    /**
     * Returns a spotlight only when the first components element holds exactly one spotlight
     * element; with none or several it returns null, so callers must check.
     */
    public NZSpotLight parseSpotLight()
    {
        NZSpotLight spotLight = null;

        // アセット情報の取得
        NodeList componentsNodeList = this.document.getElementsByTagName(XmlDefine.ELEM_COMPONENTS);
        Element componentsElem= (Element) componentsNodeList.item(0);
        NodeList spotlightList = componentsElem.getElementsByTagName(XmlDefine.ELEM_SPOTLIGHT);
        if( spotlightList.getLength() == 1) {
            Element spotlightElem = (Element) spotlightList.item(0);
            float x = Float.parseFloat( spotlightElem.getAttribute(XmlDefine.SPOTLIGHT_ATTR_X) );
            float y = Float.parseFloat( spotlightElem.getAttribute(XmlDefine.SPOTLIGHT_ATTR_Y) );
            int z = Integer.parseInt( spotlightElem.getAttribute(XmlDefine.SPOTLIGHT_ATTR_Z) );
            float radius = Float.parseFloat( spotlightElem.getAttribute(XmlDefine.SPOTLIGHT_ATTR_RADIUS) );
            float r = Float.parseFloat( spotlightElem.getAttribute(XmlDefine.SPOTLIGHT_ATTR_R) );
            float g = Float.parseFloat( spotlightElem.getAttribute(XmlDefine.SPOTLIGHT_ATTR_G) );
            float b = Float.parseFloat( spotlightElem.getAttribute(XmlDefine.SPOTLIGHT_ATTR_B) );
            float a = Float.parseFloat( spotlightElem.getAttribute(XmlDefine.SPOTLIGHT_ATTR_A) );

            // Position gets the usual doubling and y flip, but radius is passed unscaled.
            spotLight = new NZSpotLight( 2.0f * x,(480.0f - y) * 2.0f, radius);
            spotLight.setColor(r, g, b, a);
            spotLight.setZIndex(z);
            
        }

        return spotLight;
    }
    
    
    /**
     * Maps each page element's number attribute, kept as text, to an NZPage built from that
     * element; pages sharing a number keep only the last one, and a page without number is stored
     * under the empty string.
     */
    public Map<String,NZPage> parsePages() {
        Map<String,NZPage> pageArray = new  HashMap<String,NZPage>();
        NodeList pageList = this.document.getElementsByTagName(XmlDefine.ELEM_PAGE);
        for (int i = 0; i < pageList.getLength(); i++) {
            Element pageElement = (Element) pageList.item(i);
            String number = pageElement.getAttribute(XmlDefine.PAGE_ATTR_NUMBER);
            NZPage page = new NZPage(pageElement);
            pageArray.put(number, page);
            Utils.debugLog("parsePage: " + number);
        }


        return pageArray;
    }
}
