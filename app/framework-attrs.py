"""Writes the values of a small framework extension for aapt: the android: attrs that the AARs' res
name and that Debian's framework-res (API 29) lacks, e.g. android:lStar, each at its platform id as
android-all's android.R.attr gives it. The attrs themselves stay in the AARs' res untouched.
Usage: framework-attrs.py <android-all.jar> <out values xml> <res folder>..."""
import re, subprocess, sys

jar, out, folders = sys.argv[1], sys.argv[2], sys.argv[3:]
dump = subprocess.run(['aapt', 'dump', 'resources', '/usr/share/android-framework-res/framework-res.apk'],
                      capture_output=True, text=True).stdout
present = set(re.findall(r'spec resource 0x[0-9a-f]+ android:attr/(\w+)', dump))
used = set()
for folder in folders:
    files = subprocess.run(['find', folder, '-name', '*.xml'], capture_output=True, text=True).stdout.split()
    for f in files:
        text = open(f, encoding='utf-8', errors='replace').read()
        used |= set(re.findall(r'name="android:(\w+)"', text))
        used |= set(re.findall(r'\sandroid:(\w+)=', text))
        used |= set(re.findall(r'\?android:attr/(\w+)', text))
javap = subprocess.run(['javap', '-constants', '-cp', jar, 'android.R$attr'], capture_output=True, text=True).stdout
ids = dict(re.findall(r'int (\w+) = (-?\d+);', javap))
missing = sorted(n for n in used - present if n in ids)
with open(out, 'w') as o:
    o.write('<resources>\n')
    for n in missing:
        o.write(f'  <attr name="{n}"/>\n  <public type="attr" name="{n}" id="0x{int(ids[n]) & 0xffffffff:08x}"/>\n')
    o.write('</resources>\n')
print('framework extension attrs:', ' '.join(missing))
