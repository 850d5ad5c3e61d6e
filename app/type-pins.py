#!/usr/bin/env python3
"""Writes public entries that place every resource type which public.xml does not place, so that
Debian's aapt leaves type id 0x01 empty (it allows only attr there).
Usage: type-pins.py <public.xml> <output xml> <res dir>..."""
import os
import re
import sys

public, output, dirs = sys.argv[1], sys.argv[2], sys.argv[3:]
taken = {}
for m in re.finditer(r'<public type="(\w+)" name="[^"]+" id="0x7f([0-9a-f]{2})', open(public).read()):
    taken[m.group(1)] = int(m.group(2), 16)
TAGS = {'bool': 'bool', 'integer': 'integer', 'color': 'color', 'dimen': 'dimen', 'string': 'string', 'style': 'style',
        'plurals': 'plurals', 'fraction': 'fraction', 'drawable': 'drawable', 'attr': 'attr', 'id': 'id',
        'array': 'array', 'string-array': 'array', 'integer-array': 'array'}
found = {}
for d in dirs:
    for sub in sorted(os.listdir(d)):
        kind = sub.split('-')[0]
        path = os.path.join(d, sub)
        if kind != 'values':
            for f in sorted(os.listdir(path)):
                found.setdefault(kind, set()).add(f.split('.')[0])
            continue
        for f in sorted(os.listdir(path)):
            text = open(os.path.join(path, f), encoding='utf-8', errors='replace').read()
            text = re.sub(r'<declare-styleable.*?</declare-styleable>', '', text, flags=re.S)
            for m in re.finditer(r'<(item type="(\w+)"|[\w-]+)\s[^>]*?name="([^"]+)"', text):
                kind = m.group(2) or TAGS.get(m.group(1))
                if kind:
                    found.setdefault(kind, set()).add(m.group(3).replace('.', '_') if kind != 'style' else m.group(3))
# aapt2's order where the given R leaves room; anything else after the given types
PREFERRED = {'animator': 0x02, 'array': 0x03, 'bool': 0x05, 'font': 0x09, 'integer': 0x0b, 'interpolator': 0x0c,
             'menu': 0x0e, 'mipmap': 0x0f, 'plurals': 0x10, 'raw': 0x11}
used = set(taken.values()) | {0x01}
lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for kind in sorted(found):
    if kind in taken:
        continue
    tid = PREFERRED.get(kind)
    if tid is None or tid in used:
        tid = max(used | {0x14}) + 1
    used.add(tid)
    lines.append('    <public type="%s" name="%s" id="0x7f%02x0000" />' % (kind, sorted(found[kind])[0], tid))
lines.append('</resources>')
with open(output, 'w') as out:
    out.write('\n'.join(lines) + '\n')
