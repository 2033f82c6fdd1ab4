#!/usr/bin/env python3
"""Rewrites the app's R.java, as aapt writes it, as a Kotlin object of the same shape.

The app's resource names are given (some are Kotlin or Java keywords, such as `in`); Java cannot
declare such a field, Kotlin can with backticks, and Java callers still read R.layout.x as a
static field. Usage: r_to_kotlin.py <R.java> <R.kt>"""
import re, sys

src = open(sys.argv[1]).read()
src = re.sub(r"/\*.*?\*/", "", src, flags=re.S)
out, array = [], False
for line in src.splitlines():
    s = line.strip()
    if not s or s == "@Deprecated":
        continue
    if s.startswith("package "):
        out.append(s.rstrip(";"))
    elif s == "public final class R {":
        out.append("object R {")
    elif m := re.match(r"public static final class (\w+) \{", s):
        out.append(f"    object {m.group(1)} {{")
    elif m := re.match(r"public static final int\[\] (\w+) = \{", s):
        out.append(f"        @JvmField val `{m.group(1)}` = intArrayOf(")
        array = True
    elif m := re.match(r"public static final int (\w+)\s*=\s*(\w+);", s):
        out.append(f"        const val `{m.group(1)}` = {m.group(2)}")
    elif s == "};" and array:
        out.append("        )")
        array = False
    elif array:
        out.append("            " + s)
    elif s in ("}", "};"):
        out.append("}")
    else:
        sys.exit("unexpected line in R.java: " + s)
open(sys.argv[2], "w").write("\n".join(out) + "\n")
