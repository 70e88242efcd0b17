/*
 * Names the elements, attributes and action type strings of the scene XML format as string
 * constants. NZXmlParser passes the ELEM_ values to getElementsByTagName and the ATTR values to
 * getAttribute, both of which match names exactly, letter case included, so changing a value here
 * changes which XML is accepted. Many values repeat across groups, such as "x", "y", "fileName"
 * and "value"; each is looked up on its own element, so the repeats do not clash.
 */
package jp.co.obraria.nazo.android.engine;

/**
 * Holds no state; every member is a public static final String.
 */
public class XmlDefine {
    // ---------------------------------------------------------
    // root
    // ---------------------------------------------------------
    public static final String ELEM_ROOT = "act";

    // ---------------------------------------------------------
    // grobal
    // ---------------------------------------------------------
    public static final String ELEM_ROOT_ACTINFO = "actInfo";

    // ---------------------------------------------------------
    // scene
    // ---------------------------------------------------------
    public static final String ELEM_SCENE = "scene";

    /**
     * Read by parseScenes; from and to must hold integer text since they go through
     * Integer.parseInt.
     */
    public static final String SCENE_ATTR_FILENAME = "fileName";
    public static final String SCENE_ATTR_FROM = "from";
    public static final String SCENE_ATTR_TO = "to";

    // ---------------------------------------------------------
    // components
    // ---------------------------------------------------------
    public static final String ELEM_COMPONENTS = "components";

    /**
     * Searched only inside the first components element.
     */
    public static final String ELEM_SPRITESHEET = "spritesheet";

    /**
     * The stored value may include folders; parseSpriteSheets keeps only the part after the last
     * slash.
     */
    public static final String SPRITESHEET_FILENAME = "fileName";
    /**
     * These belong to the spotlight element declared further down; each is parsed without a
     * default, so all must be present and numeric.
     */
    public static final String SPOTLIGHT_ATTR_X = "x";
    public static final String SPOTLIGHT_ATTR_Y = "y";
    public static final String SPOTLIGHT_ATTR_Z = "z";
    public static final String SPOTLIGHT_ATTR_RADIUS = "radius";
    public static final String SPOTLIGHT_ATTR_R = "r";
    public static final String SPOTLIGHT_ATTR_G = "g";
    public static final String SPOTLIGHT_ATTR_B = "b";
    /**
     * The r, g, b and a values go to setColor unchanged, with no division by 255, unlike the image
     * attribute of the same name a.
     */
    public static final String SPOTLIGHT_ATTR_A = "a";


    // ---------------------------------------------------------
    // components - image
    // ---------------------------------------------------------

    public static final String ELEM_IMAGE = "image";

    /**
     * Image attributes read by parseSprites; key becomes the map key, and x, y and z are required
     * because they are parsed without a fallback.
     */
    public static final String IMAGE_ATTR_KEY = "key";
    /**
     * The value passes through Utils.getLangRefFilename before the texture lookup.
     */
    public static final String IMAGE_ATTR_FILENAME = "fileName";
    public static final String IMAGE_ATTR_X = "x";
    public static final String IMAGE_ATTR_Y = "y";
    public static final String IMAGE_ATTR_Z = "z";
    /**
     * item, visible, ignoreAlpha and enabled are read with Boolean.parseBoolean, so leaving one
     * out means false.
     */
    public static final String IMAGE_ATTR_ITEM = "item";
    /**
     * Read only when item is true.
     */
    public static final String IMAGE_ATTR_ITEM_KEY = "itemKey";
    public static final String IMAGE_ATTR_VISIBLE = "visible";
    /**
     * Recognised values are character, prop and screen, matched ignoring case.
     */
    public static final String IMAGE_ATTR_TYPE = "type";
    /**
     * Holds the key of an earlier image, which becomes this image's parent.
     */
    public static final String IMAGE_ATTR_ADDTO = "addTo";
    public static final String IMAGE_ATTR_IGNORE_ALPHA = "ignoreAlpha";
    /**
     * Recognised values are mono and sepia, matched ignoring case.
     */
    public static final String IMAGE_ATTR_MASK = "mask";
    public static final String IMAGE_ATTR_ENABLE = "enabled";
    
    /**
     * The scale attributes are optional; scale is also read from particle elements.
     */
    public static final String IMAGE_ATTR_SCALE = "scale";
    public static final String IMAGE_ATTR_SCALEX = "scaleX";
    public static final String IMAGE_ATTR_SCALEY = "scaleY";
    
