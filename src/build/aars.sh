#!/bin/bash
# main: unpack AARs (target/aar-files) -> target/aar/<name>, their classes -> target/classes,
#       then aapt: R.java for the app and every AAR package + binary resource apk for Robolectric.
# test: unpack test-scope AARs' classes -> target/test-classes.
set -euo pipefail
MODE=$1; BASE=$2; OUT=$3
unpack() { # $1 = dir of .aar files, $2 = classes dest, $3 = where to unpack each AAR
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$3/$(basename "$f" .aar)"
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2"
    done
  done
  return 0
}
if [ "$MODE" = test ]; then unpack "$OUT/aar-test-files" "$OUT/test-classes" "$OUT/aar-test"; exit 0; fi
rm -rf "$OUT/aar"
unpack "$OUT/aar-files" "$OUT/classes" "$OUT/aar"
GEN=$OUT/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
S_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "$OUT"/aar/*/; do
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    S_ARGS+=(-S "$d/res")
    # aapt1 compatibility: <id name="x"/> -> <item type="id" .../>; no format= on android: attrs
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id ([^>]*[^/])/?>(</id>)?#<item type="id" \1/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
    # aapt1 rejects forward @id/ references inside a layout: make them @+id/
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${S_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$OUT/app-res.apk"
