#!/usr/bin/env python3
"""Usage: make_theater.py  (run from the project's root)

Writes the theater data the reader opens (NZTheaterLayer, NZXmlParser, NZPage/NZAction):
- src/main/assets/xml/act<N>.xml for acts 1-10: the act's 10 scenes with their page ranges, pages
  numbered through the act as in tools/make_db.py (acts 1-9: scene 1 holds chapters 0-1, scenes 2-9
  chapters 2-9, scene 10 chapters 10-11; act 10: its 21 pages in twos, the last scene three);
- src/main/assets/xml/act<N>_<S>.xml, one per scene: the sheet act<N>_theater, a backdrop, a
  character, a prop, the chapter's two hint items of the act sheet (item="true", itemKey = the
  item's number in the act), a particle emitter; and per page (k-th of the scene, k % 3) a move of
  the character and a fade-out of the prop; an animation of the character, a shake of the screen
  and the particles on; a move back, a fade-in and the particles off. A page's actions play when
  the reader leaves it forward and are undone when it comes back to it;
- src/main/assets/particle/theater_spark.pex (texture: a region of the reader's "particle" sheet);
- the act's sheet act<N>_theater in the game server stand-in's act folder (via make_sheet.py).
Coordinates are the theater's, of an image's centre: x 0-320, y 160-480 upwards (the parser doubles
and flips them).
"""
import os
import sys

sys.path.insert(0, os.path.dirname(__file__))
from make_sheet import make_sheet  # noqa: E402

XML = "src/main/assets/xml"
PAGES = {  # per act: (from, to) of its 10 scenes
    **{act: [(1, 6)] + [(3 * c + 1, 3 * c + 3) for c in range(2, 10)] + [(31, 36 if act == 9 else 35)]
       for act in range(1, 10)},
    10: [(2 * s + 1, 2 * s + 2) for s in range(9)] + [(19, 21)]}
PAGE_ACTIONS = [
    '<actionBatch keyref="chara"><action type="MoveTo" waitTime="0" duration="0.5"><position x="220" y="300"/>'
    '<ease type="SineInOut"/></action></actionBatch>\n'
    '    <actionBatch keyref="prop"><action type="FadeOut" waitTime="0" duration="0.5"/></actionBatch>',
    '<actionBatch keyref="chara"><action type="Animation" waitTime="0" duration="0.3"><animation delay="0.1"'
    ' repeat="1"><frame fileName="act{a}_chara2.png"/><frame fileName="act{a}_chara3.png"/>'
    '<frame fileName="act{a}_chara1.png"/></animation></action></actionBatch>\n'
    '    <actionBatch keyref="screen"><action type="Shake" waitTime="0" duration="0.4">'
    '<shake ampX="8" ampY="0" shakes="4"/></action></actionBatch>\n'
    '    <actionBatch keyref="spark"><action type="Particle" waitTime="0" duration="0">'
    '<particle action="true"/></action></actionBatch>',
    '<actionBatch keyref="chara"><action type="MoveTo" waitTime="0" duration="0.5"><position x="60" y="300"/>'
    '</action></actionBatch>\n'
    '    <actionBatch keyref="prop"><action type="FadeIn" waitTime="0" duration="0.5"/></actionBatch>\n'
    '    <actionBatch keyref="spark"><action type="Particle" waitTime="0" duration="0">'
    '<particle action="false"/></action></actionBatch>']
PEX = """<?xml version="1.0"?>
<particleEmitterConfig>
  <texture name="particle_congrats_0.png"/>
  <sourcePosition x="0" y="0"/> <sourcePositionVariance x="40" y="10"/>
  <speed value="80"/> <speedVariance value="20"/> <particleLifeSpan value="1"/> <particleLifespanVariance value="0.3"/>
  <angle value="90"/> <angleVariance value="30"/> <gravity x="0" y="-60"/>
  <radialAcceleration value="0"/> <tangentialAcceleration value="0"/>
  <radialAccelVariance value="0"/> <tangentialAccelVariance value="0"/>
  <startColor red="1" green="1" blue="0.6" alpha="1"/> <startColorVariance red="0" green="0" blue="0" alpha="0"/>
  <finishColor red="1" green="1" blue="1" alpha="0"/> <finishColorVariance red="0" green="0" blue="0" alpha="0"/>
  <maxParticles value="20"/> <startParticleSize value="16"/> <startParticleSizeVariance value="4"/>
  <finishParticleSize value="8"/> <FinishParticleSizeVariance value="0"/> <duration value="-1"/> <emitterType value="0"/>
  <maxRadius value="0"/> <maxRadiusVariance value="0"/> <minRadius value="0"/>
  <rotatePerSecond value="0"/> <rotatePerSecondVariance value="0"/>
  <blendFuncSource value="770"/> <blendFuncDestination value="771"/>
  <rotationStart value="0"/> <rotationStartVariance value="0"/> <rotationEnd value="0"/> <rotationEndVariance value="0"/>
</particleEmitterConfig>
"""


def scene_xml(act, scene, first, last):
    img = '    <image key="%s" fileName="%s" x="%d" y="%d" z="%d" visible="true"%s/>'
    lines = ['<?xml version="1.0" encoding="UTF-8"?>', '<scene>', '  <components>',
             '    <spritesheet fileName="act%d_theater"/>' % act,
             img % ("bg", "act%d_bg.png" % act, 160, 320, 0, ""),
             img % ("prop", "act%d_prop%d.png" % (act, scene), 240, 360, 1, ""),
             img % ("chara", "act%d_chara1.png" % act, 60, 300, 3, "")]
    if act < 10:  # the hint items of the scene's chapter (1-10): numbers 2(c-1), 2(c-1)+1
        item = 2 * max(scene - 1, 0)
        for n, (x, y) in enumerate([(110, 200), (270, 420)]):
            lines.append(img % ("item%d" % n, "item%d_%d.png" % (act, item + n + 1), x, y, 2,
                                ' item="true" itemKey="%d" enabled="true"' % (item + n)))
    lines += ['    <particle key="spark" fileName="particle/theater_spark" x="160" y="420" z="4"/>',
              '  </components>']
    for k, page in enumerate(range(first, last + 1)):
        lines += ['  <page number="%d">' % page, '    ' + PAGE_ACTIONS[k % 3].format(a=act), '  </page>']
    return "\n".join(lines + ['</scene>', ''])


def main():
    os.makedirs(XML, exist_ok=True)
    for act, scenes in PAGES.items():
        entries = []
        for s, (first, last) in enumerate(scenes, 1):
            name = "act%d_%d.xml" % (act, s)
            entries.append('  <scene fileName="%s" from="%d" to="%d"/>' % (name, first, last))
            with open(os.path.join(XML, name), "w", encoding="utf-8") as out:
                out.write(scene_xml(act, s, first, last))
        with open(os.path.join(XML, "act%d.xml" % act), "w", encoding="utf-8") as out:
            out.write("\n".join(['<?xml version="1.0" encoding="UTF-8"?>', "<act>"] + entries + ["</act>", ""]))
        make_sheet("act%d_theater" % act, "stubs/server/contents/act%d" % act,
                   ["act%d_bg.png:640x640" % act, "act%d_chara{1..3}.png:120x200" % act,
                    "act%d_prop{1..10}.png:160x160" % act], (64, 64), 2048)
    with open("src/main/assets/particle/theater_spark.pex", "w", encoding="utf-8") as out:
        out.write(PEX)


if __name__ == "__main__":
    main()