    /**
     * Alpha on a 0–255 scale, divided by 255 when applied.
     */
    public static final String IMAGE_ATTR_A = "a";
    /**
     * Rotation, anchor and flip attributes are optional and applied only when non-empty.
     */
    public static final String IMAGE_ATTR_ROTATE = "rotate";
    public static final String IMAGE_ATTR_ANCHORX = "anchorX";
    public static final String IMAGE_ATTR_ANCHORY = "anchorY";
    public static final String IMAGE_ATTR_FLIPX = "flipX";
    public static final String IMAGE_ATTR_FLIPY = "flipY";
    
    
    /**
     * Used only when exactly one appears in the first components element.
     */
    public static final String ELEM_SPOTLIGHT = "spotlight";

    // ---------------------------------------------------------
    // components - particle
    // ---------------------------------------------------------

    public static final String ELEM_PARTICLE = "particle";

    public static final String PARTICLE_ATTR_KEY = "key";
    /**
     * Given without extension; .pex is appended when the particle file is loaded.
     */
    public static final String PARTICLE_ATTR_FILENAME = "fileName";
    public static final String PARTICLE_ATTR_X = "x";
    public static final String PARTICLE_ATTR_Y = "y";
    public static final String PARTICLE_ATTR_Z = "z";
    public static final String PARTICLE_ATTR_ACTION = "action";

    public static final String PARTICLE_ATTR_KEYREF = "keyref";

    // ---------------------------------------------------------
    // page
    // ---------------------------------------------------------
    public static final String ELEM_PAGE = "page";

    /**
     * The text itself, not a parsed number, is the key in the map parsePages returns, so "1" and
     * "01" are distinct pages.
     */
    public static final String PAGE_ATTR_NUMBER = "number";
    public static final String PAGE_ATTR_TRANSITION = "transition";

    // ---------------------------------------------------------
    // frame
    // ---------------------------------------------------------
    public static final String ELEM_FRAME = "frame";

    /**
     * Same attribute spelling as the scene, spritesheet, image and particle file names.
     */
    public static final String FRAME_ATTR_FILENAME = "fileName";

    // ---------------------------------------------------------
    // action
    // ---------------------------------------------------------
    public static final String ELEM_ACTION = "action";

    public static final String ACTION_ATTR_TYPE = "type";
    public static final String ACTION_ATTR_WAIT = "waitTime";
    public static final String ACTION_ATTR_DURATION= "duration";
    public static final String ACTION_ATTR_HOLD= "hold";
    public static final String ACTION_ATTR_REPEAT = "repeat";

    // ---------------------------------------------------------
    // position
    // ---------------------------------------------------------
    public static final String ELEM_POSITION = "position";

    public static final String POSITION_ATTR_X = "x";
    public static final String POSITION_ATTR_Y = "y";

    // ---------------------------------------------------------
    // angle
    // ---------------------------------------------------------
    public static final String ELEM_ANGLE = "angle";

    public static final String ANGLE_ATTR_VALUE = "value";

    // ---------------------------------------------------------
    // alpha
    // ---------------------------------------------------------
    public static final String ELEM_ALPHA = "alpha";

    public static final String ALPHA_ATTR_VALUE = "value";

    // ---------------------------------------------------------
    // zorder
    // ---------------------------------------------------------
    public static final String ELEM_ZORDER = "zOrder";

    public static final String ZORDER_ATTR_VALUE = "value";

    // ---------------------------------------------------------
    // visible
    // ---------------------------------------------------------
    public static final String ELEM_VISIBLE = "visible";

    public static final String VISIBE_ATTR_VALUE = "value";

    // ---------------------------------------------------------
    // enable
    // ---------------------------------------------------------
    public static final String ELEM_ENABLE= "enable";

    public static final String ENABLE_ATTR_VALUE = "value";

    // ---------------------------------------------------------
    // scale
    // ---------------------------------------------------------
    public static final String ELEM_SCALE = "scale";

    /**
     * The scale element takes separate x and y attributes, whereas an image element spells them
     * scaleX and scaleY.
     */
    public static final String SCALE_ATTR_X = "x";
    public static final String SCALE_ATTR_Y = "y";

    // ---------------------------------------------------------
    // radius
    // ---------------------------------------------------------
    public static final String ELEM_RADIUS = "radius";

    public static final String RADIUS_ATTR_VALUE = "value";

    // ---------------------------------------------------------
    // shake
    // ---------------------------------------------------------
    public static final String ELEM_SHAKE = "shake";

