#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, makes R for the app's three packages and for
# each library, and writes the resource package and config that Robolectric reads.
set -euo pipefail
FW=$1
cd "$(dirname "$0")/.."
ROOT=$(pwd)
T=target
rm -rf $T/aar $T/generated-sources/r $T/res-ids
mkdir -p $T/aar $T/generated-sources/r $T/classes/com/android/tools $T/res-ids/values
resdirs=(); libres=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  mkdir -p "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 reads neither <id name=.../> nor format= on android: attrs inside declare-styleable
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
    resdirs+=(-S "$d/res"); libres+=("$d/res")
  fi
done
# every id declared up front, so an @id used before its @+id resolves
{ echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "${libres[@]}" || true; } | sed 's#@+id/##' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > $T/res-ids/values/ids.xml
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -S $T/res-ids \
  -I "$FW" -A src/main/assets -J $T/generated-sources/r \
  --extra-packages com.renvevan.uiapp:com.renvevan.nsfeedback \
  -F $T/app.ap_ --output-text-symbols $T
# library R classes: the symbols of each AAR's R.txt with the app's ids, not final
python3 - "$T" <<'PY'
import os, sys, glob, collections
t = sys.argv[1]
def read(p):
    out = collections.OrderedDict()
    for line in open(p):
        parts = line.split(None, 3)
        if len(parts) == 4:
            out[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return out
app = read(os.path.join(t, 'R.txt'))
for d in sorted(glob.glob(os.path.join(t, 'aar', '*'))):
    rtxt, man = os.path.join(d, 'R.txt'), os.path.join(d, 'AndroidManifest.xml')
    if not os.path.isfile(rtxt) or os.path.getsize(rtxt) == 0 or not os.path.isfile(man):
        continue
    pkg = open(man).read().split('package="', 1)[1].split('"', 1)[0]
    by_type = collections.OrderedDict()
    for (typ, name), (jt, val) in read(rtxt).items():
        jt, val = app.get((typ, name), (jt, val))
        by_type.setdefault(typ, []).append('public static %s %s = %s;' % ('int[]' if jt == 'int[]' else 'int', name, val))
    out = os.path.join(t, 'generated-sources', 'r', *pkg.split('.'))
    os.makedirs(out, exist_ok=True)
    if os.path.isfile(os.path.join(out, 'R.java')):
        continue
    with open(os.path.join(out, 'R.java'), 'w') as f:
        f.write('package %s;\npublic final class R {\n' % pkg)
        for typ, lines in by_type.items():
            f.write('  public static final class %s {\n    %s\n  }\n' % (typ, '\n    '.join(lines)))
        f.write('}\n')
PY
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$ROOT/$T/app.ap_
android_custom_package=com.obnelor.learnfrenchgrammar
PROPS
