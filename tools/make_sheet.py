#!/usr/bin/env python3
"""Usage: make_sheet.py [-s WxH] [-w MAXWIDTH] SHEET OUTDIR NAME.png[:WxH][=WORD] ...
   or: make_sheet.py [-s WxH] [-w MAXWIDTH] -m MANIFEST

Writes a placeholder sprite sheet: OUTDIR/SHEET.xml in the TexturePacker XML form the game reads
(<texture file="SHEET.png" width height> with one <textureregion> per name) and OUTDIR/SHEET.png,
where each region is a solid rectangle of its own colour, packed left to right in rows; a locked
act tab (home_tab<N>_off) is dark grey. A region carries a word in block letters, black or white as
reads on its colour: the word given after its name (NAME.png[:WxH]=WORD), else for a button (a name
with "btn") the last word before "btn" of its name (home_start_btn: START). Left plain are the
buttons the game writes its own text on, those it shows as plain pictures, and the answer sheets'
pieces (nazo...). A braced name takes one word for all its names, or one each: tab{1,2}.png=A,B or =1..2.
The image is named by its bare file name, which the game resolves beside the XML: use
OUTDIR=src/main/assets/gfx for an asset sheet, or a download folder such as <files>/act1.
Regions without a size get the default size (-s, 64x64 unless given). A name may hold brace groups
that expand as in the shell, with ranges inside lists: top_door{1..7,9,10}.png, shop4_bgUI{,_en}.png.
-m writes every sheet of a manifest (tools/sheets.txt): a line "sheet SHEET OUTDIR" starts a sheet
(a braced SHEET starts several with the same regions), the lines after it hold its
NAME.png[:WxH][=WORD] tokens; "#" starts a comment.
"""
import argparse
import colorsys
import os
import re
import struct
import sys
import zlib
from xml.sax.saxutils import quoteattr

BACKGROUND = (128, 128, 128)
PLAIN_BUTTONS = {"con_ans_btn", "dec_btn", "dec_btn2", "hint_skip_btn", "reset_btn", "setting_btn1",
                 "shop_btn1", "shop_btn2", "shop_btn3", "com_menu_hand1_btn", "com_menu_hand2_btn"}
LOCKED = re.compile(r"home_tab\d+_off\.png")
LOCKED_COLOUR = (72, 72, 72)
# 5x7 capitals and digits, one hex byte per row (bit 4 the left column).
FONT = dict(zip("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", """
0e11111f111111 1e11111e11111e 0e11101010110e 1e11111111111e 1f10101e10101f 1f10101e101010 0e11101711110f
1111111f111111 0e04040404040e 0702020202120c 11121418141211 1010101010101f 111b1515111111 11111915131111
0e11111111110e 1e11111e101010 0e11111115120d 1e11111e141211 0f10100e01011e 1f040404040404 1111111111110e
11111111110a04 1111111515150a 11110a040a1111 1111110a040404 1f01020408101f 0e11131519110e 040c040404040e
0e11010204081f 1f02040201110e 02060a121f0202 1f101e0101110e 0608101e11110e 1f010204080808 0e11110e11110e
0e11110f01020c""".split()))


def parse_size(text):
    w, h = text.lower().split("x")
    return int(w), int(h)


def expand(token):
    head, brace, rest = token.partition("{")
    if not brace:
        return [token]
    body, _, tail = rest.partition("}")
    items = []
    for item in body.split(","):
        first, dots, last = item.partition("..")
        items += [str(n) for n in range(int(first), int(last) + 1)] if dots else [item]
    return [name for item in items for name in expand(head + item + tail)]


def read_manifest(path):
    """Returns [(sheet, outdir, tokens)] from a manifest."""
    sheets = []
    with open(path, encoding="utf-8") as manifest:
        for line in manifest:
            words = line.split("#")[0].split()
            if words[:1] == ["sheet"]:
                tokens = []  # shared by the sheets a braced name expands to
                sheets += [(sheet, words[2], tokens) for sheet in expand(words[1])]
            elif words:
                tokens.extend(words)
    return sheets


def region_colour(index, name):
    if LOCKED.fullmatch(name):
        return LOCKED_COLOUR
    # Golden-ratio hue steps keep neighbouring regions (e.g. a button's states) far apart.
    hue = (index * 0.618033988749895) % 1.0
    value = 0.95 if index % 2 == 0 else 0.7
    return tuple(int(c * 255) for c in colorsys.hsv_to_rgb(hue, 0.8, value))


def pack(regions, max_width):
    """Places regions in rows; returns (placed, width, height), placed = (name, x, y, w, h)."""
    placed, x, y, row_h, width = [], 0, 0, 0, 0
    for name, w, h in regions:
        if x > 0 and x + w > max_width:
            x, y, row_h = 0, y + row_h, 0
        placed.append((name, x, y, w, h))
        x += w
        row_h = max(row_h, h)
        width = max(width, x)
    return placed, max(width, 1), max(y + row_h, 1)


def png_chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)


def region_word(name, given):
    """The word a region carries (see the header), or None; given holds the manifest's by name."""
    if name in given:
        return given[name]
    stem = os.path.splitext(name)[0]
    words = re.findall("[a-z]+", stem.split("btn")[0])
    if "btn" not in stem or not words or stem in PLAIN_BUTTONS or stem.startswith("nazo"):
        return None
    return words[-1].upper()


