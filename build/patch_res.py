#!/usr/bin/env python3
"""patch_res.py RES_DIR : rewrites a library's res (made by aapt2) into forms that Debian's aapt 1 reads.

- <id name="x"/> becomes <item type="id" name="x"/>;
- <macro name="m">v</macro> is dropped and each @macro/m is replaced by v;
- android:translationX/Y/Z attrs lose the format that constraintlayout gives them again;
- android:lStar (API 31) becomes the app attribute android_lStar, so the styleable fields keep their names;
- a <dimen> holding a percentage becomes a fraction item;
- a forward reference @id/x to an id first made later in a layout becomes @+id/x.
"""
import os, re, sys

res = sys.argv[1]
macros = {}
files = []
for folder, _, names in os.walk(res):
    for name in names:
        if name.endswith(".xml"):
            files.append(os.path.join(folder, name))

for path in files:
    with open(path, encoding="utf-8") as f:
        text = f.read()
    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
        macros[m.group(1)] = m.group(2).strip()

for path in files:
    with open(path, encoding="utf-8") as f:
        text = f.read()
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', new)
    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", new)
    new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), new)
    new = re.sub(r'<attr (format="[^"]*" )?name="android:(translation[XYZ])"( format="[^"]*")?\s*/>',
                 r'<attr name="android:\2"/>', new)
    new = new.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    new = new.replace('<attr format="float" name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    new = re.sub(r'\s*android:lStar="[^"]*"', "", new)
    new = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
    if "/layout" in path:
        made = set()
        def forward(m):
            ident = m.group(2)
            if m.group(1) == "@+id/":
                made.add(ident)
                return m.group(0)
            if ident not in made:
                made.add(ident)
                return "@+id/" + ident
            return m.group(0)
        new = re.sub(r"(@\+id/|@id/)([A-Za-z0-9_]+)", forward, new)
    if new != text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(new)
