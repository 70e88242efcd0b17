#!/bin/sh
# Regenerates the game's placeholder art, particle files, sound effects and music; run from the
# project's root: sh tools/make_assets.sh
# - sprite sheets: every sheet of tools/sheets.txt (its header tells the format), via make_sheet.py;
# - particle/particle_congrats_<0..5>.pex (CorrectAnswerView): one plain emitter each, its texture a
#   region of the "particle" sheet;
# - 0.5 s silent clips (ffmpeg): sound effects (NZSoundController), the themes and act 1's BGM in the
#   assets, the BGM of acts 2-9 in the server stand-in's act folders (NZMusicController).
set -e
A=src/main/assets
C=stubs/server/contents
python3 tools/make_sheet.py -m tools/sheets.txt

mkdir -p $A/particle
for k in 0 1 2 3 4 5; do
    cat > $A/particle/particle_congrats_$k.pex <<EOF
<?xml version="1.0"?>
<particleEmitterConfig>
  <texture name="particle_congrats_$k.png"/>
  <sourcePosition x="160" y="320"/> <sourcePositionVariance x="160" y="20"/>
  <speed value="300"/> <speedVariance value="50"/>
  <particleLifeSpan value="1.5"/> <particleLifespanVariance value="0.5"/>
  <angle value="90"/> <angleVariance value="60"/> <gravity x="0" y="-400"/>
  <radialAcceleration value="0"/> <tangentialAcceleration value="0"/>
  <radialAccelVariance value="0"/> <tangentialAccelVariance value="0"/>
  <startColor red="1" green="1" blue="1" alpha="1"/> <startColorVariance red="0" green="0" blue="0" alpha="0"/>
  <finishColor red="1" green="1" blue="1" alpha="0"/> <finishColorVariance red="0" green="0" blue="0" alpha="0"/>
  <maxParticles value="30"/>
  <startParticleSize value="24"/> <startParticleSizeVariance value="8"/>
  <finishParticleSize value="12"/> <FinishParticleSizeVariance value="0"/>
  <duration value="-1"/> <emitterType value="0"/>
  <maxRadius value="0"/> <maxRadiusVariance value="0"/> <minRadius value="0"/>
  <rotatePerSecond value="0"/> <rotatePerSecondVariance value="0"/>
  <blendFuncSource value="770"/> <blendFuncDestination value="771"/>
  <rotationStart value="0"/> <rotationStartVariance value="180"/>
  <rotationEnd value="360"/> <rotationEndVariance value="0"/>
</particleEmitterConfig>
EOF
done

silent() {  # FILE: the codec follows the extension (mp3: LAME, m4a: AAC)
    mkdir -p "$(dirname "$1")"
    ffmpeg -v error -y -f lavfi -i anullsrc=r=22050:cl=mono -t 0.5 -map_metadata -1 -fflags +bitexact \
        -flags:a +bitexact "$1"
}
bgm() {  # ACT K...: the tracks NZMusicController.getBGMArrayForAct names for that act
    act=$1; shift
    for k; do silent $C/act$act/Nazo_BGM_$act-$k.m4a; done
}
for n in $(seq 14); do silent $A/mfx/Nazo_SE_$n.mp3; done
for t in 2_Short 3_Long 4_Long; do silent "$A/mfx/Nazo_THEME _$t.m4a"; done
for k in $(seq 10); do silent $A/mfx/act1/Nazo_BGM_1-$k.m4a; done
bgm 2 1 3 4 6 8 9 10
bgm 3 1 2 3 5 7 8 9 10
bgm 4 1 2 3 4 5
bgm 5 1 2 3 4 5
bgm 6 1 2 3 4
bgm 7 1 2 3 4 5 6 7
bgm 8 1 2 3 4 5 6 7 8
bgm 9 1 2 3 4 5
