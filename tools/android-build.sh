#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path, patches their res for Debian's aapt v1, and has aapt build R.java (app and library
# packages) and the resource apk that Robolectric loads.
set -euo pipefail
top=$(pwd)
t=$top/target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/aar-res" "$t/merged-assets" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/aar-res" "$t/merged-assets" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
[ -d src/main/assets ] && cp -r src/main/assets/. "$t/merged-assets/"

res_args=(-S src/main/res)
[ -d stubs/android-res ] && res_args+=(-S stubs/android-res)
pkgs=()
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$t/aar/$n
  mkdir -p "$d" && (cd "$d" && jar xf "$a")
  # test-only AARs of Robolectric go to the test class path
  case "$n" in monitor-*|espresso-*|core-1.[0-9]*-test*) dest=$t/test-classes ;; *) dest=$t/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$dest" && jar xf "$j" && rm -rf META-INF)
  done
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$t/merged-assets/"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$t/aar-res/$n"
    res_args+=(-S "$t/aar-res/$n")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done

# aapt v1 patches: <id name=..> items, format= on android: attrs in declare-styleable,
# and every @+id of the library layouts declared up front
find "$t/aar-res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g'
mkdir -p "$t/aar-res/_ids/values"
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$t/aar-res" | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$t/aar-res/_ids/values/ids.xml"
res_args+=(-S "$t/aar-res/_ids")

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx com.syrorel.mconproject | paste -sd:)
aapt package -f -m --auto-add-overlay "${res_args[@]}" --extra-packages "$extra" \
  -I "$fw" -M src/main/AndroidManifest.xml -A "$t/merged-assets" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.syrorel.mconproject
PROPS
