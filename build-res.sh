#!/usr/bin/env bash
# Compiles src/main/res and the manifest into target/resources.apk with Debian's aapt, giving
# every resource the id that the committed R.java holds, and tells Robolectric where it is.
set -euo pipefail
cd "$(dirname "$0")"
base=$PWD
fw=/usr/share/android-framework-res/framework-res.apk
out=target/res
rm -rf "$out"; mkdir -p "$out/pass1" "$out/public/values"

# Pass 1: aapt's own R.java lists the resources that exist.
aapt package -f -m -J "$out/pass1" -M src/main/AndroidManifest.xml -S src/main/res -I "$fw"

# From that list and the committed R.java, the ids to keep.
python3 - "$out/pass1" src/main/java/cn/solletra/app/activity/R.java "$out/public/values/public.xml" <<'PY'
import re, sys, glob
def entries(path):
    found, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and kind:
            found[(kind, m.group(1))] = int(m.group(2), 0)
    return found
made = entries(glob.glob(sys.argv[1] + "/**/R.java", recursive=True)[0])
kept = entries(sys.argv[2])
missing = sorted(k for k in made if k not in kept and k[0] not in ("styleable",))
if missing:
    sys.exit("resources that R.java lacks: " + ", ".join(t + "/" + n for t, n in missing))
lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for (kind, name), value in sorted(kept.items(), key=lambda e: e[1]):
    if kind == "id":
        lines.append('  <item type="id" name="%s"/>' % name)
    elif (kind, name) not in made:
        continue
    lines.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value))
lines.append("</resources>")
open(sys.argv[3], "w", encoding="utf-8").write("\n".join(lines) + "\n")
PY

# Pass 2: the resource apk, with those ids.
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -S "$out/public" --auto-add-overlay \
	-I "$fw" -F target/resources.apk

mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=cn.solletra.app.activity
PROPS