    public static final String SHAKE_ATTR_AMPX = "ampX";
    public static final String SHAKE_ATTR_AMPY = "ampY";
    public static final String SHAKE_ATTR_SHAKES = "shakes";
    public static final String SHAKE_ATTR_DAMP = "damp";

    // ---------------------------------------------------------
    // jump
    // ---------------------------------------------------------
    public static final String ELEM_JUMP = "jump";

    public static final String JUMP_ATTR_X = "x";
    public static final String JUMP_ATTR_Y = "y";
    public static final String JUMP_ATTR_HEIGHT = "height";
    public static final String JUMP_ATTR_COUNT = "count";

    // ---------------------------------------------------------
    // skew
    // ---------------------------------------------------------
    public static final String ELEM_SKEW = "skew";

    public static final String SKEW_ATTR_X = "x";
    public static final String SKEW_ATTR_Y = "y";

    // ---------------------------------------------------------
    // color
    // ---------------------------------------------------------
    public static final String ELEM_COLOR = "color";

    /**
     * Colour attributes are spelled out as red, green and blue, whereas the spotlight uses r, g
     * and b.
     */
    public static final String COLOR_ATTR_RED = "red";
    public static final String COLOR_ATTR_GREEN = "green";
    public static final String COLOR_ATTR_BLUE = "blue";

    // ---------------------------------------------------------
    // blink
    // ---------------------------------------------------------
    public static final String ELEM_BLINK = "blink";

    /**
     * Names the value attribute, the same spelling used by the angle, alpha, zOrder, visible,
     * enable and radius elements.
     */
    public static final String BLINK_ATTR_COUNT = "value";

    // ---------------------------------------------------------
    // actionBatch
    // ---------------------------------------------------------
    public static final String ELEM_BATCH = "actionBatch";
    
    /**
     * Same attribute spelling as PARTICLE_ATTR_KEYREF.
     */
    public static final String BATCH_ATTR_KEYREF = "keyref";
    public static final String BATCH_ATTR_STOP = "stop";
    public static final String BATCH_ATTR_TOGGLE = "toggle";
    
    public static final String BATCH_ATTR_TOGGLE_KEY = "toggleKey";
    

    // ---------------------------------------------------------
    // animation
    // ---------------------------------------------------------
    public static final String ELEM_ANIMATION = "animation";

    /**
     * The repeat spelling matches ACTION_ATTR_REPEAT but is read from a different element.
     */
    public static final String ANIMATION_ATTR_DELAY= "delay";
    public static final String ANIMATION_ATTR_REPEAT= "repeat";

    // ---------------------------------------------------------
    // ease 
    // ---------------------------------------------------------
    public static final String ELEM_EASE = "ease";

    public static final String EASE_ATTR_TYPE= "type";
    public static final String EASE_ATTR_RATE= "rate";

    // ---------------------------------------------------------
    // action
    // ---------------------------------------------------------
    public static final String ACTION_MOVETO = "MoveTo";
    /**
     * These and ACTION_MOVETO are type names in upper camel case and are not paired with ELEM_ or
     * ATTR_ names like the groups above; each To and By form, such as ScaleTo and ScaleBy, is a
     * separate string.
     */
    public static final String ACTION_JUMPTO = "JumpTo";
    public static final String ACTION_ROTATETO = "RotateTo";
    public static final String ACTION_ROTATEBY = "RotateBy";
    public static final String ACTION_FADEIN = "FadeIn";
    public static final String ACTION_FADEOUT = "FadeOut";
    public static final String ACTION_FADETO = "FadeTo";
    public static final String ACTION_TINTTO = "TintTo";
    public static final String ACTION_SCALETO = "ScaleTo";
    public static final String ACTION_SCALEBY = "ScaleBy";
    public static final String ACTION_RADIUSTO = "RadiusTo";
    public static final String ACTION_VISIBLE = "Visible";
    public static final String ACTION_ENABLE = "Enable";
    public static final String ACTION_ZORDERTO = "ZOrderTo";
    public static final String ACTION_ANIMATION = "Animation";
    public static final String ACTION_BLINK = "Blink";
    public static final String ACTION_PARTICLE = "Particle";
    public static final String ACTION_SKEWBY = "SkewBy";
    public static final String ACTION_SHAKE = "Shake";
    public static final String ACTION_FLIPX = "FlipX";
    public static final String ACTION_FLIPY = "FlipY";

}
