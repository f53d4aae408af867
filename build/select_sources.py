#!/usr/bin/env python3
"""select_sources.py SRC DEST LIST... : copies the files of SRC that the lists name into DEST.

A list holds Ant patterns relative to SRC, one a line ('#' starts a comment): '*' and '?' stay inside one folder,
'**' spans folders, and a pattern ending in '/' means everything below that folder.
"""
import os, re, shutil, sys

src, dest, lists = sys.argv[1], sys.argv[2], sys.argv[3:]


def to_regex(pattern):
    if pattern.endswith("/"):
        pattern += "**"
    out, i = "", 0
    while i < len(pattern):
        if pattern.startswith("**/", i):
            out, i = out + "(?:.*/)?", i + 3
        elif pattern.startswith("**", i):
            out, i = out + ".*", i + 2
        elif pattern[i] == "*":
            out, i = out + "[^/]*", i + 1
        elif pattern[i] == "?":
            out, i = out + "[^/]", i + 1
        else:
            out, i = out + re.escape(pattern[i]), i + 1
    return re.compile(out + r"\Z")


patterns = []
for path in lists:
    with open(path) as f:
        for line in f:
            line = line.split("#", 1)[0].strip()
            if line:
                patterns.append(to_regex(line))

count = 0
for folder, _, files in os.walk(src):
    for name in files:
        full = os.path.join(folder, name)
        rel = os.path.relpath(full, src).replace(os.sep, "/")
        if any(p.match(rel) for p in patterns):
            target = os.path.join(dest, rel)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            shutil.copy2(full, target)
            count += 1
print(f"select_sources: {count} files in the build")