def paint_word(rows, word, ink, x, y, w, h):
    """Writes word in FONT's letters, scaled up to fit, centred on the region x, y, w, h."""
    columns = 6 * len(word) - 1
    scale = min(w * 4 // 5 // columns, h // 2 // 7)
    left, top = x + (w - columns * scale) // 2, y + (h - 7 * scale) // 2
    for n, letter in enumerate(word):
        for gy, bits in enumerate(bytes.fromhex(FONT[letter])):
            for gx in range(5):
                if bits >> (4 - gx) & 1:
                    px = left + (6 * n + gx) * scale
                    for py in range(top + gy * scale, top + (gy + 1) * scale):
                        rows[py][px:px + scale] = bytes([ink]) * scale


def write_png(path, placed, width, height, words):
    # Palette image: index 0 is the background, index i + 1 the colour of region i; then black, white.
    if len(placed) > 253:
        sys.exit("%s: more than 253 regions" % path)
    rows = []
    for y in range(height):
        row = bytearray(width)
        for index, (_, rx, ry, rw, rh) in enumerate(placed):
            if ry <= y < ry + rh:
                row[rx:rx + rw] = bytes([index + 1]) * rw
        rows.append(row)
    for index, (name, rx, ry, rw, rh) in enumerate(placed):
        word = region_word(name, words)
        if word:
            # White where it contrasts more than black: relative luminance (WCAG) under 0.179.
            linear = [((c / 255 + 0.055) / 1.055) ** 2.4 for c in region_colour(index, name)]
            dark = 0.2126 * linear[0] + 0.7152 * linear[1] + 0.0722 * linear[2] < 0.179
            paint_word(rows, word, len(placed) + 1 + dark, rx, ry, rw, rh)
    compressor = zlib.compressobj(9)
    data = [compressor.compress(b"\x00" + bytes(row)) for row in rows]
    data.append(compressor.flush())
    header = struct.pack(">IIBBBBB", width, height, 8, 3, 0, 0, 0)  # 8-bit palette
    palette = (bytes(BACKGROUND) + b"".join(bytes(region_colour(i, r[0])) for i, r in enumerate(placed))
               + bytes((0, 0, 0, 255, 255, 255)))
    with open(path, "wb") as out:
        out.write(b"\x89PNG\r\n\x1a\n" + png_chunk(b"IHDR", header) + png_chunk(b"PLTE", palette)
                  + png_chunk(b"IDAT", b"".join(data)) + png_chunk(b"IEND", b""))


def write_xml(path, image_name, placed, width, height):
    lines = ['<?xml version="1.0" encoding="UTF-8"?>', '<texturepacker version="1">',
             '\t<texture file=%s width="%d" height="%d">' % (quoteattr(image_name), width, height)]
    for index, (name, x, y, w, h) in enumerate(placed):
        lines.append('\t\t<textureregion id="%d" src=%s x="%d" y="%d" width="%d" height="%d" rotated="false"'
                     ' trimmed="false" srcx="0" srcy="0" srcwidth="%d" srcheight="%d"/>'
                     % (index, quoteattr(name), x, y, w, h, w, h))
    lines += ['\t</texture>', '</texturepacker>', '']
    with open(path, "w", encoding="utf-8") as out:
        out.write("\n".join(lines))


def make_sheet(sheet, outdir, tokens, default, max_width):
    regions, words = [], {}
    for spec in tokens:
        spec, has_words, word_list = spec.partition("=")
        spec_words = expand("{%s}" % word_list) if has_words else []
        for index, token in enumerate(expand(spec)):
            name, _, size = token.partition(":")
            regions.append((name,) + (parse_size(size) if size else default))
            if spec_words:
                words[name] = spec_words[index % len(spec_words)]
    placed, width, height = pack(regions, max_width)
    os.makedirs(outdir, exist_ok=True)
    image_name = sheet + ".png"
    write_png(os.path.join(outdir, image_name), placed, width, height, words)
    write_xml(os.path.join(outdir, sheet + ".xml"), image_name, placed, width, height)
    print("%s: %d regions, %dx%d" % (sheet, len(placed), width, height))


def main(argv):
    parser = argparse.ArgumentParser(usage=__doc__.splitlines()[0][7:])
    parser.add_argument("-s", "--size", default="64x64", help="default region size WxH")
    parser.add_argument("-w", "--max-width", type=int, default=2048, help="row width limit")
    parser.add_argument("-m", "--manifest", help="write every sheet of this manifest")
    parser.add_argument("sheet", nargs="?")
    parser.add_argument("outdir", nargs="?")
    parser.add_argument("regions", nargs="*", metavar="NAME.png[:WxH][=WORD]")
    args = parser.parse_args(argv)
    if not args.manifest and not args.outdir:
        parser.error("give SHEET OUTDIR or -m MANIFEST")
    sheets = read_manifest(args.manifest) if args.manifest else [(args.sheet, args.outdir, args.regions)]
    for sheet, outdir, tokens in sheets:
        make_sheet(sheet, outdir, tokens, parse_size(args.size), args.max_width)


if __name__ == "__main__":
    main(sys.argv[1:])
