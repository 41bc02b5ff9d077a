#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar, mends their resources for
# Debian's aapt 1, and runs aapt to make R (app and extra packages) and the resource table that
# Robolectric reads. Called by maven-antrun-plugin in generate-sources with the project dir as $1.
set -euo pipefail
base="$1"
t="$base/target"
rm -rf "$t/aar-x" "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/aar-res" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
pkgs="com.dralerio.droidplugin:com.qihoo360.factory"
resargs=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  x="$t/aar-x/$name"
  mkdir -p "$x"
  (cd "$x" && unzip -qo "$aar")
  if [ -f "$x/classes.jar" ]; then (cd "$t/classes" && unzip -qo "$x/classes.jar" -x 'META-INF/*' 2>/dev/null || true); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    r="$t/aar-res/$name"
    cp -r "$x/res" "$r"
    find "$r" -name '*.xml' -print0 | xargs -0 sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#"@id/#"@+id/#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
    resargs+=(-S "$r")
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" "${assets[@]}" \
  --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.valtarel.fenshen
PROPS
