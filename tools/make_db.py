#!/usr/bin/env python3
"""Usage: make_db.py [OUT]  (default src/main/assets/databases/nazo)

Writes the game's SQLite database (version 2) with plain English placeholder rows; the ja/zh/es
columns hold the English text tagged with their language.
Act 0: chapter 0 is the tutorial (17 pages), chapters 1-12 the master's words (2 pages each).
Acts 1-9: chapters 0-9 of 3 pages end on the ticket gate (event 13; 21 in act 1 chapter 2),
chapter 10 has 2 pages, chapter 11 (numbered from 1) ends on event 10, and act 9 then on event 30.
In chapter 11 a role steps down beside the master (12) and goes on the next page (-12), where the
act's nazo image comes up (11) and his mask changes (92); on the third he steps right (90) and the
mask is back (93), on the fourth he steps left (91).
Act 10: chapter 0 holds the ending, pages 1-21 (page 21 starts the end roll).
Pages are numbered through each act; small nazos sit in chapters 3, 6 and 9, each of chapters
1-10 of acts 1-9 holds 2 hint items.
"""
import os
import sqlite3
import sys

LANGS = ("ja", "en", "zh", "es")
TUTORIAL_EVENTS = {(1, 1, 1): "20", (1, 3, 1): "3", (1, 4, 1): "1", (2, 1, 1): "22", (3, 1, 1): "23"}
STORY_EVENTS = {(11, 0): "12", (11, 1): "-12,11,92", (11, 2): "90,93", (11, 3): "10,91", (11, 4): "30"}


def texts(english):
    return [english if lang == "en" else "[%s] %s" % (lang, english) for lang in LANGS]


def cols(name):
    return ", ".join("%s_%s TEXT" % (name, lang) for lang in LANGS)


def main():
    out = sys.argv[1] if len(sys.argv) > 1 else "src/main/assets/databases/nazo"
    os.makedirs(os.path.dirname(out), exist_ok=True)
    if os.path.exists(out):
        os.remove(out)
    db = sqlite3.connect(out)
    db.executescript(f"""
        CREATE TABLE NAZO_TEXT (id INTEGER PRIMARY KEY, act INTEGER, chapter INTEGER, number INTEGER,
            page INTEGER, {cols("text")});
        CREATE TABLE NAZO_EVENT (act INTEGER, chapter INTEGER, page INTEGER, event TEXT);
        CREATE TABLE NAZO_HINT_TEXT (id INTEGER PRIMARY KEY, act INTEGER, nazo INTEGER, number INTEGER,
            skip INTEGER, {cols("text")});
        CREATE TABLE NAZO_HIGE (id INTEGER PRIMARY KEY, indx INTEGER, {cols("name")}, {cols("position")},
            {cols("text")});
        CREATE TABLE NAZO_GREAT (id INTEGER PRIMARY KEY, act INTEGER, row INTEGER, column_ja INTEGER,
            column_en INTEGER, column_zh INTEGER, column_es INTEGER, {cols("text")});
        CREATE TABLE NAZO_ACT_INFO (id INTEGER PRIMARY KEY, act INTEGER, chapter INTEGER, hint INTEGER,
            nazo INTEGER, release INTEGER, {cols("title")});
        PRAGMA user_version = 2;
    """)

    pages = []  # (act, chapter, number, page, event or None)
    for chapter in range(13):
        count, first = (17, 1) if chapter == 0 else (2, 1)
        pages += [(0, chapter, first + n, None) for n in range(count)]
    for act in range(1, 10):
        for chapter in range(12):
            count, first = {10: (2, 0), 11: (5 if act == 9 else 4, 1)}.get(chapter, (3, 0))
            for n in range(count):
                last = n == count - 1
                event = TUTORIAL_EVENTS.get((act, chapter, n), STORY_EVENTS.get((chapter, n)))
                if last and chapter < 10:
                    event = "21" if (act, chapter) == (1, 2) else "13"
                pages.append((act, chapter, first + n, event))
    pages += [(10, 0, n, None) for n in range(21)]

    page_of = {}
    for act, chapter, number, event in pages:
        page = page_of[act] = page_of.get(act, 0) + 1
        title = "Tutorial" if (act, chapter) == (0, 0) else "Act %d, chapter %d" % (act, chapter)
        db.execute("INSERT INTO NAZO_TEXT (act, chapter, number, page, text_ja, text_en, text_zh, text_es)"
                   " VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                   (act, chapter, number, page, *texts("%s, page %d." % (title, page))))
        if event:
            db.execute("INSERT INTO NAZO_EVENT VALUES (?, ?, ?, ?)", (act, chapter, page, event))

    for act in range(1, 11):
        for chapter in range(12):
            hint = 2 if act < 10 and 1 <= chapter <= 10 else 0
            nazo = 4 if chapter == 11 else {3: 1, 6: 2, 9: 3}.get(chapter, 0) if act < 10 else 0
            db.execute("INSERT INTO NAZO_ACT_INFO (act, chapter, hint, nazo, release, title_ja, title_en,"
                       " title_zh, title_es) VALUES (?, ?, ?, ?, 1, ?, ?, ?, ?)",
                       (act, chapter, hint, nazo, *texts("Act %d, chapter %d" % (act, chapter))))
        for nazo in range(1, 5):
            for number in (1, 2):
                skip = {1: 2, 2: 5, 3: 8, 4: 10}[nazo] if act < 10 and number == 2 else 0
                db.execute("INSERT INTO NAZO_HINT_TEXT (act, nazo, number, skip, text_ja, text_en, text_zh,"
                           " text_es) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                           (act, nazo, number, skip, *texts("Act %d, nazo %d, hint %d." % (act, nazo, number))))
    for act in range(1, 10):
        row, column = (n + 1 for n in divmod(act - 1, 2))  # rows and columns count from 1
        db.execute("INSERT INTO NAZO_GREAT (act, row, column_ja, column_en, column_zh, column_es, text_ja,"
                   " text_en, text_zh, text_es) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                   (act, row, column, column, column, column, *texts("Lyric %d" % act)))
    for index in range(1, 10):  # ids from 0: character id < count of acts with every hint item is shown
        db.execute("INSERT INTO NAZO_HIGE (id, indx, " + ", ".join("%s_%s" % (c, lang) for c in
                   ("name", "position", "text") for lang in LANGS) + ") VALUES (?, ?" + ", ?" * 12 + ")",
                   (index - 1, index, *texts("Hige %d" % index), *texts("Act %d" % index),
                    *texts("About hige %d." % index)))
    db.commit()
    db.close()


if __name__ == "__main__":
    main()
