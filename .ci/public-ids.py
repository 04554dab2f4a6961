#!/usr/bin/env python3
"""Writes res/values/public.xml (and ids.xml) so that aapt gives every resource that res/ holds
the id that the first commit's R.java names. Run it from the project's root after adding a
resource; a resource that R.java lacks is an error."""
import glob, os, re, sys

ids = {}
kind = None
for line in open('src/main/java/com/alvovo/vadb/R.java'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.search(r'static final int (\w+) = (\d+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = int(m.group(2))

found, layout_ids = set(), set()
for path in glob.glob('res/*/*'):
    folder, name = path.split('/')[1:]
    kind = folder.split('-')[0]
    if kind != 'values':
        found.add((kind, name.split('.')[0]))
    text = open(path, encoding='utf-8').read() if path.endswith('.xml') else ''
    layout_ids.update(('id', i) for i in re.findall(r'@\+id/(\w+)', text))
    if kind == 'values' and not name.startswith(('public', 'ids')):
        for tag, name in re.findall(r'<(string-array|string|dimen|style|color|integer|attr|declare-styleable|item type="id")\s+name="([\w.]+)"', text):
            tag = {'string-array': 'array', 'item type="id"': 'id'}.get(tag, tag)
            if tag != 'declare-styleable':
                found.add((tag, name.replace('.', '_')))
found |= layout_ids

missing = sorted(r for r in found if r not in ids)
if missing:
    sys.exit('not in R.java: %s' % missing)
with open('res/values/ids.xml', 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(layout_ids):
        f.write('    <item type="id" name="%s" />\n' % name)
    f.write('</resources>\n')
with open('res/values/public.xml', 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(found, key=lambda r: ids[r]):
        f.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (kind, name, ids[(kind, name)]))
    f.write('</resources>\n')
