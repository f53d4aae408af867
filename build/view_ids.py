#!/usr/bin/env python3
"""view_ids.py R_DIR APP_PACKAGE PACKAGE... : writes class ViewIds, a copy of the app's R.id, into each PACKAGE,
and a nested R.ViewIds into the app's R (the code imports R.id under that name)."""
import os, re, sys

root, app, packages = sys.argv[1], sys.argv[2], sys.argv[3:]
r_path = os.path.join(root, *app.split("."), "R.java")
r = open(r_path).read()
body = re.search(r"public static final class id \{(.*?)\n    \}", r, re.S).group(1)
for package in packages:
    d = os.path.join(root, *package.split("."))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "ViewIds.java"), "w") as f:
        f.write(f"package {package};\n\npublic final class ViewIds {{{body}\n}}\n")
end = r.rstrip().rfind("}")
open(r_path, "w").write(r[:end] + f"    public static final class ViewIds {{{body}\n    }}\n}}\n")
